/*
 * Converts between yyyyMMddHHmmss text and counts since 1970-01-01 00:00:00, building a new
 * SimpleDateFormat on every call. The units differ: nowDate2Second returns milliseconds,
 * Date2Second returns seconds, and second2Date passes its argument to Date as milliseconds.
 */
package com.wellarix.ble;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date 工具
 */
public class DateUtil {


    public static long nowDate2Second(){
        Date now = null;
        Date epoch = null;
        String epochText = null;
        long diff = 0;
        SimpleDateFormat simFrt =new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        //以GMT为准，与北京时差8小时
        simFrt.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            now =new Date();
            epochText = "19700101000000";
            epoch = simFrt.parse(epochText);
            // In GMT the epoch text parses to 0 ms, so diff equals now.getTime() in milliseconds.
            // If parsing fails, the result stays 0.
            diff = now.getTime() - epoch.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }

    public static long Date2Second(String timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long seconds = 0;
        try {
            Date date = simpleDateFormat.parse(timestamp);
            String epochText = "19700101000000";
            Date epoch = simpleDateFormat.parse(epochText);
            long diff = date.getTime() - epoch.getTime();
            // Both strings are parsed in the default zone, so a fixed offset cancels out.
            // "19700101000130" gives 90, and a parse failure returns 0.
            seconds = diff / 1000;//下位机统计秒
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    public static String second2Date(long seconds){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // For example, 90000 gives "19700101000130".
        return simpleDateFormat.format(new Date(seconds));
    }
}
