/*
 * Holds one greenDAO session over a single SQLiteDatabase, owning one DAO for each of 31 entity
 * types. The constructor looks up each DAO class's config in the supplied map, clones it, gives
 * the clone an identity scope of the requested type, builds the DAO over that clone, and registers
 * the DAO under its entity class so the base session can route entity-typed calls to it. clear()
 * empties every config's identity scope, and the getters hand out the DAO instances built once in
 * the constructor. Every config must be scoped before the DAOs are built, and the map must hold an
 * entry for each DAO class used.
 */
package com.solmeza.multi.nativedatabase;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Instances hold only the configs and DAOs set in the constructor, and every field is final, so a
 * session cannot be rewired after creation.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each the clone made in the constructor with its identity scope already
     * set; they are kept as fields so clear() can reach each scope after construction.
     */
    private final DaoConfig alarmNotifyDaoConfig;
    private final DaoConfig longSitDaoConfig;
    private final DaoConfig userinfosDaoConfig;
    private final DaoConfig basicInfosDaoConfig;
    private final DaoConfig userDeivceDaoConfig;
    private final DaoConfig antilostInfosDaoConfig;
    private final DaoConfig unitsDaoConfig;
    private final DaoConfig realTimeHealthDataDaoConfig;
    private final DaoConfig upHandGestrueDaoConfig;
    private final DaoConfig healthSportDaoConfig;
    private final DaoConfig healthSportItemDaoConfig;
    private final DaoConfig healthSleepDaoConfig;
    private final DaoConfig healthSleepItemDaoConfig;
    private final DaoConfig healthHeartRateDaoConfig;
    private final DaoConfig healthHeartRateItemDaoConfig;
    private final DaoConfig findPhoneOnOffDaoConfig;
    private final DaoConfig functionInfosDaoConfig;
    private final DaoConfig noticeOnOffDaoConfig;
    private final DaoConfig displayModeDaoConfig;
    private final DaoConfig doNotDisturbDaoConfig;
    private final DaoConfig musicOnoffDaoConfig;
    private final DaoConfig heartRateIntervalDaoConfig;
    private final DaoConfig heartRateModeDaoConfig;
    private final DaoConfig handParamDaoConfig;
    private final DaoConfig activityDataDaoConfig;
    private final DaoConfig healthBloodPressedDaoConfig;
    private final DaoConfig healthBloodPressedItemDaoConfig;
    private final DaoConfig healthBloodPressedItemAvgDaoConfig;
    private final DaoConfig fitnessDataDaoConfig;
    private final DaoConfig healthGpsDaoConfig;
    private final DaoConfig healthGpsItemDaoConfig;

    /**
     * Each DAO is created once in the constructor over the matching config above and this session,
     * and is final, so every getter call returns the same instance and all callers share its
     * identity scope.
     */
    private final AlarmNotifyDao alarmNotifyDao;
    private final LongSitDao longSitDao;
    private final UserinfosDao userinfosDao;
    private final BasicInfosDao basicInfosDao;
    private final UserDeivceDao userDeivceDao;
    private final AntilostInfosDao antilostInfosDao;
    private final UnitsDao unitsDao;
    private final RealTimeHealthDataDao realTimeHealthDataDao;
    private final UpHandGestrueDao upHandGestrueDao;
    private final HealthSportDao healthSportDao;
    private final HealthSportItemDao healthSportItemDao;
    private final healthSleepDao healthSleepDao;
    private final healthSleepItemDao healthSleepItemDao;
    private final HealthHeartRateDao healthHeartRateDao;
    private final HealthHeartRateItemDao healthHeartRateItemDao;
    private final FindPhoneOnOffDao findPhoneOnOffDao;
    private final FunctionInfosDao functionInfosDao;
    private final NoticeOnOffDao noticeOnOffDao;
    private final DisplayModeDao displayModeDao;
    private final DoNotDisturbDao doNotDisturbDao;
    private final MusicOnoffDao musicOnoffDao;
    private final HeartRateIntervalDao heartRateIntervalDao;
    private final HeartRateModeDao heartRateModeDao;
    private final HandParamDao handParamDao;
    private final ActivityDataDao activityDataDao;
    private final HealthBloodPressedDao healthBloodPressedDao;
    private final HealthBloodPressedItemDao healthBloodPressedItemDao;
    private final HealthBloodPressedItemAvgDao healthBloodPressedItemAvgDao;
    private final FitnessDataDao fitnessDataDao;
    private final HealthGpsDao healthGpsDao;
    private final HealthGpsItemDao healthGpsItemDao;

    /**
     * The type argument is applied to every cloned config, so all 31 DAOs in one session use the
     * same kind of identity scope. daoConfigMap is read with get() for each DAO class; a missing
     * key yields null and the following clone() call throws NullPointerException, aborting
     * construction.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database in the base session before any DAO is built against it.
        super(db);

        // initIdentityScope below is called on the value clone() returns, not on the entry held in
        // daoConfigMap, so the map's own config is not the one given a scope and the map can feed
        // further sessions.
        alarmNotifyDaoConfig = daoConfigMap.get(AlarmNotifyDao.class).clone();
        // Must run before the DAO for this config is constructed further down; with a caching
        // scope type, loading the same AlarmNotify key twice through this session can return the
        // same object.
        alarmNotifyDaoConfig.initIdentityScope(type);

        // Every block from here to the HealthGpsItem one repeats the same two steps; the class
        // passed to get() must be the same DAO class that is later constructed from the resulting
        // config.
        longSitDaoConfig = daoConfigMap.get(LongSitDao.class).clone();
        longSitDaoConfig.initIdentityScope(type);

        userinfosDaoConfig = daoConfigMap.get(UserinfosDao.class).clone();
        userinfosDaoConfig.initIdentityScope(type);

        basicInfosDaoConfig = daoConfigMap.get(BasicInfosDao.class).clone();
        basicInfosDaoConfig.initIdentityScope(type);

        userDeivceDaoConfig = daoConfigMap.get(UserDeivceDao.class).clone();
        userDeivceDaoConfig.initIdentityScope(type);

        antilostInfosDaoConfig = daoConfigMap.get(AntilostInfosDao.class).clone();
        antilostInfosDaoConfig.initIdentityScope(type);

        unitsDaoConfig = daoConfigMap.get(UnitsDao.class).clone();
        unitsDaoConfig.initIdentityScope(type);

        realTimeHealthDataDaoConfig = daoConfigMap.get(RealTimeHealthDataDao.class).clone();
        realTimeHealthDataDaoConfig.initIdentityScope(type);

        upHandGestrueDaoConfig = daoConfigMap.get(UpHandGestrueDao.class).clone();
        upHandGestrueDaoConfig.initIdentityScope(type);

        healthSportDaoConfig = daoConfigMap.get(HealthSportDao.class).clone();
        healthSportDaoConfig.initIdentityScope(type);

        healthSportItemDaoConfig = daoConfigMap.get(HealthSportItemDao.class).clone();
        healthSportItemDaoConfig.initIdentityScope(type);

        // The key is the lowercase healthSleepDao class, which must match the type constructed
        // from this config below.
        healthSleepDaoConfig = daoConfigMap.get(healthSleepDao.class).clone();
        healthSleepDaoConfig.initIdentityScope(type);

        healthSleepItemDaoConfig = daoConfigMap.get(healthSleepItemDao.class).clone();
        healthSleepItemDaoConfig.initIdentityScope(type);

        healthHeartRateDaoConfig = daoConfigMap.get(HealthHeartRateDao.class).clone();
        healthHeartRateDaoConfig.initIdentityScope(type);

        healthHeartRateItemDaoConfig = daoConfigMap.get(HealthHeartRateItemDao.class).clone();
        healthHeartRateItemDaoConfig.initIdentityScope(type);

        findPhoneOnOffDaoConfig = daoConfigMap.get(FindPhoneOnOffDao.class).clone();
        findPhoneOnOffDaoConfig.initIdentityScope(type);

        functionInfosDaoConfig = daoConfigMap.get(FunctionInfosDao.class).clone();
        functionInfosDaoConfig.initIdentityScope(type);

        noticeOnOffDaoConfig = daoConfigMap.get(NoticeOnOffDao.class).clone();
        noticeOnOffDaoConfig.initIdentityScope(type);

        displayModeDaoConfig = daoConfigMap.get(DisplayModeDao.class).clone();
        displayModeDaoConfig.initIdentityScope(type);

        doNotDisturbDaoConfig = daoConfigMap.get(DoNotDisturbDao.class).clone();
        doNotDisturbDaoConfig.initIdentityScope(type);

        musicOnoffDaoConfig = daoConfigMap.get(MusicOnoffDao.class).clone();
        musicOnoffDaoConfig.initIdentityScope(type);

        heartRateIntervalDaoConfig = daoConfigMap.get(HeartRateIntervalDao.class).clone();
        heartRateIntervalDaoConfig.initIdentityScope(type);

        heartRateModeDaoConfig = daoConfigMap.get(HeartRateModeDao.class).clone();
        heartRateModeDaoConfig.initIdentityScope(type);

        handParamDaoConfig = daoConfigMap.get(HandParamDao.class).clone();
        handParamDaoConfig.initIdentityScope(type);

        activityDataDaoConfig = daoConfigMap.get(ActivityDataDao.class).clone();
        activityDataDaoConfig.initIdentityScope(type);

        healthBloodPressedDaoConfig = daoConfigMap.get(HealthBloodPressedDao.class).clone();
        healthBloodPressedDaoConfig.initIdentityScope(type);

        healthBloodPressedItemDaoConfig = daoConfigMap.get(HealthBloodPressedItemDao.class).clone();
        healthBloodPressedItemDaoConfig.initIdentityScope(type);

        healthBloodPressedItemAvgDaoConfig = daoConfigMap.get(HealthBloodPressedItemAvgDao.class).clone();
        healthBloodPressedItemAvgDaoConfig.initIdentityScope(type);

        fitnessDataDaoConfig = daoConfigMap.get(FitnessDataDao.class).clone();
        fitnessDataDaoConfig.initIdentityScope(type);

        healthGpsDaoConfig = daoConfigMap.get(HealthGpsDao.class).clone();
        healthGpsDaoConfig.initIdentityScope(type);

        healthGpsItemDaoConfig = daoConfigMap.get(HealthGpsItemDao.class).clone();
        healthGpsItemDaoConfig.initIdentityScope(type);

        // Runs only after all 31 configs are scoped; each DAO receives its config and this
        // session, linking it back to the session that owns it.
        alarmNotifyDao = new AlarmNotifyDao(alarmNotifyDaoConfig, this);
        longSitDao = new LongSitDao(longSitDaoConfig, this);
        userinfosDao = new UserinfosDao(userinfosDaoConfig, this);
        basicInfosDao = new BasicInfosDao(basicInfosDaoConfig, this);
        userDeivceDao = new UserDeivceDao(userDeivceDaoConfig, this);
        antilostInfosDao = new AntilostInfosDao(antilostInfosDaoConfig, this);
        unitsDao = new UnitsDao(unitsDaoConfig, this);
        realTimeHealthDataDao = new RealTimeHealthDataDao(realTimeHealthDataDaoConfig, this);
        upHandGestrueDao = new UpHandGestrueDao(upHandGestrueDaoConfig, this);
        healthSportDao = new HealthSportDao(healthSportDaoConfig, this);
        healthSportItemDao = new HealthSportItemDao(healthSportItemDaoConfig, this);
        healthSleepDao = new healthSleepDao(healthSleepDaoConfig, this);
        healthSleepItemDao = new healthSleepItemDao(healthSleepItemDaoConfig, this);
        healthHeartRateDao = new HealthHeartRateDao(healthHeartRateDaoConfig, this);
        healthHeartRateItemDao = new HealthHeartRateItemDao(healthHeartRateItemDaoConfig, this);
        findPhoneOnOffDao = new FindPhoneOnOffDao(findPhoneOnOffDaoConfig, this);
        functionInfosDao = new FunctionInfosDao(functionInfosDaoConfig, this);
        noticeOnOffDao = new NoticeOnOffDao(noticeOnOffDaoConfig, this);
        displayModeDao = new DisplayModeDao(displayModeDaoConfig, this);
        doNotDisturbDao = new DoNotDisturbDao(doNotDisturbDaoConfig, this);
        musicOnoffDao = new MusicOnoffDao(musicOnoffDaoConfig, this);
        heartRateIntervalDao = new HeartRateIntervalDao(heartRateIntervalDaoConfig, this);
        heartRateModeDao = new HeartRateModeDao(heartRateModeDaoConfig, this);
        handParamDao = new HandParamDao(handParamDaoConfig, this);
        activityDataDao = new ActivityDataDao(activityDataDaoConfig, this);
        healthBloodPressedDao = new HealthBloodPressedDao(healthBloodPressedDaoConfig, this);
        healthBloodPressedItemDao = new HealthBloodPressedItemDao(healthBloodPressedItemDaoConfig, this);
        healthBloodPressedItemAvgDao = new HealthBloodPressedItemAvgDao(healthBloodPressedItemAvgDaoConfig, this);
        fitnessDataDao = new FitnessDataDao(fitnessDataDaoConfig, this);
        healthGpsDao = new HealthGpsDao(healthGpsDaoConfig, this);
        healthGpsItemDao = new HealthGpsItemDao(healthGpsItemDaoConfig, this);

        // Maps each entity class to its DAO in the base session, so calls that take only an
        // entity, such as inserting an AlarmNotify object through the session, are dispatched to
        // alarmNotifyDao. An entity class not registered here has no DAO for those session-level
        // calls to use.
        registerDao(AlarmNotify.class, alarmNotifyDao);
        registerDao(LongSit.class, longSitDao);
        registerDao(Userinfos.class, userinfosDao);
        registerDao(BasicInfos.class, basicInfosDao);
        registerDao(UserDeivce.class, userDeivceDao);
        registerDao(AntilostInfos.class, antilostInfosDao);
        registerDao(Units.class, unitsDao);
        registerDao(RealTimeHealthData.class, realTimeHealthDataDao);
        registerDao(UpHandGestrue.class, upHandGestrueDao);
        registerDao(HealthSport.class, healthSportDao);
        registerDao(HealthSportItem.class, healthSportItemDao);
        registerDao(healthSleep.class, healthSleepDao);
        registerDao(healthSleepItem.class, healthSleepItemDao);
        registerDao(HealthHeartRate.class, healthHeartRateDao);
        registerDao(HealthHeartRateItem.class, healthHeartRateItemDao);
        registerDao(FindPhoneOnOff.class, findPhoneOnOffDao);
        registerDao(FunctionInfos.class, functionInfosDao);
        registerDao(NoticeOnOff.class, noticeOnOffDao);
        registerDao(DisplayMode.class, displayModeDao);
        registerDao(DoNotDisturb.class, doNotDisturbDao);
        registerDao(MusicOnoff.class, musicOnoffDao);
        registerDao(HeartRateInterval.class, heartRateIntervalDao);
        registerDao(HeartRateMode.class, heartRateModeDao);
        registerDao(HandParam.class, handParamDao);
        registerDao(ActivityData.class, activityDataDao);
        registerDao(FitnessData.class, fitnessDataDao);
        registerDao(HealthBloodPressed.class, healthBloodPressedDao);
        registerDao(HealthBloodPressedItem.class, healthBloodPressedItemDao);
        registerDao(HealthBloodPressedItemAvg.class, healthBloodPressedItemAvgDao);
        registerDao(HealthGps.class, healthGpsDao);
        registerDao(HealthGpsItem.class, healthGpsItemDao);
    }

    /**
     * Empties the identity scope of all 31 configs, so later loads through any DAO of this session
     * read rows from the database instead of returning cached objects; objects already held by
     * callers keep their values and the database itself is untouched.
     */
    public void clear() {
        alarmNotifyDaoConfig.getIdentityScope().clear();
        longSitDaoConfig.getIdentityScope().clear();
        userinfosDaoConfig.getIdentityScope().clear();
        basicInfosDaoConfig.getIdentityScope().clear();
        userDeivceDaoConfig.getIdentityScope().clear();
        antilostInfosDaoConfig.getIdentityScope().clear();
        unitsDaoConfig.getIdentityScope().clear();
        realTimeHealthDataDaoConfig.getIdentityScope().clear();
        upHandGestrueDaoConfig.getIdentityScope().clear();
        healthSportDaoConfig.getIdentityScope().clear();
        healthSportItemDaoConfig.getIdentityScope().clear();
        healthSleepDaoConfig.getIdentityScope().clear();
        healthSleepItemDaoConfig.getIdentityScope().clear();
        healthHeartRateDaoConfig.getIdentityScope().clear();
        healthHeartRateItemDaoConfig.getIdentityScope().clear();
        findPhoneOnOffDaoConfig.getIdentityScope().clear();
        functionInfosDaoConfig.getIdentityScope().clear();
        noticeOnOffDaoConfig.getIdentityScope().clear();
        displayModeDaoConfig.getIdentityScope().clear();
        doNotDisturbDaoConfig.getIdentityScope().clear();
        musicOnoffDaoConfig.getIdentityScope().clear();
        heartRateIntervalDaoConfig.getIdentityScope().clear();
        heartRateModeDaoConfig.getIdentityScope().clear();
        handParamDaoConfig.getIdentityScope().clear();
        activityDataDaoConfig.getIdentityScope().clear();
        healthBloodPressedDaoConfig.getIdentityScope().clear();
        healthBloodPressedItemDaoConfig.getIdentityScope().clear();
        healthBloodPressedItemAvgDaoConfig.getIdentityScope().clear();
        fitnessDataDaoConfig.getIdentityScope().clear();
        healthGpsDaoConfig.getIdentityScope().clear();
        healthGpsItemDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the single DAO built in the constructor, never a new one, so entities loaded through
     * it share this session's identity scope for that type.
     */
    public AlarmNotifyDao getAlarmNotifyDao() {
        return alarmNotifyDao;
    }

    public LongSitDao getLongSitDao() {
        return longSitDao;
    }

    public UserinfosDao getUserinfosDao() {
        return userinfosDao;
    }

    public BasicInfosDao getBasicInfosDao() {
        return basicInfosDao;
    }

    public UserDeivceDao getUserDeivceDao() {
        return userDeivceDao;
    }

    public AntilostInfosDao getAntilostInfosDao() {
        return antilostInfosDao;
    }

    public UnitsDao getUnitsDao() {
        return unitsDao;
    }

    public RealTimeHealthDataDao getRealTimeHealthDataDao() {
        return realTimeHealthDataDao;
    }

    public UpHandGestrueDao getUpHandGestrueDao() {
        return upHandGestrueDao;
    }

    public HealthSportDao getHealthSportDao() {
        return healthSportDao;
    }

    public HealthSportItemDao getHealthSportItemDao() {
        return healthSportItemDao;
    }

    public healthSleepDao getHealthSleepDao() {
        return healthSleepDao;
    }

    public healthSleepItemDao getHealthSleepItemDao() {
        return healthSleepItemDao;
    }

    public HealthHeartRateDao getHealthHeartRateDao() {
        return healthHeartRateDao;
    }

    public HealthHeartRateItemDao getHealthHeartRateItemDao() {
        return healthHeartRateItemDao;
    }

    public FindPhoneOnOffDao getFindPhoneOnOffDao() {
        return findPhoneOnOffDao;
    }

    public FunctionInfosDao getFunctionInfosDao() {
        return functionInfosDao;
    }

    public NoticeOnOffDao getNoticeOnOffDao() {
        return noticeOnOffDao;
    }

    public DisplayModeDao getDisplayModeDao() {
        return displayModeDao;
    }

    public DoNotDisturbDao getDoNotDisturbDao() {
        return doNotDisturbDao;
    }

    public MusicOnoffDao getMusicOnoffDao() {
        return musicOnoffDao;
    }

    public HeartRateIntervalDao getHeartRateIntervalDao() {
        return heartRateIntervalDao;
    }

    public HeartRateModeDao getHeartRateModeDao() {
        return heartRateModeDao;
    }

    public HandParamDao getHandParamDao() {
        return handParamDao;
    }

    public ActivityDataDao getActivityDataDao() {
        return activityDataDao;
    }

    public HealthBloodPressedDao getHealthBloodPressedDao() {
        return healthBloodPressedDao;
    }

    public HealthBloodPressedItemDao getHealthBloodPressedItemDao() {
        return healthBloodPressedItemDao;
    }

    public HealthBloodPressedItemAvgDao getHealthBloodPressedItemAvgDao() {
        return healthBloodPressedItemAvgDao;
    }

    public FitnessDataDao getFitnessDataDao() {
        return fitnessDataDao;
    }

    public HealthGpsDao getHealthGpsDao() {
        return healthGpsDao;
    }

    /**
     * Last of the 31 getters; adding an entity type means adding a config field, a DAO field, the
     * clone and scope setup, construction, registration, a clear() line and a getter like this
     * one.
     */
    public HealthGpsItemDao getHealthGpsItemDao() {
        return healthGpsItemDao;
    }
}
