/*
 * Holds one alarm record: a device id, alarm slot, sync flag, status, type, time of day,
 * repetition and snooze values, all as public fields with matching accessors. AlarmNotifyDao
 * builds instances through the nine-argument constructor in column order and reads them back
 * through the getters. Two static helpers pack weekday repeat flags and a snooze flag into one
 * int, and check an alarm type code.
 */
package com.solmeza.multi.nativedatabase;

public class AlarmNotify {

    /**
     * The add/modify and delete codes reuse the same two values as the display and undisplay
     * codes, so a bare 0x55 or 0xaa does not say which pair it came from.
     */
    public static final int STATUS_ADD_MODIFY = 0x55;
    public static final int STATUS_DELETE = 0xaa;

    public static final int STATUS_DISPLAY = 0x55;
    public static final int STATUS_UNDISPLAY = 0xaa;

    public static final int TYPE_ALARM_WAKEUP = 0; // 起床闹钟
    public static final int TYPE_ALARM_SLEEP = 1; // 睡觉闹钟
    public static final int TYPE_ALARM_SPORT = 2; // 运动闹钟
    public static final int TYPE_ALARM_MEDICINE = 3; // 服药闹钟
    public static final int TYPE_ALARM_DATING = 4; // 约会闹钟
    public static final int TYPE_ALARM_PARTY = 5; // 聚会闹钟
    public static final int TYPE_ALARM_METTING = 6; // 开会闹钟
    public static final int TYPE_ALARM_CUSTOM = 7; // 自定义闹钟

    public static final int MAX_ALARM_COUNT = 10;

	public long dId;

	public int alarmId;

	public boolean isSync;

	public int alarmStatus;

	/*
	 * alarm title: WakeUp Sleep Sport Medicine Dating Party Meeting Custom
	 */
	public int alarmType;

	public int alarmHour;

	public int alarmMinute;

	public int alarmRepetitions;

	public int alarmSnoozeDuration;

	/**
	 * Argument order matches the ALARM_NOTIFY column order that AlarmNotifyDao reads when it
	 * constructs objects, so reordering these parameters would load values into the wrong fields.
	 */
	public AlarmNotify(long dId, int alarmId, boolean isSync, int alarmStatus,
			int alarmType, int alarmHour, int alarmMinute,
			int alarmRepetitions, int alarmSnoozeDuration) {
		this.dId = dId;
		this.alarmId = alarmId;
		this.isSync = isSync;
		this.alarmStatus = alarmStatus;
		this.alarmType = alarmType;
		this.alarmHour = alarmHour;
		this.alarmMinute = alarmMinute;
		this.alarmRepetitions = alarmRepetitions;
		this.alarmSnoozeDuration = alarmSnoozeDuration;
	}

    public AlarmNotify() {
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public int getAlarmRepetitions() {
        return alarmRepetitions;
    }

    public void setAlarmRepetitions(int alarmRepetitions) {
        this.alarmRepetitions = alarmRepetitions;
    }

    public int getAlarmSnoozeDuration() {
        return alarmSnoozeDuration;
    }

    public void setAlarmSnoozeDuration(int alarmSnoozeDuration) {
        this.alarmSnoozeDuration = alarmSnoozeDuration;
    }

    /**
     * Packs seven day flags and the snooze flag into one int. Snooze is bit 0, and day i goes to
     * bit i + 1, since shift binds looser than addition. For example, days 0 and 2 with snooze on
     * give 2 + 8 + 1 = 11. The array needs at least seven entries or indexing throws.
     */
    static public int tobyte(boolean[] isRepetition, boolean isUseSnooze) {
        int index = 0;

        for (int i = 0; i < 7; i++) {
            if (isRepetition[i]) {
                index |= (1 << i + 1);
            }
        }
        if (isUseSnooze) {
            index |= 1;
        }
        return index;
    }

    @Override
    public String toString() {
        return "AlarmNotify [dId=" + dId + ", alarmId=" + alarmId
                + ", isSync=" + isSync + ", alarmStatus=" + alarmStatus
                + ", alarmType=" + alarmType + ", alarmHour=" + alarmHour
                + ", alarmMinute=" + alarmMinute + ", alarmRepetitions="
                + alarmRepetitions + ", alarmSnoozeDuration="
                + alarmSnoozeDuration + "]";
    }

    /**
     * Returns the code itself for 0 through 7, which matches the TYPE_ALARM constants, and -1 for
     * any other value, so callers can test for an unknown type.
     */
    static public int getType(int type) {
        switch (type) {
            case 0x000:
                return 0;
            case 0x001:
                return 1;
            case 0x002:
                return 2;
            case 0x003:
                return 3;
            case 0x004:
                return 4;
            case 0x005:
                return 5;
            case 0x006:
                return 6;
            case 0x007:
                return 7;
            default:
                return -1;
        }
    }

}
