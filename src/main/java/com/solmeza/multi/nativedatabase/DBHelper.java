package com.solmeza.multi.nativedatabase;

import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.DebugLog;
import com.solmeza.multi.util.TimeUtils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class DBHelper extends BaseHelper{

    private static DBHelper instance;

    /**
     * Lazy singleton: the first call creates the instance, and every later call returns that same
     * object, along with the DaoMaster and DaoSession it holds.
     */
    public static DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    /**
     * File name of the SQLite database opened by getDaoMaster. Changing it opens a new, empty
     * database file.
     */
    public static final String dbName = "blesdk_solmeza.db";

    private DBHelper() {
        super();
    }

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public DaoMaster getDaoMaster() {
        if (null == daoMaster) {
            // DevOpenHelper is the greenDAO development helper: on a schema version change it
            // drops and recreates every table, so stored rows do not survive an upgrade. The
            // database is opened writable once and kept for the life of the singleton.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(ProtocolUtils.getInstance().getContext(), dbName, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * Get the DAO session, creating it on first use.
     *
     * @return
     */
    public DaoSession getDaoSession() {
        // Nearly every other method here reads the daoSession field directly rather than calling
        // this getter. So this method must have run once before any add, get or delete call, or
        // those calls hit a null session.
        if (daoSession == null) {
            if (null == daoMaster) {
                daoMaster = getDaoMaster();
            }
            // One session is created and reused, so every DAO obtained below shares the same
            // session and its entity cache.
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
    /************************************************Long Sit start************************************************************/
    /**
     * Add a long silence reminder
     *
     * @param longSit
     */
    public void addLongSit(LongSit longSit) {
        // Plain insert: unlike the insertOrReplace methods below, a second insert with an existing
        // primary key fails. Use updataLongSit to overwrite.
        daoSession.getLongSitDao().insert(longSit);
    }

    /**
     * Check if it has been stored.
     *
     * @param dId
     */
    public boolean isLongSitSaved(long dId) {
        QueryBuilder<LongSit> builder = daoSession.getLongSitDao()
                .queryBuilder();

        // Set query criteria
        builder.where(LongSitDao.Properties.DId.eq(dId));

        // Statistics query results
        builder.buildCount().count();
        // True when at least one row has this dId; the exact number of rows is not reported.
        if (0 < builder.buildCount().count()) {
            return true;
        }

        return false;
    }

    /**
     * Change the long silence reminder values
     *
     * @param longSit
     */
    public void updataLongSit(LongSit longSit){
        // The update is a delete of every row with this dId followed by one insert. Afterwards
        // exactly one row for the dId holds the given values, whether zero, one or several rows
        // existed before.
        deleteLongSit(longSit.getDId());
        addLongSit(longSit);
    }
    /**
     * Delete long silence reminders
     *
     * @param dId
     */
    public void deleteLongSit(long dId) {

        QueryBuilder<LongSit> builder = daoSession.getLongSitDao()
                .queryBuilder();

        // Set query criteria
        builder.where(LongSitDao.Properties.DId.eq(dId));

        // executeDeleteWithoutDetachingEntities removes the rows in SQL only. Entity objects
        // already loaded into the session cache are left attached, so a later load by key may
        // still return such an object.
        DeleteQuery<LongSit> deleteQuery = builder.buildDelete();
        // Delete long silence reminder
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Query long silence reminder
     *
     * @param dId
     * @return
     */
    public LongSit getLongSit(long dId) {
        QueryBuilder<LongSit> builder = daoSession.getLongSitDao()
                .queryBuilder();

        // Set query criteria
        builder.where(LongSitDao.Properties.DId.eq(dId));
        // The lookup result is handed to DbDataCompatibility.getRealData, which decides the single
        // object returned for the query.
        return DbDataCompatibility.getRealData(builder);
    }




    /**
     * Add alarm clock
     *
     * @param alarmNotify
     */
    public void addAlarm(AlarmNotify alarmNotify) {
        // Plain insert, so the alarm's primary key must not already exist. Several alarms may
        // share a dId, as getAllAlarms reads them as a list.
        daoSession.getAlarmNotifyDao().insert(alarmNotify);
    }


    /**
     * Check if it has been stored.
     *
     * @param alarmId
     * @return
     */
    public boolean isAlarmSaved(int alarmId) {
        // The int alarmId is compared against the DId column, not AlarmId, so this reports whether
        // any alarm is stored for that device number.
        QueryBuilder<AlarmNotify> builder = daoSession.getAlarmNotifyDao()
                .queryBuilder();

        // Set query criteria
        builder.where(AlarmNotifyDao.Properties.DId.eq(alarmId));

        // Statistics query results
        builder.buildCount().count();
        if (0 < builder.buildCount().count()) {
            return true;
        }

        return false;
    }

    /**
     * Query all alarm clocks
     *
     * @param dId
     * @return
     */
    public List<AlarmNotify> getAllAlarms(long dId) {
        // Results run in ascending AlarmId order, so callers get a stable order no matter what
        // order the alarms were inserted in.
        QueryBuilder<AlarmNotify> builder = daoSession.getAlarmNotifyDao()
                .queryBuilder();

        // Set query criteria
        builder.where(AlarmNotifyDao.Properties.DId.eq(dId));

        // Ascending according to alarm ID
        builder.orderAsc(AlarmNotifyDao.Properties.AlarmId);
        return builder.list();
    }

    /**
     * Delete all alarms
     */
    public void clearAlarms() {
        // Removes alarms for every device, not only one dId.
        daoSession.getAlarmNotifyDao().deleteAll();
    }

    /**
     * Shorthand for the user DAO; depends on daoSession already being set.
     */
    private UserinfosDao getUserinfosDao() {
        return daoSession.getUserinfosDao();
    }

    /**
     * Add user information
     *
     * @param userinfos
     */
    public void addUserInfo(Userinfos userinfos) {
        getUserinfosDao().insert(userinfos);
    }

    /**
     * Delete user information based on the user ID
     *
     * @param userId
     */
    public void deleteUserInfo(int userId) {

        QueryBuilder<Userinfos> builder = getUserinfosDao().queryBuilder();
        builder.where(UserinfosDao.Properties.UserId.eq(userId));

        DeleteQuery<Userinfos> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Update user Information
     *
     * @param userinfos
     */
    public void upDataUserInfo(Userinfos userinfos) {

        if (userinfos == null) {
            return;
        }

        // Delete-then-insert rather than update: every row for this userId is removed first, so
        // duplicates collapse into the single object passed in. A null argument returns early and
        // leaves the table unchanged.
        deleteUserInfo(userinfos.getUserId());
        addUserInfo(userinfos);
    }

    /**
     * Query user information
     *
     * @param userId
     */
    public Userinfos getUserInfo(int userId) {
        QueryBuilder<Userinfos> builder = getUserinfosDao().queryBuilder();
        builder.where(UserinfosDao.Properties.UserId.eq(userId));

        return DbDataCompatibility.getRealData(builder);
    }


    /**
     * Add basic information of the device
     *
     * @param basicInfos
     */
    public void addBasicInfos(BasicInfos basicInfos) {
        // insertOrReplace overwrites any row with the same primary key, so calling this again for
        // the same entity updates it in place instead of failing.
        daoSession.getBasicInfosDao().insertOrReplace(basicInfos);
    }

    /**
     * Query device basic information
     *
     * @param dId
     * @return
     */
    public BasicInfos getBasicInfos(long dId) {
        DebugLog.d("\u6dfb\u52a0\u8bbe\u5907\u4fe1\u606fdid="+dId);
        // dId of -1 means no device
        if (dId ==-1L){
            return null;
        }
        QueryBuilder<BasicInfos> builder = daoSession.getBasicInfosDao()
                .queryBuilder();

        // Set query criteria
        builder.where(BasicInfosDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }


    /**
     * Add device information.
     *
     * @param userDeivce
     */
    public void addUserDeivce(UserDeivce userDeivce) {
        // Plain insert; several devices may belong to one userId, as getAllUserDeivce returns a
        // list.
        daoSession.getUserDeivceDao().insert(userDeivce);
    }

    /**
     * Check if it has been stored.
     *
     * @param userId
     * @return
     */
    public boolean isUserDeivceSaved(int userId) {
        QueryBuilder<UserDeivce> builder = daoSession.getUserDeivceDao()
                .queryBuilder();

        // Query condition: User ID
        builder.where(UserDeivceDao.Properties.UserId.eq(userId));
        // Statistics query results
        builder.buildCount().count();
        if (0 < builder.buildCount().count()) {
            return true;
        }

        return false;
    }

    /**
     * Query all devices.
     *
     * @param userId
     * @return
     */
    public List<UserDeivce> getAllUserDeivce(int userId) {
        QueryBuilder<UserDeivce> builder = daoSession.getUserDeivceDao()
                .queryBuilder();

        // Query condition: User ID
        builder.where(UserDeivceDao.Properties.UserId.eq(userId));

        // Order by ID ascending
        builder.orderAsc(UserDeivceDao.Properties.Id);
        // Ordered by primary key ascending, which follows insertion order for auto-assigned ids.
        return builder.list();
    }

    /**
     * Query device by device id
     *
     * @param id
     * @return
     */
    public UserDeivce getUserDeivce(long id) {
        QueryBuilder<UserDeivce> builder = daoSession.getUserDeivceDao()
                .queryBuilder();

        // Query condition: ID exists
        builder.where(UserDeivceDao.Properties.Id.eq(id));

        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * Obtain the device based on its Mac address
     *
     * @param mac
     * @return
     */
    public UserDeivce getIdByMac(String mac) {
        QueryBuilder<UserDeivce> builder = daoSession.getUserDeivceDao().queryBuilder();

        //Query condition: The device number (Mac address) exists
        builder.where(UserDeivceDao.Properties.MacAddress.eq(mac));

        return DbDataCompatibility.getRealData(builder);
    }


    /**
     * Delete device
     *
     * @param id
     */
    public void deleteUserDeivce(long id) {
        QueryBuilder<UserDeivce> builder = daoSession.getUserDeivceDao().queryBuilder();

        // Query condition: ID
        builder.where(UserDeivceDao.Properties.Id.eq(id));

        DeleteQuery<UserDeivce> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Modify device
     *
     * @param userDeivce
     */
    public void updataUserDeivce(UserDeivce userDeivce){
        // The row is matched by primary key id. After the delete the same object is inserted
        // again, so the id it carries is written back unchanged.
        deleteUserDeivce(userDeivce.getId());
        addUserDeivce(userDeivce);
    }

    /**
     * Antilostinfos related subtable
     * Add and modify related anti-lost information of the device
     *
     * @param antilostInfos
     */
    public void addAntilostInfos(AntilostInfos antilostInfos){
        // insertOrReplace lets this one method both add and modify anti-lost data for a device.
        daoSession.getAntilostInfosDao().insertOrReplace(antilostInfos);
    }


    /**
     * Query anti-lost related information of the device
     *
     * @param dId
     * @return
     */
    public AntilostInfos getAntilostInfos(long dId){
        QueryBuilder<AntilostInfos> builder = daoSession.getAntilostInfosDao().queryBuilder();

        // Query condition: device number
        builder.where(AntilostInfosDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }


    /**
     * Check whether unit settings have been stored
     *
     * @param dId
     * @return
     */
    public boolean isUnitsSaved(long dId){
        // True when at least one units row has this dId.
        QueryBuilder<Units> builder = daoSession.getUnitsDao().queryBuilder();

        // Query condition: device number
        builder.where(UnitsDao.Properties.DId.eq(dId));

        builder.buildCount().count();
        if (0 < builder.buildCount().count()) {
            return true;
        }

        return false;
    }

    /**
     * Adding unit settings
     *
     * @param units
     */
    public void addUnits(Units units) {
        // Replaces by primary key; isUnitsSaved can be used to tell an existing row from a first
        // save.
        daoSession.getUnitsDao().insertOrReplace(units);
    }

    /**
     * Query unit settings
     *
     * @param dId
     * @return
     */
    public Units getUnits(long dId) {
        QueryBuilder<Units> builder = daoSession.getUnitsDao()
                .queryBuilder();

        // Set query criteria:
        builder.where(UnitsDao.Properties.DId.eq(dId));
        return DbDataCompatibility.getRealData(builder);
    }
    /**
     * Add real-time health data（Heart Rate, Blood Pressure, Blood Oxygen）
     *
     * @param realTimeHealthData
     */
    public void addRealTimeHealthData(RealTimeHealthData realTimeHealthData) {
        // Keeps one record per primary key; each new reading for the same key replaces the
        // previous one.
        daoSession.getRealTimeHealthDataDao().insertOrReplace(realTimeHealthData);
    }

    /**
     * Query real-time health data（Heart Rate, Blood Pressure, Blood Oxygen）
     *
     * @param dId
     * @return
     */
    public RealTimeHealthData getRealTimeHealthData(long dId) {
        QueryBuilder<RealTimeHealthData> builder = daoSession.getRealTimeHealthDataDao()
                .queryBuilder();

        // Set query criteria:
        builder.where(RealTimeHealthDataDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * Function setting parent table
     *
     * @param functionInfos
     */
    public void addFunctionInfos(FunctionInfos functionInfos){
        // Replaces by primary key, so one FunctionInfos row per key is kept.
        daoSession.getFunctionInfosDao().insertOrReplace(functionInfos);
    }

    /**
     * Function setting parent table
     *
     * @param dId
     */
    public FunctionInfos getFunctionInfos(long dId){
        QueryBuilder<FunctionInfos> builder = daoSession.getFunctionInfosDao().queryBuilder();

        // Query condition: device number
        builder.where(FunctionInfosDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }

    /************************************************Parent table Function setting start****************************************************/

    /**
     * Find mobile phone settings
     *
     * @param findPhoneOnOff
     */
    public void addFindPhone(FindPhoneOnOff findPhoneOnOff){
        // Replaces by primary key, so repeated saves update the setting rather than adding rows.
        daoSession.getFindPhoneOnOffDao().insertOrReplace(findPhoneOnOff);
    }

    /**
     * Query the mobile phone settings
     *
     * @param dId
     */
    public FindPhoneOnOff getFindPhone(long dId){
        QueryBuilder<FindPhoneOnOff> builder = daoSession.getFindPhoneOnOffDao().queryBuilder();

        // Query condition: device number
        builder.where(FindPhoneOnOffDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }
    /**
     * Screen mode setting
     *
     * @param displayMode
     */
    public void addScreenMode(DisplayMode displayMode){
        // Replaces by primary key, so repeated saves update the setting rather than adding rows.
        daoSession.getDisplayModeDao().insertOrReplace(displayMode);
    }


    /**
     * query Screen mode setting
     *
     * @param dId
     */
    public DisplayMode getScreenMode(long dId){
        QueryBuilder<DisplayMode> builder = daoSession.getDisplayModeDao().queryBuilder();

        // Query condition: device number
        builder.where(DisplayModeDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }



    /**
     * Heart rate automatic interval measurement parameters
     *
     * @param heartRateInterval
     */
    public void addHeartRateInterval(HeartRateInterval heartRateInterval) {
        // Replaces by primary key, so repeated saves update the setting rather than adding rows.
        daoSession.getHeartRateIntervalDao().insertOrReplace(heartRateInterval);
    }

    /**
     * Query Heart rate automatic interval measurement parameters
     *
     * @param dId
     * @return
     */
    public HeartRateInterval getHeartRateInterval(long dId) {
        QueryBuilder<HeartRateInterval> builder = daoSession.getHeartRateIntervalDao().queryBuilder();

        // Query condition: device number
        builder.where(HeartRateIntervalDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }


    /**
     * Add heart rate mode settings
     *
     * @param heartRateMode
     */
    public void addHeartRateMode(HeartRateMode heartRateMode){
        // Replaces by primary key; isHeartRateModeSaved tells whether a row exists yet.
        daoSession.getHeartRateModeDao().insertOrReplace(heartRateMode);
    }


    /**
     * Check whether the heart rate mode has been saved
     *
     * @param dId
     */
    public boolean isHeartRateModeSaved(long dId){
        // True when at least one heart rate mode row has this dId.
        QueryBuilder<HeartRateMode> builder = daoSession.getHeartRateModeDao().queryBuilder();
        builder.where(HeartRateModeDao.Properties.DId.eq(dId));
        builder.buildCount().count();
        if (0 < builder.buildCount().count()) {
            return true;
        }

        return false;
    }

    /**
     * Obtain heart rate mode settings
     *
     * @param dId
     */
    public HeartRateMode getHeartRateMode(long dId){
        QueryBuilder<HeartRateMode> builder = daoSession.getHeartRateModeDao().queryBuilder();
        // Query condition: device number
        builder.where(HeartRateModeDao.Properties.DId.eq(dId));
        return DbDataCompatibility.getRealData(builder);
    }


    /**
     * Add music switch settings
     *
     * @param musicOnoff
     */
    public void addMusicOnoff(MusicOnoff musicOnoff){
        // Replaces by primary key, so repeated saves update the setting rather than adding rows.
        daoSession.getMusicOnoffDao().insertOrReplace(musicOnoff);
    }

    /**
     * Obtain music switch Settings
     *
     * @param dId
     */

    public MusicOnoff getMusicOnoff(long dId){
        QueryBuilder<MusicOnoff> builder = daoSession.getMusicOnoffDao().queryBuilder();
        builder.where(MusicOnoffDao.Properties.DId.eq(dId));
        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * Add or replace Do Not Disturb mode settings
     *
     * @param doNotDisturb
     */
    public void addDoNotDisturb(DoNotDisturb doNotDisturb){
        // Replaces by primary key, so repeated saves update the setting rather than adding rows.
        daoSession.getDoNotDisturbDao().insertOrReplace(doNotDisturb);
    }

    /**
     * Query Do Not Disturb mode
     *
     * @param dId
     */
    public DoNotDisturb getDoNotDisturb(long dId){
        QueryBuilder<DoNotDisturb> builder = daoSession.getDoNotDisturbDao().queryBuilder();

        // Query condition: device number
        builder.where(DoNotDisturbDao.Properties.DId.eq(dId));
        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * Parent table that save left and right hand Settings
     *
     * @param handParam
     */
    public void addHandMode(HandParam handParam){
        // Replaces by primary key, so repeated saves update the setting rather than adding rows.
        daoSession.getHandParamDao().insertOrReplace(handParam);
    }

    /**
     * Obtain left and right hand settings
     *
     * @param dId
     */
    public HandParam getHandMode(long dId){
        QueryBuilder<HandParam> builder = daoSession.getHandParamDao().queryBuilder();

        // Query condition: device number
        builder.where(HandParamDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * Add or replace notification switch settings
     *
     * @param noticeOnOff
     */
    public void addNotice(NoticeOnOff noticeOnOff){
        // Replaces by primary key, so repeated saves update the setting rather than adding rows.
        daoSession.getNoticeOnOffDao().insertOrReplace(noticeOnOff);
    }

    /**
     * Obtain notification switch settings
     *
     * @param dId
     */
    public NoticeOnOff getNotice(long dId){
        QueryBuilder<NoticeOnOff> builder = daoSession.getNoticeOnOffDao().queryBuilder();

        // Query condition: device number
        builder.where(NoticeOnOffDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }


    /**
     * Adding raise hand to brighten the screen function settings
     *
     * @param upHandGestrue
     */
    public void addUpHandGestrue(UpHandGestrue upHandGestrue){
        // Replaces by primary key; isUpHandSaved tells whether a row exists yet.
        daoSession.getUpHandGestrueDao().insertOrReplace(upHandGestrue);
    }

    /**
     * Obtain The hand brightening function Settings
     *
     * @param dId
     */
    public UpHandGestrue getUpHandGestrue(long dId){
        QueryBuilder<UpHandGestrue> builder = daoSession.getUpHandGestrueDao().queryBuilder();
        // Query condition: device number
        builder.where(UpHandGestrueDao.Properties.DId.eq(dId));

        return DbDataCompatibility.getRealData(builder);
    }


    /**
     * Check whether Raising the hand is saved
     *
     * @param dId
     */
    public boolean isUpHandSaved(long dId){
        // True when at least one raise-hand row has this dId.
        QueryBuilder<UpHandGestrue> builder = daoSession.getUpHandGestrueDao().queryBuilder();
        // Query condition: device number
        builder.where(UpHandGestrueDao.Properties.DId.eq(dId));

        builder.buildCount().count();
        if (0 < builder.buildCount().count()) {
            return true;
        }

        return false;
    }

    /**
     * Get the sports data table operation activityDataDao
     *
     * @return
     */
    private ActivityDataDao getActivityDataDao() {
        // Depends on daoSession already being set, as getDaoSession does on first call.
        return daoSession.getActivityDataDao();
    }

    /**
     * Add sports data
     *
     * @param data
     */
    public void addActivityData(ActivityData data) {
        if (null == data) {
            return;
        }
        // A null record is ignored rather than inserted. Plain insert, so to rewrite a day,
        // deleteActivityDataByDate must clear it first.
        getActivityDataDao().insert(data);
    }

    /**
     * Delete sports data according to date
     *
     * @param dId
     * @param date
     */
    public void deleteActivityDataByDate(long dId, long date) {
        QueryBuilder<ActivityData> builder = getActivityDataDao().queryBuilder();

        // Set query conditions: DeviceId, Date
        builder.where(builder.and(
                ActivityDataDao.Properties.DId.eq(dId),
                ActivityDataDao.Properties.Date.eq(date)));

        // Delete query
        DeleteQuery<ActivityData> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * delete Step data by date
     *
     * @param dId
     * @param startDate
     * @param endDate
     */
    public void deleteActivityDataByDate(long dId, long startDate, long endDate) {
        QueryBuilder<ActivityData> builder = getActivityDataDao().queryBuilder();

        // Set query conditions: DeviceId, Date
        builder.where(
                builder.and(
                        ActivityDataDao.Properties.DId.eq(dId),
                        ActivityDataDao.Properties.Date.ge(startDate),
                        ActivityDataDao.Properties.Date.le(endDate)));

        // Delete query
        DeleteQuery<ActivityData> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Query sports data by date
     *
     * @param dId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<ActivityData> getActivityDataByDate(long dId, long startDate, long endDate) {
        QueryBuilder<ActivityData> builder = getActivityDataDao().queryBuilder();

        // Set query conditions: DeviceId, Date
        builder.where(
                builder.and(
                        ActivityDataDao.Properties.DId.eq(dId),
                        ActivityDataDao.Properties.Date.ge(startDate),
                        ActivityDataDao.Properties.Date.le(endDate)));

        // Newest first.
        builder.orderDesc(ActivityDataDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query all sports data
     *
     * @param dId
     * @return
     */
    public List<ActivityData> getAllActivityData(long dId) {
        QueryBuilder<ActivityData> builder = getActivityDataDao().queryBuilder();

        // Set query conditions: DeviceId
        builder.where(ActivityDataDao.Properties.DId.eq(dId));

        builder.orderDesc(ActivityDataDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query sports data by year
     *
     * @param dId
     * @param year
     * @return
     */
    public List<ActivityData> getActivityDataByYear(long dId, int year) {
        // From the start of 1 January to the end of 31 December of the year, both inclusive.
        return getActivityDataByDate(dId, TimeUtils.getDateToStampStart(year, 1, 1),
                TimeUtils.getDateToStampEnd(year, 12, 31));
    }

    /**
     * Query exercise data by month
     *
     * @param dId
     * @param year
     * @param month
     * @return
     */
    public List<ActivityData> getActivityDataByMonth(long dId, int year, int month) {
        // From the start of day 1 to the end of the last day of the month; getMaxDayByYearMonth
        // supplies that last day, 28 to 31.
        return getActivityDataByDate(dId, TimeUtils.getDateToStampStart(year, month, 1),
                TimeUtils.getDateToStampEnd(year, month, getMaxDayByYearMonth(year, month - 1)));
    }

    /**
     * Query sports data by week
     *
     * @param dId
     * @param year
     * @param week
     * @return
     */
    public List<ActivityData> getActivityDataByWeek(long dId, int year, int week) {
        // The week bounds come back as Date objects, and getTime() turns them into millisecond
        // stamps for the long-valued range query.
        return getActivityDataByDate(dId, getWeekStartDate(year, week).getTime(), getWeekEndDate(year, week).getTime());
    }

    /**
     * Query sports data by day
     *
     * @param dId
     * @param year
     * @param month
     * @param day
     * @return
     */
    public List<ActivityData> getActivityDataByDay(long dId, int year, int month, int day) {
        // The start and end of the same day give a one-day inclusive range.
        return getActivityDataByDate(dId, TimeUtils.getDateToStampStart(year, month, day),
                TimeUtils.getDateToStampEnd(year, month, day));
    }

    /**
     * Query the sports data according to date
     *
     * @param dId
     * @param date
     * @return
     */
    public ActivityData getActivityDataByDate(long dId, long date) {
        QueryBuilder<ActivityData> builder = getActivityDataDao().queryBuilder();

        // Set query conditions: DeviceId, Date
        builder.where(
                builder.and(
                        ActivityDataDao.Properties.DId.eq(dId),
                        ActivityDataDao.Properties.Date.eq(date)));

        // Matches an exact Date value, not a range, so a record stamped at another moment of the
        // same day is not found.
        return DbDataCompatibility.getRealData(builder);
    }

    /*******************************************healthSport**********************************************************************************************/

    /**
     * Obtain the sports data table operation healthSportDao
     *
     * @return
     */
    private HealthSportDao getHealthSportDao() {
        // Depends on daoSession already being set.
        return daoSession.getHealthSportDao();
    }

    /**
     * Get the QueryBuilder for healthSport and use it to query data.
     *
     * @return
     */
    private QueryBuilder<HealthSport> getHealthSportQb() {
        QueryBuilder<HealthSport> builder = getHealthSportDao().queryBuilder();

        // Every list query built from this helper comes back newest first; callers only add their
        // own where clauses.
        builder.orderDesc(HealthSportDao.Properties.Date);
        return builder;
    }

    /**
     * Add sports data
     *
     * @param sport
     */
    public void addHealthSport(HealthSport sport) {
        if (null == sport) {
            return;
        }

        // A null record is ignored. Plain insert, so a day is rewritten by calling
        // deleteHealthSport first.
        getHealthSportDao().insert(sport);
    }


    /**
     * Delete data according to year, month and day
     * @param dId
     * @param year
     * @param month
     * @param day
     */
    public void deleteHealthSport(long dId, int year, int month, int day) {
        QueryBuilder<HealthSport> builder = getHealthSportDao().queryBuilder();

        // ID
        builder.where(
                builder.and(
                        HealthSportDao.Properties.DId.eq(dId),
                        HealthSportDao.Properties.Year.eq(year),
                        HealthSportDao.Properties.Month.eq(month),
                        HealthSportDao.Properties.Day.eq(day))
                );

        DeleteQuery<HealthSport> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Delete data according to the device number and date.
     * @param dId
     * @param date
     */
    @Deprecated
    public void deleteHealthSport(long dId, Date date) {

        // Date.getMonth() counts from 0, so +1 gives the 1..12 month the year/month/day overloads
        // take. Date.getYear() counts from 1900, so 1900 is added; the day is passed as returned.
        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<HealthSport> builder = getHealthSportDao().queryBuilder();
        // ID and Date
        builder.where(
                builder.and(
                        HealthSportDao.Properties.DId.eq(dId),
                        HealthSportDao.Properties.Date.ge(startDate),
                        HealthSportDao.Properties.Date.le(endDate)
                )
        );

        DeleteQuery<HealthSport> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clear all data
     */
    public void deleteAllHealthSport() {
        // Removes the records of every device.
        getHealthSportDao().deleteAll();
    }

    /**
     * Query data by year, month and day
     * @param dId
     * @param year
     * @param month
     * @param day
     * @return
     */
    public HealthSport getHealthSportByDay(long dId, int year, int month, int day){
        QueryBuilder<HealthSport> builder = getHealthSportDao().queryBuilder();

        // Query conditions：DeviceId, Date
        builder.where(
                builder.and(
                        HealthSportDao.Properties.DId.eq(dId),
                        HealthSportDao.Properties.Year.eq(year),
                        HealthSportDao.Properties.Month.eq(month),
                        HealthSportDao.Properties.Day.eq(day)));

        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * Query data by year and week
     * @param dId
     * @param year
     * @param week
     * @return
     */
    public List<HealthSport> getHealthSportByWeek(long dId, int year, int week){
        // The week is turned into a Date range and goes through the same newest-first range query
        // as getHealthSportByDate.
        return getHealthSportByDate(dId, getWeekStartDate(year, week), getWeekEndDate(year, week));
    }


    /**
     * Query data by year and month
     * @param dId
     * @param year
     * @param month
     * @return
     */
    public List<HealthSport> getHealthSportByMonth(long dId, int year, int month){
        QueryBuilder<HealthSport> builder = getHealthSportQb();

        // Query conditions
        builder.where(
                builder.and(
                        HealthSportDao.Properties.DId.eq(dId),
                        HealthSportDao.Properties.Year.eq(year),
                        HealthSportDao.Properties.Month.eq(month)));

        return builder.list();
    }

    /**
     * Query data by year
     * @param dId
     * @param year
     * @return
     */
    public List<HealthSport> getHealthSportByYear(long dId, int year) {
        QueryBuilder<HealthSport> builder = getHealthSportQb();

        // Query conditions DeviceId, Year
        builder.where(
                builder.and(
                        HealthSportDao.Properties.DId.eq(dId),
                        HealthSportDao.Properties.Year.eq(year)));

        return builder.list();
    }

    /**
     * Query data by date
     *
     * @param dId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<HealthSport> getHealthSportByDate(long dId, Date startDate, Date endDate) {
        QueryBuilder<HealthSport> builder = getHealthSportQb();

        // Query conditions：DeviceId, Date
        builder.where(
                builder.and(
                        HealthSportDao.Properties.DId.eq(dId),
                        HealthSportDao.Properties.Date.ge(startDate),
                        HealthSportDao.Properties.Date.le(endDate)));

        return builder.list();
    }

    /**
     * Query all data
     * @param dId
     * @return
     */
    public List<HealthSport> getAllHealthSport(long dId){
        QueryBuilder<HealthSport> builder = getHealthSportQb();

        // Query conditions：DeviceId
        builder.where(
                        HealthSportDao.Properties.DId.eq(dId));

        return builder.list();
    }

    /**
     * Query data based on date
     *
     * @param dId
     * @param date
     * @return
     */
    @Deprecated
    public HealthSport getHealthSport(long dId, Date date) {
        // A null date gives an empty new HealthSport rather than null, so callers always receive
        // an object. getHealthSleep answers null in the same case.
        if (null == date) {
            return new HealthSport();
        }

        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<HealthSport> builder = getHealthSportDao().queryBuilder();

        // Query conditions：DeviceId, Date
        builder.where(
                builder.and(
                        HealthSportDao.Properties.DId.eq(dId),
                        HealthSportDao.Properties.Date.ge(startDate),
                        HealthSportDao.Properties.Date.le(endDate)));

        return DbDataCompatibility.getRealData(builder);
    }

    /******************************************healthSportItem**************************************************************************************/

    /**
     * Obtain the sports data table operation healthSportItemDao
     *
     * @return
     */
    private HealthSportItemDao getHealthSportItemDao() {
        // Depends on daoSession already being set.
        return daoSession.getHealthSportItemDao();
    }

    /**
     * Add sports item data
     *
     * @param sportItem
     */
    public void addHealthSportItem(HealthSportItem sportItem) {
        // A null item is ignored instead of being inserted.
        if (null == sportItem) {
            return;
        }
        getHealthSportItemDao().insert(sportItem);
    }

    /**
     * Delete data based on the caller ID and date
     * @param sportDataId
     * @param date
     */
    @Deprecated
    public void deleteHealthSportItem(long sportDataId, Date date) {

        // Same day window as the other deprecated Date overloads: getMonth() is zero-based, hence
        // +1.
        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<HealthSportItem> builder = getHealthSportItemDao().queryBuilder();

        // ID, Date
        builder.where(
                        builder.and(
                                HealthSportItemDao.Properties.Date.ge(startDate),
                                HealthSportItemDao.Properties.Date.le(endDate),
                                HealthSportItemDao.Properties.SportDataId.eq(sportDataId)));
        // Only items of this sportDataId inside that day's inclusive window are removed.
        DeleteQuery<HealthSportItem> deleteQuery = builder.buildDelete();

        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Delete data based on the caller ID and date
     * @param sportDataId
     * @param year
     * @param month
     * @param day
     */
    public void deleteHealthSportItemByDate(long sportDataId,  int year, int month, int day) {
        Date startDate = getDayStartDate(year, month, day);
        Date endDate = getDayEndDate(year, month, day);

        QueryBuilder<HealthSportItem> builder = getHealthSportItemDao().queryBuilder();

        // ID, Date
        builder.where(
                builder.and(
                        HealthSportItemDao.Properties.Date.ge(startDate),
                        HealthSportItemDao.Properties.Date.le(endDate),
                        HealthSportItemDao.Properties.SportDataId.eq(sportDataId)));
        DeleteQuery<HealthSportItem> deleteQuery = builder.buildDelete();

        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clear data
     */
    public void clearHealthSportItem() {
        // Removes every sport item, for all sportDataId values.
        getHealthSportItemDao().deleteAll();
    }

    /**
     * Query data based on the caller ID and date
     * @param sportDataId
     * @param date
     * @return
     */
    @Deprecated
    public List<HealthSportItem> getHealthSportItem(long sportDataId, Date date){
        // Unlike the other Date overloads, this one has no null check: the date must not be null.
        return getHealthSportItemByDate(sportDataId,
                getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate()),
                getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate()));
    }

    /**
     * Query all data based on the caller ID
     *
     * @param sportDataId
     * @return
     */
    public List<HealthSportItem> getAllHealthSportItem(long sportDataId){
        QueryBuilder<HealthSportItem> builder = getHealthSportItemDao().queryBuilder();

        // ID
        builder.where(HealthSportItemDao.Properties.SportDataId.eq(sportDataId));

        // Date (descending)
        builder.orderDesc(HealthSportItemDao.Properties.Date);
        // Newest first, unlike getHealthSportItemByDate, which returns items in ascending order.
        return builder.list();

    }


    /**
     * Query data based on the caller ID and date
     *
     * @param sportDataId
     * @param startDate
     * @param endDate
     * @return
     */
    private List<HealthSportItem> getHealthSportItemByDate(long sportDataId, Date startDate, Date endDate) {
        QueryBuilder<HealthSportItem> builder = getHealthSportItemDao().queryBuilder();

        // ID, Date
        builder.where(
                builder.and(
                        HealthSportItemDao.Properties.SportDataId.eq(sportDataId),
                        HealthSportItemDao.Properties.Date.ge(startDate),
                        HealthSportItemDao.Properties.Date.le(endDate)));
        // Date (ascending)
        builder.orderAsc(HealthSportItemDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query daily data based on the caller ID
     * @param sportDataId
     * @param year
     * @param month
     * @param day
     * @return
     */
    public List<HealthSportItem> getHealthSportItemByDay(long sportDataId, int year, int month, int day) {

        return getHealthSportItemByDate(sportDataId, getDayStartDate(year, month, day),
                getDayEndDate(year, month, day));
    }

    /**
     * Query week data based on the caller ID
     * @param sportDataId
     * @param year
     * @param week
     * @return
     */
    public List<HealthSportItem> getHealthSportItemByWeek(long sportDataId, int year, int week) {

        return getHealthSportItemByDate(sportDataId, getWeekStartDate(year, week),
                getWeekEndDate(year, week));
    }


    /**
     * Query monthly data based on the caller ID
     * @param sportDataId
     * @param year
     * @param month
     * @return
     */
    public List<HealthSportItem> getHealthSportItemByMonth(long sportDataId, int year, int month) {
        // The end of the range is the last day from getMaxDayByYearMonth. Note that its month
        // argument here is month - 1, while the start uses month unchanged.
        return getHealthSportItemByDate(sportDataId, getDayStartDate(year, month, 1),
                getDayEndDate(year, month, getMaxDayByYearMonth(year, month - 1)));
    }

    /**
     * Query yearly data based on the caller ID
     * @param sportDataId
     * @param year
     * @return
     */
    public List<HealthSportItem> getHealthSportItemByYear(long sportDataId, int year){
        // Fixed calendar bounds: 1 January through 31 December, inclusive.
        return getHealthSportItemByDate(sportDataId, getDayStartDate(year, 1, 1),
                getDayEndDate(year, 12, 31));
    }
    /**********************************************healthSleep*******************************************************************************************/

    /**
     * Get sleep data table operation healthSleepDao
     *
     * @return
     */
    private healthSleepDao getHealthSleepDao() {
        // Depends on daoSession already being set.
        return daoSession.getHealthSleepDao();
    }

    /**
     * Add sleep data
     *
     * @param sleep
     */
    public void addHealthSleep(healthSleep sleep) {
        // A null record is ignored.
        if (null == sleep) {
            return;
        }
        getHealthSleepDao().insert(sleep);
    }

    /**
     * Delete data based on the caller ID and date
     * @param sleepDataId
     * @param date
     */
    @Deprecated
    public void deleteHealthSleep(long sleepDataId, Date date) {

        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<healthSleep> builder = getHealthSleepDao().queryBuilder();

        // ID
        builder.where(builder.and(
                            healthSleepDao.Properties.Date.ge(startDate),
                            healthSleepDao.Properties.Date.le(endDate),
                            healthSleepDao.Properties.SleepDataId.eq(sleepDataId)));
        // Only this sleepDataId's records within that day's inclusive window are removed.
        DeleteQuery<healthSleep> deleteQuery = builder.buildDelete();

        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Delete data based on the caller ID and date
     * @param sleepDataId
     * @param year
     * @param month
     * @param day
     */
    public void deleteHealthSleepByDate(long sleepDataId, int year, int month, int day) {

        QueryBuilder<healthSleep> builder = getHealthSleepDao().queryBuilder();

        // ID
        builder.where(builder.and(
                healthSleepDao.Properties.SleepDataId.eq(sleepDataId),
                healthSleepDao.Properties.Year.eq(year),
                healthSleepDao.Properties.Month.eq(month),
                healthSleepDao.Properties.Day.eq(day)));
        DeleteQuery<healthSleep> deleteQuery = builder.buildDelete();

        deleteQuery.executeDeleteWithoutDetachingEntities();
    }


    /**
     * Clear data
     */
    public void clearHealthSleep() {
        // Removes every sleep record for all devices.
        getHealthSleepDao().deleteAll();
    }

    /**
     * Query data based on date
     * @param dId
     * @param date
     * @return
     */
    public healthSleep getHealthSleep(long dId, Date date) {
        // A null date answers null, where getHealthSport answers an empty object.
        if (null == date) {
            return null;
        }

        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<healthSleep> builder = getHealthSleepDao().queryBuilder();

        // Query conditions：DeviceId, Date
        builder.where(
                builder.and(
                        healthSleepDao.Properties.DId.eq(dId),
                        healthSleepDao.Properties.Date.ge(startDate),
                        healthSleepDao.Properties.Date.le(endDate)));
        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * Query all data
     * @param dId
     * @return
     */
    public List<healthSleep> getAllHealthSleep(long dId){
        QueryBuilder<healthSleep> builder = getHealthSleepDao().queryBuilder();

        // Query conditions：DeviceId
        builder.where(
                healthSleepDao.Properties.DId.eq(dId));

        // Newest first.
        builder.orderDesc(healthSleepDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query sleep data by year
     * @param dId
     * @param year
     * @return
     */
    public List<healthSleep> getHealthSleepByYear(long dId, int year){
        QueryBuilder<healthSleep> builder = getHealthSleepDao().queryBuilder();

        // Query conditions DeviceId, Year
        builder.where(
                builder.and(
                        healthSleepDao.Properties.DId.eq(dId),
                        healthSleepDao.Properties.Year.eq(year)));

        return builder.list();
    }

    /**
     * Query sleep data by month
     * @param dId
     * @param year
     * @param month
     * @return
     */
    public List<healthSleep> getHealthSleepByMonth(long dId, int year, int month){
        QueryBuilder<healthSleep> builder = getHealthSleepDao().queryBuilder();

        // Query conditions DeviceId, Year, Month
        builder.where(
                builder.and(
                        healthSleepDao.Properties.DId.eq(dId),
                        healthSleepDao.Properties.Year.eq(year),
                        healthSleepDao.Properties.Month.eq(month)));

        return builder.list();
    }

    /**
     * Query sleep data by week
     * @param dId
     * @param year
     * @param week
     * @return
     */
    public List<healthSleep> getHealthSleepByWeek(long dId, int year, int week){
        QueryBuilder<healthSleep> builder = getHealthSleepDao().queryBuilder();

        // Query conditions DeviceId, Date
        Date startDate = getWeekStartDate(year, week);
        Date endDate = getWeekEndDate(year, week);

        // Inclusive week range on the Date column. No order is set here, unlike getAllHealthSleep.
        builder.where(
                builder.and(
                        healthSleepDao.Properties.DId.eq(dId),
                        healthSleepDao.Properties.Date.ge(startDate),
                        healthSleepDao.Properties.Date.le(endDate)));

        return builder.list();
    }

    /**
     * Query daily sleep data
     * @param dId
     * @param day
     * @return
     */
    public healthSleep getHealthSleepByDay(long dId, int year, int month, int day){
        QueryBuilder<healthSleep> builder = getHealthSleepDao().queryBuilder();

        // Query conditions：DeviceId, Date
        builder.where(
                builder.and(
                        healthSleepDao.Properties.DId.eq(dId),
                        healthSleepDao.Properties.Year.eq(year),
                        healthSleepDao.Properties.Month.eq(month),
                        healthSleepDao.Properties.Day.eq(day)));

        return DbDataCompatibility.getRealData(builder);
    }


    /****************************************healthSleepItem*************************************************************************************/

    /**
     * Get sleep data table operation healthSleepItemDao
     *
     * @return
     */
    private healthSleepItemDao getHealthSleepItemDao() {
        // Depends on daoSession already being set.
        return daoSession.getHealthSleepItemDao();
    }

    /**
     * Add sleep item data
     *
     * @param sleepItem
     */
    public void addHealthSleepItem(healthSleepItem sleepItem) {
        // No null check, unlike the other add methods; the argument is passed straight to insert.
        getHealthSleepItemDao().insert(sleepItem);
    }

    /**
     * Delete data based on the caller ID and date
     * @param sleepDataId
     * @param date
     */
    public void deleteHealthSleepItem(long sleepDataId, Date date) {

        // No null check: date must be non-null. getMonth() is zero-based, hence +1.
        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        QueryBuilder<healthSleepItem> builder = getHealthSleepItemDao().queryBuilder();

        // ID,Date
        builder.where(builder.and(
                        healthSleepItemDao.Properties.Date.ge(startDate),
                        healthSleepItemDao.Properties.Date.le(endDate),
                        healthSleepItemDao.Properties.SleepDataId.eq(sleepDataId)));

        DeleteQuery<healthSleepItem> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Delete data based on the caller ID and date
     * @param year
     * @param month
     * @param day
     */
    public void deleteHealthSleepItem(long sleepDataId, int year, int month, int day) {

        // Same window as the Date overload, built from explicit year, month and day values.
        Date startDate = getDayStartDate(year, month, day);
        Date endDate = getDayEndDate(year, month, day);
        QueryBuilder<healthSleepItem> builder = getHealthSleepItemDao().queryBuilder();

        // ID,Date
        builder.where(builder.and(
                healthSleepItemDao.Properties.Date.ge(startDate),
                healthSleepItemDao.Properties.Date.le(endDate),
                healthSleepItemDao.Properties.SleepDataId.eq(sleepDataId)));

        DeleteQuery<healthSleepItem> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clear data
     */
    public void clearHealthSleepItem() {
        // Removes every sleep item, for all sleepDataId values.
        getHealthSleepItemDao().deleteAll();
    }

    /**
     * Query data based on the caller ID and date
     * @param sleepDataId
     * @param date
     * @return
     */
    @Deprecated
    public List<healthSleepItem> getHealthSleepItem(long sleepDataId, Date date) {
        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<healthSleepItem> builder = getHealthSleepItemDao().queryBuilder();

        // ID Date
        builder.where(builder.and(
                healthSleepItemDao.Properties.SleepDataId.eq(sleepDataId),
                healthSleepItemDao.Properties.Date.ge(startDate),
                healthSleepItemDao.Properties.Date.le(endDate)));

        // Time descending order
        builder.orderDesc(healthSleepItemDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query all data based on the caller ID
     * @param sleepDataId
     * @return
     */
    public List<healthSleepItem> getAllHealthSleepItem(long sleepDataId){
        QueryBuilder<healthSleepItem> builder = getHealthSleepItemDao().queryBuilder();

        // ID
        builder.where(healthSleepItemDao.Properties.SleepDataId.eq(sleepDataId));

        builder.orderDesc(healthSleepItemDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query data based on date
     * @param sleepDataId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<healthSleepItem> getHealthSleepItemByDate(long sleepDataId, Date startDate, Date endDate) {
        QueryBuilder<healthSleepItem> builder = getHealthSleepItemDao().queryBuilder();

        // ID, Date
        builder.where(builder.and(
                healthSleepItemDao.Properties.SleepDataId.eq(sleepDataId),
                healthSleepItemDao.Properties.Date.ge(startDate),
                healthSleepItemDao.Properties.Date.le(endDate)));

        // Time descending order
        builder.orderDesc(healthSleepItemDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query the yearly data of the caller
     * @param sleepDataId
     * @param year
     * @return
     */
    public List<healthSleepItem> getHealthSleepItemByYear(long sleepDataId, int year) {

        return getHealthSleepItemByDate(sleepDataId, getDayStartDate(year, 1, 1),
                getDayEndDate(year, 12, 31));
    }
    /**
     * Query the monthly data of the caller
     * @param sleepDataId
     * @param year
     * @param month
     * @return
     */
    public List<healthSleepItem> getHealthSleepItemByMonth(long sleepDataId, int year, int month) {
        // The last day comes from getMaxDayByYearMonth with month - 1, while the start uses month
        // as given.
        return getHealthSleepItemByDate(sleepDataId, getDayStartDate(year, month, 1),
                getDayEndDate(year, month, getMaxDayByYearMonth(year, month - 1)));
    }

    /**
     * Query data based on the caller ID and year and week
     * @param sleepDataId
     * @param year
     * @param week
     * @return
     */
    public List<healthSleepItem> getHealthSleepItemByWeek(long sleepDataId, int year, int week) {
        return getHealthSleepItemByDate(sleepDataId, getWeekStartDate(year, week),
                getWeekEndDate(year, week));
    }

    /**
     * Query daily data based on the caller ID
     * @param sleepDataId
     * @param day
     * @return
     */
    public List<healthSleepItem> getHealthSleepItemByDay(long sleepDataId, int year, int month, int day) {
        return getHealthSleepItemByDate(sleepDataId, getDayStartDate(year, month, day),
                getDayEndDate(year, month, day));
    }


    /********************************************healthHeartRate**********************************************************************************/

    /**
     * Obtain heart rate data table operation healthHeartRateDao
     *
     * @return
     */
    private HealthHeartRateDao getHealthHeartRateDao() {
        // Depends on daoSession already being set.
        return daoSession.getHealthHeartRateDao();
    }

    /**
     * Add heart rate data
     *
     * @param rate
     */
    public void addHealthRate(HealthHeartRate rate) {
        if (null == rate) {
            return;
        }
        // A null record is ignored.
        getHealthHeartRateDao().insert(rate);
    }

    /**
     * Delete based on the device number and day of the date
     * @param dId
     * @param year
     * @param month
     * @param day
     */
    public void deleteHeartRateByDate(long dId, int year, int month, int day) {
        QueryBuilder<HealthHeartRate> builder = getHealthHeartRateDao().queryBuilder();

        // ID,Date
        builder.where(builder.and(
                HealthHeartRateDao.Properties.Year.eq(year),
                HealthHeartRateDao.Properties.Month.eq(month),
                HealthHeartRateDao.Properties.Day.eq(day),
                HealthHeartRateDao.Properties.DId.eq(dId)
                ));

        DeleteQuery<HealthHeartRate> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }


    /**
     * Removes this rateDataId's heart-rate records inside one day's inclusive window; date must be
     * non-null.
     */
    @Deprecated
    public void deleteHealthHeart(long rateDataId, Date date) {

        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<HealthHeartRate> builder = getHealthHeartRateDao().queryBuilder();

        // ID,Date
        builder.where(
                builder.and(
                        HealthHeartRateDao.Properties.Date.ge(startDate),
                        HealthHeartRateDao.Properties.Date.le(endDate),
                        HealthHeartRateDao.Properties.RateDataId.eq(rateDataId)
                           )
                );
        DeleteQuery<HealthHeartRate> deleteQuery = builder.buildDelete();

        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clear data
     */
    public void clearHealthHeart() {
        // Removes heart-rate records for all devices.
        getHealthHeartRateDao().deleteAll();
    }

    /**
     * Query based on date
     * @param rateDataId
     * @param date
     * @return
     */
    @Deprecated
    public HealthHeartRate getHeartRate(long rateDataId, Date date){

        // date must be non-null; getMonth() is zero-based, hence +1.
        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<HealthHeartRate> builder = getHealthHeartRateDao().queryBuilder();

        // ID, Date
        builder.where(
                builder.and(
                        HealthHeartRateDao.Properties.Date.ge(startDate),
                        HealthHeartRateDao.Properties.Date.le(endDate),
                        HealthHeartRateDao.Properties.RateDataId.eq(rateDataId)
                          )
                 );
        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * Looks up by device number, dId, where getHeartRate looks up by rateDataId; both use the same
     * one-day window.
     */
    @Deprecated
    public HealthHeartRate getHealthRate(long dId, Date date) {

        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        // The and() condition comes from a second QueryBuilder. It is only used to build the
        // combined condition, which is then applied to the first builder.
        return
                DbDataCompatibility.getRealData(
                        getHealthHeartRateDao().queryBuilder()
                        .where(
                                getHealthHeartRateDao().queryBuilder().and(
                                HealthHeartRateDao.Properties.Date.ge(startDate),
                                HealthHeartRateDao.Properties.Date.le(endDate),
                                HealthHeartRateDao.Properties.DId.eq(dId)
                              )
                          )
                );
    }

    /**
     * Query all data based on rateDataId
     * @param rateDataId
     * @return
     */
    public List<HealthHeartRate> getAllHealthHeartRate(long rateDataId){
        QueryBuilder<HealthHeartRate> builder = getHealthHeartRateDao().queryBuilder();

        // ID
        builder.where(HealthHeartRateDao.Properties.RateDataId.eq(rateDataId));

        // Date
        builder.orderDesc(HealthHeartRateDao.Properties.Date);
        return builder.list();

    }


    /**
     * Query yearly data based on device number
     * @param dId
     * @param year
     * @return
     */
    public List<HealthHeartRate> getHealthHeartRateByYear(long dId, int year){
        QueryBuilder<HealthHeartRate> builder = getHealthHeartRateDao().queryBuilder();

        // Query conditions：DeviceId, Year
        builder.where(
                builder.and(
                        HealthHeartRateDao.Properties.DId.eq(dId),
                        HealthHeartRateDao.Properties.Year.eq(year)));
        // Time ascending order
        builder.orderAsc(HealthHeartRateDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query monthly data based on device number
     * @param dId
     * @param year
     * @param month
     * @return
     */
    public List<HealthHeartRate> getHealthHeartRateByMonth(long dId, int year, int month){
        QueryBuilder<HealthHeartRate> builder = getHealthHeartRateDao().queryBuilder();

        // Query conditions：DeviceId, Year, Month
        builder.where(
                builder.and(
                        HealthHeartRateDao.Properties.DId.eq(dId),
                        HealthHeartRateDao.Properties.Year.eq(year),
                        HealthHeartRateDao.Properties.Month.eq(month)));
        // Time ascending order
        builder.orderAsc(HealthHeartRateDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query weekly data based on device number
     * @param dId
     * @param year
     * @param week
     * @return
     */
    public List<HealthHeartRate> getHealthHeartRateByWeek(long dId, int year, int week){
        // Goes through the range query, so weekly results come newest first while the year and
        // month queries come oldest first.
        return getHealthHeartRateByDate(
                dId,
                getWeekStartDate(year, week),
                getWeekEndDate(year, week)
        );
    }

    /**
     * Query data based on date range and device number
     * @param dId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<HealthHeartRate> getHealthHeartRateByDate(long dId, Date startDate, Date endDate) {
        QueryBuilder<HealthHeartRate> builder = getHealthHeartRateDao().queryBuilder();

        // ID, Date
        builder.where(
                builder.and(
                        HealthHeartRateDao.Properties.DId.eq(dId),
                        HealthHeartRateDao.Properties.Date.ge(startDate),
                        HealthHeartRateDao.Properties.Date.le(endDate)));
        // Inclusive bounds; newest first.
        builder.orderDesc(HealthHeartRateDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query daily data based on year, month, day and device number
     * @param dId
     * @param year
     * @param month
     * @param day
     * @return
     */
    public HealthHeartRate getHealthHeartRateByDay(long dId, int year, int month, int day) {
        QueryBuilder<HealthHeartRate> builder = getHealthHeartRateDao().queryBuilder();

        // ID Date
        builder.where(
                builder.and(
                        HealthHeartRateDao.Properties.DId.eq(dId),
                        HealthHeartRateDao.Properties.Year.eq(year),
                        HealthHeartRateDao.Properties.Month.eq(month),
                        HealthHeartRateDao.Properties.Day.eq(day)
                ));
        // Time ascending order
        builder.orderAsc(HealthHeartRateDao.Properties.Date);
        return DbDataCompatibility.getRealData(builder);
    }

    /******************************************healthHeartRateItem*******************************************************************************/

    /**
     * whether Use 24-hour display
     *
     * @return
     */
    private boolean isIsShowNormalTimeFormat() {
        // Reads the time-format flag from ProtocolUtils each call; nothing is cached here.
        return ProtocolUtils.getInstance().isIsShowNormalTimeFormat();
    }

    /**
     * get Heart Rate Item DataBase API
     *
     * @return
     */
    private HealthHeartRateItemDao getHealthHeartRateItemDao() {
        // Depends on daoSession already being set.
        return daoSession.getHealthHeartRateItemDao();
    }

    /**
     * Add heart rate item
     *
     * @param rateItem
     */
    public void addHealthRateItem(HealthHeartRateItem rateItem) {
        // A null item is ignored.
        if (null == rateItem) {
            return;
        }
        getHealthHeartRateItemDao().insert(rateItem);
    }


    /**
     * No rateDataId condition: this removes the items of every rateDataId that fall on that day.
     * date must be non-null.
     */
    @Deprecated
    public void deleteHealthRateItem(Date date) {

        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<HealthHeartRateItem> builder = getHealthHeartRateItemDao().queryBuilder();


        // Date
        builder.where(
                builder.and(
                        HealthHeartRateItemDao.Properties.Date.ge(startDate),
                        HealthHeartRateItemDao.Properties.Date.le(endDate)
                           )
                );

        DeleteQuery<HealthHeartRateItem> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Delete based on the device number and year, month and day of the date
     * @param rateDataId
     * @param year
     * @param month
     * @param day
     */
    public void deleteHeartRateItemByDate(long rateDataId, int year, int month, int day) {

        QueryBuilder<HealthHeartRateItem> builder = getHealthHeartRateItemDao().queryBuilder();
        Date startDate = getDayStartDate(year, month, day);
        Date endDate = getDayEndDate(year, month, day);
        // Date
        builder.where(
                builder.and(
                        HealthHeartRateItemDao.Properties.RateDataId.eq(rateDataId),
                        HealthHeartRateItemDao.Properties.Date.ge(startDate),
                        HealthHeartRateItemDao.Properties.Date.le(endDate)
                )
        );

        DeleteQuery<HealthHeartRateItem> deleteQuery = builder.buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }



    /**
     * Clear heart rate item
     */
    public void clearHealthRateItem() {
        // Removes every heart-rate item, for all rateDataId values.
        getHealthHeartRateItemDao().deleteAll();
    }

    /**
     * Query the heart rate item
     * @param date
     * @return
     */
    @Deprecated
    public List<HealthHeartRateItem> getHealthRateItem(long rateDataId, Date date){

        Date startDate = getDayStartDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        Date endDate = getDayEndDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        QueryBuilder<HealthHeartRateItem> builder = getHealthHeartRateItemDao().queryBuilder();

        // ID, Date
        builder.where(
                builder.and(
                        HealthHeartRateItemDao.Properties.RateDataId.eq(rateDataId),
                        HealthHeartRateItemDao.Properties.Date.ge(startDate),
                        HealthHeartRateItemDao.Properties.Date.le(endDate)
                           )
                 );
        // Time ascending order
        builder.orderAsc(HealthHeartRateItemDao.Properties.Date);
        return builder.list();
    }


    /**
     * Query all heart rate Items based on rateDataId
     * @param rateDataId
     * @return
     */
    public List<HealthHeartRateItem> getAllHealthHeartRateItem(long rateDataId){
        QueryBuilder<HealthHeartRateItem> builder = getHealthHeartRateItemDao().queryBuilder();

        // Query conditions：rateDataId
        builder.where(HealthHeartRateItemDao.Properties.RateDataId.eq(rateDataId));
        // Time descending order
        builder.orderDesc(HealthHeartRateItemDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query the heart rate of the year based on the rateDataId
     * @param rateDataId
     * @param year
     * @return
     */
    public List<HealthHeartRateItem> getHealthHeartRateItemByYear(long rateDataId, int year) {

        return getHealthHeartRateItemByDate(rateDataId, getDayStartDate(year, 1, 1),
                getDayEndDate(year, 12, 31));
    }

    /**
     * Query the monthly heart rate based on the rateDataId
     * @param rateDataId
     * @param year
     * @param month
     * @return
     */
    public List<HealthHeartRateItem> getHealthHeartRateItemByMonth(long rateDataId, int year, int month){
        // The last day comes from getMaxDayByYearMonth with month - 1, while the start uses month
        // as given.
        return getHealthHeartRateItemByDate(rateDataId, getDayStartDate(year, month, 1),
                getDayEndDate(year, month, getMaxDayByYearMonth(year, month - 1)));
    }

    /**
     * Query weekly heart rate based on the rateDataId
     * @param rateDataId
     * @param year
     * @param week
     * @return
     */
    public List<HealthHeartRateItem> getHealthHeartRateItemByWeek(long rateDataId, int year, int week){
        return getHealthHeartRateItemByDate(rateDataId, getWeekStartDate(year, week),
                getWeekEndDate(year, week));
    }

    /**
     * Query the heart rate by date based on the rateDataId
     * @param rateDataId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<HealthHeartRateItem> getHealthHeartRateItemByDate(long rateDataId, Date startDate, Date endDate){
        QueryBuilder<HealthHeartRateItem> builder = getHealthHeartRateItemDao().queryBuilder();

        // ID, Date
        builder.where(
                builder.and(
                        HealthHeartRateItemDao.Properties.RateDataId.eq(rateDataId),
                        HealthHeartRateItemDao.Properties.Date.ge(startDate),
                        HealthHeartRateItemDao.Properties.Date.le(endDate))
                 );
        // Newest first; the year, month, week and day wrappers inherit this order.
        builder.orderDesc(HealthHeartRateItemDao.Properties.Date);
        return builder.list();
    }

    /**
     * Query the heart rate of a single day based on the rateDataId
     * @param rateDataId
     * @param year
     * @param month
     * @param day
     * @return
     */
    public List<HealthHeartRateItem> getHealthHeartRateItemByDay(long rateDataId, int year, int month, int day){

        // Start and end of the same day give an inclusive single-day window.
        return getHealthHeartRateItemByDate(rateDataId, getDayStartDate(year, month, day),
                getDayEndDate(year, month, day));
    }

    /***********************************************healthBloodPressed***********************************************************************************/

    /**
     * Blood pressure storage is not implemented; does nothing.
     *
     * @param bloodPressed
     */
    public void addHealthBloodPressed(HealthBloodPressed bloodPressed) {
    }

    /**
     * Not implemented; does nothing.
     *
     * @param dId
     * @param date
     */
    public void deleteHealthBloodPressedByDate(long dId, Date date) {
    }


    /**
     * Not implemented; does nothing.
     *
     * @param dId
     * @param startDate
     * @param endDate
     */
    public void deleteHealthBloodPressedByDate(long dId, Date startDate, Date endDate) {
    }

    /**
     * Not implemented; does nothing.
     */
    public void deleteAllHealthBloodPressed() {
    }

    /**
     * Not implemented; always returns null.
     *
     * @return
     */
    public List<HealthBloodPressed> getAllHealthBloodPressed() {
        return null;
    }

    /**
     * Not implemented; always returns null.
     * @param date
     * @return
     */
    public HealthBloodPressed getHealthBloodPressedByDate(Date date) {
        return null;
    }

    /**
     * Not implemented; always returns null.
     * @param startDate
     * @param endDate
     * @return
     */
    public List<HealthBloodPressed> getHealthBloodPressedByDate(Date startDate, Date endDate) {
        return null;
    }

    /************************************************healthBloodPressedItem *****************************************************************************/

    /**
     * Not implemented; does nothing.
     *
     * @param bpressedItem
     */
    public void addHealthBloodPressedItem(HealthBloodPressedItem bpressedItem) {
    }


    /**
     * Not implemented; does nothing.
     *
     * @param date
     */
    public void deleteHealthBloodPressedItemByDate(Date date) {
    }

    /**
     * Not implemented; does nothing.
     *
     * @param startDate
     * @param endDate
     */
    public void deleteHealthBloodPressedItemByDate(Date startDate, Date endDate) {
    }


    /**
     * Not implemented; does nothing.
     */
    public void deleteAllHealthBloodPressedItem() {
    }

    /**
     * Not implemented; always returns null.
     *
     * @return
     */
    public List<HealthBloodPressedItem> getAllHealthBloodPressedItem() {
        return null;
    }


    /**
     * Not implemented; always returns null.
     *
     * @param date
     * @return
     */
    public HealthBloodPressedItem getHealthBloodPressedItemByDate(Date date) {
        return null;
    }

    /**
     * Not implemented; always returns null.
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public List<HealthBloodPressedItem> getHealthBloodPressedItemByDate(Date startDate, Date endDate) {
        return null;
    }

}
