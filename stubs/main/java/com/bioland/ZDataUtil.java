package com.bioland;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the Bioland SDK's (no registry serves it) command builder: the command that sets the meter's
 * clock and asks for its data, as hex text: 5A 0A type yy MM dd HH mm ss check, where check is the low byte of
 * (5A + 0A + type + the six time bytes + 2), taken modulo 255 when it passes 255 (the layout the driver's own
 * getSendHex writes too).
 */
public class ZDataUtil {

    public static String getSendHex(int type) {
        Calendar now = Calendar.getInstance();
        int[] time = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
        int check = 0x5A + 0x0A + type + 2;
        StringBuilder hex = new StringBuilder(String.format(Locale.US, "5A0A%02X", type & 0xff));
        for (int t : time) {
            check += t;
            hex.append(String.format(Locale.US, "%02X", t));
        }
        if (check > 255) {
            check = check % 255;
        }
        return hex.append(String.format(Locale.US, "%02X", check & 0xff)).toString();
    }
}
