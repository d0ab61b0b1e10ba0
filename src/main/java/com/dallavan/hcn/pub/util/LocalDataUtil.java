/*
 * Stores the app's local data in one private SharedPreferences file, as JSON written by fastjson.
 * Token and object setters write straight away. The setters for login user, user info, properties
 * and cards also update the matching static field on AppApplication. The history lists (search
 * words by type, visited hospitals by service code, departments) are read, changed so the newest
 * entry is first with no duplicates, cut to MAX_HISTORY entries and saved again.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.model.ModuleVo;
import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.model.my.PropertiesVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的数据：登录令牌、登录用户、个人信息、用户属性、卡、各位置的 banner。
 * 写入个人信息、属性、卡时同时更新 AppApplication 中的对应对象。
 */
public class LocalDataUtil {
    private static final String SP_NAME = "local_data";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_LOGIN_USER = "login_user";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_PROPERTIES = "properties";
    private static final String KEY_CARDS = "cards";
    private static final String KEY_MODULES = "modules";
    /**
     * Prefixes: the banner position, search type or service code is appended to form the key.
     * Example: banner position 0102 is stored under "banner_0102".
     */
    private static final String KEY_BANNER = "banner_";
    private static final String KEY_SEARCH = "search_keys_";
    private static final String KEY_VISIT_HOS = "visit_hos_";
    private static final String KEY_DEPTS = "history_depts";
    /** 保存的搜索词、去过的医院最多几条 */
    private static final int MAX_HISTORY = 10;

    private static LocalDataUtil instance;

