/*
 * Maps a two-digit identity-document type code to its Chinese display label, so callers can show
 * the result directly; null, empty and unrecognised codes all yield an empty string.
 */
package com.dallavan.hcn.pub.util;

import android.text.TextUtils;

public class ConstantsType2String {

    public static String getIDType2String(String idtype) {
        if (TextUtils.isEmpty(idtype)) {
            return "";
        }
        // The switch has no default, so a code outside the listed cases, such as "08" or "1",
        // leaves this empty string as the result.
        String result = "";
        switch (idtype) {
            case "01":
                result = "身份证";
                break;
            case "02":
                result = "户口本";
                break;
            case "03":
                result = "护照";
                break;
            case "04":
                result = "军官证";
                break;
            case "05":
                result = "驾驶证";
                break;
            case "06":
                result = "港澳居住证";
                break;
            case "07":
                result = "台湾居住证";
                break;
            case "11":
                result = "出生证明";
                break;
            case "99":
                result = "其他";
                break;
        }
        return result;
    }
}
