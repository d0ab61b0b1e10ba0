/*
 * Static builders turn typed settings and requests into protocol byte arrays through one shared
 * BandD3Pack. Enum arguments are passed by ordinal, so reordering an enum's constants changes the
 * bytes sent. The validating builders check their input in a fixed order, log the first rule that
 * fails under "DataManager" and return null without packing, so callers must handle null. Two
 * builders change their arguments in place: getDisplayBytes sorts and filters the caller's list,
 * and getWriteAlarmInfoSetVibrationBytes clamps alarm vibration times. The result flag is
 * forwarded to the packer, except in the response, test-command and list builders, which always
 * pass false.
 */
package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.encode.BandD3Pack;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.NoticeLevelMode;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.mode.TakePhotoMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataManager
{
    /**
     * Every builder in this class uses this single static packer.
     */
    private static BandD3Pack packTool = new BandD3Pack();

    public static byte[] getAllDataBytes(boolean result)
    {
        // Plain data requests differ only in the code byte handed to packDataRequest; this one
        // passes 7.
        return packTool.packDataRequest((byte) 7, result);
    }

    public static byte[] getBatteryBytes(boolean result)
    {
        return packTool.packDataRequest((byte) 32, result);
    }

    public static byte[] getBindDeviceBytes(String mark, String name, boolean result)
    {
        return packTool.packBindDevice(mark, name, result);
    }

    public static byte[] getBrightScreenSwithBytes(SwithMode mode, boolean result)
    {
        // The switch state travels as the enum ordinal.
        return packTool.packBrightScreenSwitch(mode.ordinal(), result);
    }

    public static byte[] getCombinationDataBytes(int args1, boolean result)
    {
        return packTool.packDataRequest((byte) args1, result);
    }

    /**
     * Works on the caller's list in place. First the list is sorted by display-mode ordinal, and a
     * bit mask is built over every item in that order. Items that are not displayed are then
     * removed, and the rest are re-sorted by their own index before packing. For example, three
     * items whose enabled ordinals come out as 1, 0, 1 after the first sort give status 1 | 0<<1 |
     * 1<<2 = 5.
     */
    public static byte[] getDisplayBytes(List<DisplayItem> list, boolean result)
    {
        Collections.sort(list, new Comparator<DisplayItem>()
        {
            @Override
            public int compare(DisplayItem lhs, DisplayItem rhs)
            {
                return lhs.getDisplayMode().ordinal() - rhs.getDisplayMode().ordinal();
            }
        });

        short status = 0;
        for (int index = 0; index < list.size(); index++)
        {
            // The item at position i sets bit i; the compound |= narrows to short, so items at
            // position 16 or later add no bits.
            status |= (list.get(index).getEnabled().ordinal() & 0xff) << index;
        }

        Iterator<DisplayItem> iterator = list.iterator();
        while (iterator.hasNext())
        {
            // The mask above already covers hidden items, so the packed list can be shorter than
            // the mask's set of positions.
            if (!iterator.next().isDisplay())
                iterator.remove();
        }

        Collections.sort(list, new Comparator<DisplayItem>()
        {
            @Override
            public int compare(DisplayItem lhs, DisplayItem rhs)
            {
                return lhs.getIndex() - rhs.getIndex();
            }
        });
        return packTool.packDisplay(status, list, result);
    }

    public static byte[] getFindDeviceBytes(boolean result)
    {
        return packTool.packFindDevice(result);
    }

    public static byte[] getHeartRateAlarmBytes(SwithMode mode, int at, boolean result)
    {
        return packTool.packHeartRateAlarm(mode.ordinal(), at, result);
    }

    public static byte[] getHeartRateAllDayBytes(SwithMode mode, int at, boolean result)
    {
        // A non-positive value is rejected with null; values above 127 are clamped, so 200 is sent
        // as 127 while 50 passes unchanged.
        if (at <= 0)
        {
            DebugLogger.e("DataManager", "value <= 0 ");
            return null;
        }
        if (at > 127)
            at = 127;
        return packTool.packHeartRateAllDay(mode.ordinal(), at, result);
    }

    public static byte[] getHeartrateBytes(boolean result)
    {
        return packTool.packDataRequest((byte) 4, result);
    }

    public static byte[] getMessagePushSwitchBytes(List<MsgSwith> msgSwithList, boolean result)
    {
        return packTool.packMessagePushSwitch(msgSwithList, result);
    }

    public static byte[] getMsgSwitchStateBytes(boolean result)
    {
        return packTool.packReadMsgSwitchState(result);
    }

    public static ArrayList<byte[]> getNotifycationBytes(MessageMode mode, String msg,
            boolean result)
    {
        return packTool.packNotification(mode.ordinal(), msg, result);
    }

    /**
     * The checks run in order: null, start hour 0 to 23, end hour 0 to 23, start minute 0 to 59,
     * end minute 0 to 59. Only the first failure is logged, e.g. a start hour of 24 logs the
     * start-hour message and returns null.
     */
    public static byte[] getNotremindBytes(NotRemind notRemind, boolean result)
    {
        String msg = "";
        if (notRemind == null)
        {
            msg = "NotRemind == null";
        }
        else if (notRemind.getStartHour() < 0 || notRemind.getStartHour() > 23)
        {
            msg = "startHour < 0 || startHour > 23 ";
        }
        else
        {
            if (notRemind.getEndHour() < 0 || notRemind.getEndHour() > 23)
            {
                msg = "endHour < 0 || endHour > 23 ";
            }
            else
            {
                if (notRemind.getStartMin() < 0 || notRemind.getStartMin() > 59)
                {
                    msg = "startMinute < 0 || startMinute > 59 ";
                }
                else
                {
                    if (notRemind.getEndMin() < 0 || notRemind.getEndMin() > 59)
                    {
                        msg = "endMinute < 0 || endMinute > 59 ";
                    }
                    else
                    {
                        return packTool.packNotRemind(notRemind, result);
                    }
                }
            }
        }
        DebugLogger.e("DataManager", msg);
        return null;
    }

    public static byte[] getReadAlarmInfoBytes(boolean result)
    {
        return packTool.packReadAlarmInfo(result);
    }

    public static byte[] getReadAlarmInfoSetVibrationBytes(boolean result)
    {
        return packTool.packReadAlarmInfoSetVibration(result);
    }

    public static byte[] getReadBrightScreenSwithBytes(boolean result)
    {
        return packTool.packReadBrightScreenSwitch(result);
    }

    public static byte[] getReadDisplayBytes(boolean result)
    {
        return packTool.packReadDisplay(result);
    }

    public static byte[] getReadHeartRateAlarmBytes(boolean result)
    {
        return packTool.packReadHeartRateAlarm(result);
    }

    public static byte[] getReadHeartRateAllDayBytes(boolean result)
    {
        return packTool.packReadHeartRateAllDay(result);
    }

    public static byte[] getReadLongsitBytes(boolean result)
    {
        return packTool.packReadLongsit(result);
    }

    public static byte[] getReadNotremindBytes(boolean result)
    {
        return packTool.packReadNotRemind(result);
    }

    public static byte[] getReadPersonInfoBytes(boolean result)
    {
        return packTool.packReadPersonInfo(result);
    }

    public static byte[] getReadSportTargetBytes(boolean result)
    {
        return packTool.packReadSportTarget(result);
    }

    public static byte[] getReadTimePageBytes(boolean result)
    {
        return packTool.packReadTimePage(result);
    }

    public static byte[] getReadVibratBytes(boolean result)
    {
        return packTool.packReadVibrate(result);
    }

    public static byte[] getReadWristBytes(boolean result)
    {
        return packTool.packReadWrist(result);
    }

    public static byte[] getResetFactoryBytes(ResetMode mode, boolean result)
    {
        return packTool.packResetFactory(mode.ordinal(), result);
    }

    /**
     * Uses the same hour and minute checks as getNotremindBytes, then requires a positive duration
     * and every repeat byte to be 0 or 1; any failure logs and returns null.
     */
    public static byte[] getSettingLongsitBytes(Longsit longsit, boolean result)
    {
        String msg = "";
        if (longsit == null)
        {
            msg = "longsit == null";
        }
        else
        {
            if (longsit.getStartHour() < 0 || longsit.getStartHour() > 23)
            {
                msg = "startHour < 0 || startHour > 23 ";
            }
            else
            {
                if (longsit.getEndHour() < 0 || longsit.getEndHour() > 23)
                {
                    msg = "endHour < 0 || endHour > 23 ";
                }
                else
                {
                    if (longsit.getStartMin() < 0 || longsit.getStartMin() > 59)
                    {
                        msg = "startMinute < 0 || startMinute > 59 ";
                    }
                    else
                    {
                        if (longsit.getEndMin() < 0 || longsit.getEndMin() > 59)
                        {
                            msg = "endMinute < 0 || endMinute > 59 ";
                        }
                        else
                        {
                            if (longsit.getDuration() <= 0)
                            {
                                msg = "duration <= 0 ";
                            }
                            else
                            {
                                // A single repeat byte outside 0 and 1, such as 2, rejects the
                                // whole setting.
                                for (byte bt : longsit.getRepeat())
                                {
                                    if (bt != 0 && bt != 1)
                                    {
                                        msg = "repeat must be 0 or 1 ";
                                        DebugLogger.e("DataManager", msg);
                                        return null;
                                    }
                                }
                                return packTool.packLongsit(longsit, result);
                            }
                        }
                    }
                }
            }
        }
        DebugLogger.e("DataManager", msg);
        return null;
    }

    public static byte[] getSleepBytes(boolean result)
    {
        return packTool.packDataRequest((byte) 2, result);
    }

    public static byte[] getSportBytes(boolean result)
    {
        return packTool.packDataRequest((byte) 1, result);
    }

    public static byte[] getSyncRealdateBytes(int type, boolean result)
    {
        // Always sends 0 as the first argument, with the raw type passed through unchanged.
        return packTool.packSyncRealData(0, type, result);
    }

    public static byte[] getSyncRealdateBytes(SyncDataMode mode, boolean result)
    {
        int type;
        // ALL is sent as 255; any other mode is sent as its ordinal.
        if (mode == SyncDataMode.ALL)
            type = 255;
        else
            type = mode.ordinal();
        return packTool.packSyncRealDataType(type, result);
    }

    /**
     * The test-command, list and response builders fix the result flag to false.
     */
    public static byte[] getTestCommandBytes(byte code, byte[] args)
    {
        return packTool.packTestCommand(code, args, false);
    }

    public static byte[] getTimePageBytes(List<TimeStyleItem> list, boolean result)
    {
        return packTool.packTimePage(list, result);
    }

    public static byte[] getUnBindDeviceBytes(boolean code, boolean result)
    {
        return packTool.packUnbindDevice(code, result);
    }

    public static byte[] getVersionBytes(boolean result)
    {
        return packTool.packDataRequest((byte) 64, result);
    }

    public static byte[] getVibratBytes(SwithMode mode, SwithMode modeDev, boolean result)
    {
        return packTool.packVibrate(mode.ordinal(), modeDev.ordinal(), result);
    }

    public static byte[] getVibratLevelBytes(NoticeLevelMode mode, boolean result)
    {
        return packTool.packVibrateLevel(mode.ordinal(), result);
    }

    public static byte[] getWristBytes(SwithMode mode, SwithMode modeDev, boolean result)
    {
        return packTool.packWrist(mode.ordinal(), modeDev.ordinal(), result);
    }

    public static byte[] getWriteAlarmInfoBytes(List<Alarm> list, boolean result)
    {
        return packTool.packAlarmInfo(list, result);
    }

    /**
     * Rejects a null or empty list. Each alarm must have an hour of 0 to 23, a minute of 0 to 59,
     * a positive vibration time, and repeat bytes of 0 or 1. The first invalid alarm stops the
     * scan, logs its message and makes the method return null.
     */
    public static ArrayList<byte[]> getWriteAlarmInfoSetVibrationBytes(List<Alarm> list,
            boolean result)
    {
        String msg = "";
        boolean success = true;
        if (list == null || list.size() <= 0)
        {
            msg = "List<Arlam> is empty";
            DebugLogger.e("DataManager", msg);
            return null;
        }
        for (Alarm arlam : list)
        {
            if (arlam.getHour() < 0 || arlam.getHour() > 23)
            {
                msg = "hour < 0 || hour > 23 ";
                success = false;
                break;
            }
            if (arlam.getMunite() < 0 || arlam.getMunite() > 59)
            {
                msg = "minute < 0 || minute > 59 ";
                success = false;
                break;
            }
            if (arlam.getVibrationTime() <= 0)
            {
                msg = "vibrationTime <= 0";
                success = false;
                break;
            }
            // Clamps in place, so 30 becomes 20 on the caller's Alarm. This happens even if a
            // later alarm then fails validation and the method returns null.
            if (arlam.getVibrationTime() > 20)
            {
                arlam.setVibrationTime((byte) 20);
            }
            for (byte bt : arlam.getRepeat())
            {
                if (bt != 0 && bt != 1)
                {
                    msg = "repeat must be 0 or 1 ";
                    success = false;
                    break;
                }
            }
            // The break inside the repeat loop only leaves that inner loop; this check carries the
            // failure out of the alarm loop.
            if (success == false)
            {
                break;
            }
        }
        if (success)
        {
            return packTool.packAlarmInfoSetVibration(list, result);
        }
        else
        {
            DebugLogger.e("DataManager", msg);
            return null;
        }
    }

    public static ArrayList<byte[]> getWriteListBytes(byte code, byte[] args)
    {
        return packTool.packList(code, args, false);
    }

    /**
     * Age, height, walk unit and weight must each be positive, and they are checked in that order
     * with only the first failure logged. Sex is sent as its enum ordinal.
     */
    public static byte[] getWritePersonInfoBytes(Person person, boolean result)
    {
        String msg = "";
        if (person == null)
        {
            msg = "persion == null";
        }
        else if (person.getAge() <= 0)
        {
            msg = "age <= 0";
        }
        else if (person.getHeight() <= 0)
        {
            msg = "hegiht <= 0";
        }
        else if (person.getWalkUnit() <= 0)
        {
            msg = "walkUnit <= 0";
        }
        else if (person.getWeight() <= 0)
        {
            msg = "weight <= 0";
        }
        else
        {
            return packTool.packPersonInfo(person.getSex().ordinal(), person.getAge(), person.getWalkUnit(),
                    person.getHeight(), person.getWeight(), result);
        }
        DebugLogger.e("DataManager", msg);
        return null;
    }

    public static byte[] getWriteResponseBytes(byte code, ResultMode mode)
    {
        // The result mode goes out as its ordinal cast to a byte.
        return packTool.packResponse(code, (byte) mode.ordinal(), false);
    }

    public static byte[] getWriteSportTargetBytes(int value, boolean result)
    {
        // A target of zero or below is logged and returns null; any positive value is passed
        // through unchanged.
        if (value <= 0)
        {
            DebugLogger.e("DataManager", "target <= 0");
            return null;
        }
        return packTool.packSportTarget(value, result);
    }

    public static byte[] getWriteSysTimeBytes(boolean result)
    {
        return packTool.packSysTime(result);
    }

    public static byte[] getWriteTakePhotoStateBytes(TakePhotoMode mode, boolean result)
    {
        return packTool.packTakePhotoState((byte) mode.ordinal(), result);
    }
}