    public static synchronized LocalDataUtil getInstance() {
        if (instance == null) {
            instance = new LocalDataUtil();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return AppApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private void put(String key, Object value) {
        // A null value is stored with putString(key, null), which SharedPreferences treats as
        // removing the key, so later reads see no data. commit writes before the method returns.
        sp().edit().putString(key, value == null ? null : JSON.toJSONString(value, SerializerFeature.IgnoreNonFieldGetter)).commit();
    }

    private <T> T get(String key, Class<T> clazz) {
        String json = sp().getString(key, null);
        // Returns null when nothing has been saved under the key.
        return json == null ? null : JSON.parseObject(json, clazz);
    }

    private <T> List<T> getList(String key, Class<T> clazz) {
        String json = sp().getString(key, null);
        return json == null ? null : JSON.parseArray(json, clazz);
    }

    public String getAccessToken() {
        // Returns an empty string, not null, when no token has been saved.
        return sp().getString(KEY_TOKEN, "");
    }

    public void setAccessToken(String token) {
        sp().edit().putString(KEY_TOKEN, token).commit();
    }

    public LoginUserVo getLoginUser() {
        return get(KEY_LOGIN_USER, LoginUserVo.class);
    }

    public void setLoginUser(LoginUserVo loginUserVo) {
        // The in-memory copy is updated before the write, so code that reads AppApplication sees
        // the new value even before the prefs are saved.
        AppApplication.loginUserVo = loginUserVo;
        put(KEY_LOGIN_USER, loginUserVo);
    }

    public UserInfoVo getUserInfoVo() {
        return get(KEY_USER_INFO, UserInfoVo.class);
    }

    public void setUserInfo(UserInfoVo userInfoVo) {
        AppApplication.userInfoVo = userInfoVo;
        put(KEY_USER_INFO, userInfoVo);
    }

    public PropertiesVo getProperties() {
        return get(KEY_PROPERTIES, PropertiesVo.class);
    }

    public void setProperties(PropertiesVo propertiesVo) {
        AppApplication.propertiesVo = propertiesVo;
        put(KEY_PROPERTIES, propertiesVo);
    }

    public List<CardVo> getCardVoList() {
        return getList(KEY_CARDS, CardVo.class);
    }

    public void setCardVoList(List<CardVo> cardVoList) {
        AppApplication.cardVoList = cardVoList;
        put(KEY_CARDS, cardVoList);
    }

    public List<ModuleVo> getModuleVoList() {
        return getList(KEY_MODULES, ModuleVo.class);
    }

    /**
     * @param position banner 位置：0101 启动页，0102 首页，0104 健康百科
     */
    public List<BannerVo> getBannerList(String position) {
        return getList(KEY_BANNER + position, BannerVo.class);
    }

    public void setBannerList(String position, List<BannerVo> list) {
        put(KEY_BANNER + position, list);
    }

    /**
     * 记下一个搜索词（type 区分搜索的地方），最新的在前，不重复
     */
    public void addToKeyHistory(String key, Context context, int type) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Example: stored [a, b, c] and key b give [b, a, c]; an 11th distinct word drops the
        // oldest one.
        List<String> keys = getSearchKeysList(context, type);
        keys.remove(key);
        keys.add(0, key);
        put(KEY_SEARCH + type, keys.size() > MAX_HISTORY ? keys.subList(0, MAX_HISTORY) : keys);
    }

    public List<String> getSearchKeysList(Context context, int type) {
        List<String> keys = getList(KEY_SEARCH + type, String.class);
        // Returns a new empty list when nothing has been saved, so callers can add to it without a
        // null check.
        return keys == null ? new ArrayList<String>() : keys;
    }

    public void removeAllKeys(int type) {
        // Removing the key makes getSearchKeysList return an empty list again.
        put(KEY_SEARCH + type, null);
    }

    /**
     * 某项服务（如 0102 排队叫号、0103 住院预交金、0111 日清单）去过的医院，最近的在前
     */
    public List<PMSelectHospitalVo> getHasVisitHospital(String serviceCode) {
        List<PMSelectHospitalVo> list = getList(KEY_VISIT_HOS + serviceCode, PMSelectHospitalVo.class);
        return list == null ? new ArrayList<PMSelectHospitalVo>() : list;
    }

    public void saveVisitHos(PMSelectHospitalVo vo, String serviceCode) {
        if (vo == null) {
            return;
        }
        List<PMSelectHospitalVo> list = getHasVisitHospital(serviceCode);
        // Goes backwards so removing an entry does not shift the ones still to be checked. Entries
        // whose orgId is null are never removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).orgId != null && list.get(i).orgId.equals(vo.orgId)) {
                list.remove(i);
            }
        }
        list.add(0, vo);
        put(KEY_VISIT_HOS + serviceCode, list.size() > MAX_HISTORY ? list.subList(0, MAX_HISTORY) : list);
    }

    /**
     * 保存在 key 下的默认医院，没有时为 null
     */
    public PMSelectHospitalVo getDefaultHospital(String key) {
        // The key is used as given, with no prefix, so it must match the key the hospital was
        // saved under.
        return get(key, PMSelectHospitalVo.class);
    }

    /**
     * 看过的科室
     */
    public List<DeptModelVo> getHistiryDepts(Context context) {
        List<DeptModelVo> list = getList(KEY_DEPTS, DeptModelVo.class);
        return list == null ? new ArrayList<DeptModelVo>() : list;
    }

    /**
     * 记下挂过号的科室（同一医院同一科室只留最新的一条）
     */
    public void saveHistiryDept(DeptModelVo vo) {
        List<DeptModelVo> list = getHistiryDepts(AppApplication.getAppContext());
        for (int i = list.size() - 1; i >= 0; i--) {
            // TextUtils.equals treats two nulls as equal, so entries with a missing orgId or
            // department id can still match.
            if (TextUtils.equals(list.get(i).orgId, vo.orgId) && TextUtils.equals(list.get(i).localDeptId, vo.localDeptId)) {
                list.remove(i);
            }
        }
        list.add(0, vo);
        put(KEY_DEPTS, list.size() > MAX_HISTORY ? list.subList(0, MAX_HISTORY) : list);
    }
}
