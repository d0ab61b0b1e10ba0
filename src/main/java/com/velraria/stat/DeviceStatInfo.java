/*
 * Holds one status-log snapshot reported by the band and builds it from the band's JSON reply. The
 * expected shape is
 * {"version":n,"logData":{"count":{...},"date":{...},"device":{...},"errorString":s,"resetFlag":n}}.
 * parseFromJsonData fills the public fields from those groups, and any field whose group is absent
 * keeps its default of 0 or "". Dates are turned into "MM-dd HH:mm" strings through
 * DeviceInfoStatUtils. Any parse error makes the whole result null rather than a partial object.
 */
package com.velraria.stat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatInfo {

    /** 1，重启次数*/
    public int bootCount = 0;
    /** 2，断连次数*/
    public int disConnectCount = 0;
    /** 3，心跳停止次数*/
    public int hrErrorCount = 0;
    /** 4，低电关机次数*/
    public int lowPowerOffCount = 0;
    /** 5，待机重启次数*/
    public int rebootCount = 0;

    /** 6，绑定前一次，日期*/
    public String bindDate = "";
    /** 7，异常重启时间，日期*/
    public String bootDate = "";
    /** 8，低电关机时间，日期*/
    public String lowPowerOffDate = "";
    /** 9，待机重启时间，日期*/
    public String rebootDate = "";

    // 10，最后一次充电完成时间，日期
    public String lastChargingDate = "";

    /** 11，手环活动次数*/
    public int activityTime = 0;
    /** 12，充电累计时长*/
    public int batterChargingTime = 0;
    /** 13，电池耐用度，时长*/
    public int batterUseTime = 0;
    /** 14，屏亮显时长*/
    public int displayTime = 0;
    /** 15，心跳监测时长*/
    public int hrTime = 0;
    /** 16，手环累计震动时长*/
    public int motorWorkTime = 0;

    /** 17，异常日志，字符串*/
    public String errorString = "";
    /** 18，重启标识*/
    public int resetFlag = 0;
    /** 19, 日志版本*/
    public int logVersion = 0;

    /**
     * Returns null for empty input, a missing logData object, or any exception thrown while
     * reading. Callers must therefore null-check and cannot tell these cases apart.
     */
    static DeviceStatInfo parseFromJsonData(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;

        try {
            DeviceStatInfo info = new DeviceStatInfo();
            JSONObject jsonObject = new JSONObject(jsonString);

            // The version is read from the top level, before descending into logData.
            if (jsonObject.has("version")) {
                info.logVersion = jsonObject.getInt("version");
            }

            if (!jsonObject.has("logData")) {
                return null;
            }
            // From here on jsonObject refers to the inner logData object, not the top-level reply.
            jsonObject = jsonObject.getJSONObject("logData");

            // The group is optional, but once present all five counters are mandatory. If any one
            // is missing, getInt throws and the whole parse returns null.
            if (jsonObject.has("count")) {
                JSONObject countJsonObject = jsonObject.getJSONObject("count");

                info.bootCount = countJsonObject.getInt("bootCount");
                info.disConnectCount = countJsonObject.getInt("disConnectCount");
                info.hrErrorCount = countJsonObject.getInt("hrErrorCount");
                info.lowPowerOffCount = countJsonObject.getInt("lowPowerOffCount");
                info.rebootCount = countJsonObject.getInt("rebootCount");
            }

            // Each date sub-object is optional on its own. A present one must still carry all four
            // time keys.
            if (jsonObject.has("date")) {
                JSONObject dateJsonObject = jsonObject.getJSONObject("date");

                if (dateJsonObject.has("bindDate")) {
                    JSONObject bindDateJsonObject = dateJsonObject.getJSONObject("bindDate");
                    info.bindDate = getFormatDateFromJsonObject(bindDateJsonObject);
                }

                if (dateJsonObject.has("bootDate")) {
                    JSONObject bootDateJsonObject = dateJsonObject.getJSONObject("bootDate");
                    info.bootDate = getFormatDateFromJsonObject(bootDateJsonObject);
                }

                if (dateJsonObject.has("lowPowerOffDate")) {
                    JSONObject lowPowerOffDateJsonObject = dateJsonObject.getJSONObject("lowPowerOffDate");
                    info.lowPowerOffDate = getFormatDateFromJsonObject(lowPowerOffDateJsonObject);
                }

                if (dateJsonObject.has("rebootDate")) {
                    JSONObject rebootDateJsonObject = dateJsonObject.getJSONObject("rebootDate");
                    info.rebootDate = getFormatDateFromJsonObject(rebootDateJsonObject);
                }
            }

            if (jsonObject.has("device")) {
                JSONObject deviceJsonObject = jsonObject.getJSONObject("device");

                // The JSON keys differ from the field names: activity_time, battChargingTime and
                // battUserTime feed activityTime, batterChargingTime and batterUseTime. All six
                // values are required once device exists.
                info.activityTime = deviceJsonObject.getInt("activity_time");
                info.batterChargingTime = deviceJsonObject.getInt("battChargingTime");
                info.batterUseTime = deviceJsonObject.getInt("battUserTime");
                info.displayTime = deviceJsonObject.getInt("displayTime");
                info.hrTime = deviceJsonObject.getInt("hrTime");
                info.motorWorkTime = deviceJsonObject.getInt("motorWorkTime");

                if (deviceJsonObject.has("lastChargingDate")) {
                    JSONObject lastChargingDateJsonObject = deviceJsonObject.getJSONObject("lastChargingDate");
                    info.lastChargingDate = getFormatDateFromJsonObject(lastChargingDateJsonObject);
                }
            }

            if (jsonObject.has("errorString")) {
                info.errorString = jsonObject.getString("errorString");
            }
            if (jsonObject.has("resetFlag")) {
                info.resetFlag = jsonObject.getInt("resetFlag");
            }

            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Needs month, day, hour and minute. A zero month or day produces "" rather than a formatted
     * date.
     */
    private static String getFormatDateFromJsonObject(JSONObject jsonObject) throws JSONException {
        int month = jsonObject.getInt("month");
        int day = jsonObject.getInt("day");
        int hour = jsonObject.getInt("hour");
        int min = jsonObject.getInt("minute");
        return DeviceInfoStatUtils.getFormatDateString(month, day, hour, min);
    }
}
