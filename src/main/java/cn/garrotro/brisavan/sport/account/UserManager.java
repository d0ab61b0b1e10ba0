/*
 * Keeps one process-wide UserManager that owns the current User and the "common"
 * SharedPreferencesUtil store where that User is cached. On the first getInstance, the constructor
 * stores the application context in a static field, loads the User from the store, and logs out
 * when no positive profile id is found. Getters reload the User from the store whenever the held
 * one is null, as it is after Logout. Setters change the held User and write the one matching key,
 * so a later reload sees the change. A separate "login" flag is set by saveLoginInfo and Logout.
 */
package cn.garrotro.brisavan.sport.account;

import android.content.Context;

import cn.garrotro.brisavan.sport.cache.SharedPreferencesUtil;

public class UserManager {
    private static UserManager instance;
    /**
     * 持有用户的登陆信息
     */
    private User user;
    /**
     * 保存登陆用户信息
     */
    private SharedPreferencesUtil userCentertCacheManager;

    /**
     * Static and set to the application context rather than the caller's, so holding it does not
     * keep a caller's context alive. Every store lookup in this class uses it.
     */
    private static Context mContext;


    private UserManager(Context context) {
        // mContext must be set before iniMLoginInfo runs, because loading the store depends on it.
        mContext = context.getApplicationContext();
        iniMLoginInfo();
    }


    /**
     * Builds the instance only on the first call; later calls return it and ignore their context
     * argument.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * Creates the "common" store on first use and reuses it afterwards. Logout and the setters
     * call this method rather than reading the field, so they always get a store object.
     */
    private SharedPreferencesUtil getCacheManagerInterface() {
        if (userCentertCacheManager == null) {
            userCentertCacheManager = SharedPreferencesUtil.getSharedPreferencesUtil(mContext, "common");
        }
        return userCentertCacheManager;
    }

    /**
     * geMLoginInfo always returns a User here, so logout happens when the stored profile_id is
     * missing or not positive. Example: a store holding profile_id 0, or no such key, yields 0 and
     * clears the user data.
     */
    public void iniMLoginInfo() {
        user = geMLoginInfo();
        if (user == null || user.getProfile_id() <= 0) {
            Logout();
        }
    }

    /**
     * Returns the held User if there is one; otherwise it builds a new User and fills it from the
     * store. After Logout, this reload gives the new User's defaults (weight 50, ids 0) for any
     * key the store no longer holds.
     */
    public User geMLoginInfo() {
        if (user == null) {
            if (userCentertCacheManager == null) {
                userCentertCacheManager = getCacheManagerInterface();
            }
            user = new User();
            if (userCentertCacheManager != null) {
                user.readUser(userCentertCacheManager);
            }
        }

        return user;
    }

    /**
     * 用户登出
     * 清除登陆信息
     */
    public void Logout() {
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            // profile_id 0 and login false are written first. user is then dropped, so the next
            // getter reloads from the store instead of using the old object.
            userCentertCacheManager.save("profile_id", 0L);
            userCentertCacheManager.save("login", false);
            user = null;
            removeCookies(mContext);
            // The "synchronizedData" and "common" stores are cleared, but "is_new_register_user"
            // is not, so its per-profile marks survive logout.
            SharedPreferencesUtil.getSharedPreferencesUtil(mContext, "synchronizedData").clear();
            SharedPreferencesUtil.getSharedPreferencesUtil(mContext, "common").clear();
        }
    }

    public void removeCookies(Context context) {
    }

    /**
     * Reads only the stored login flag, not profile_id. It reports false until saveLoginInfo has
     * run, and again after Logout.
     */
    public boolean isLogin() {
        if (userCentertCacheManager == null) {
            userCentertCacheManager = getCacheManagerInterface();
        }
        return userCentertCacheManager.read("login", false);
    }


    /**
     * Reloads the User when none is held, so after Logout it returns whatever token the store
     * still has, or null.
     */
    public String getToken() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getToken();
    }

    /**
     * 保存登陆信息
     */
    public void saveLoginInfo(User user_info) {
        // When the incoming User has the same profile_id as the held one, its is_new_user is
        // replaced by the held value. Example: held id 42 with flag 1 and incoming id 42 with flag
        // 0 give a saved flag of 1.
        if (user != null && user_info != null) {
            if (user_info.getProfile_id() == user.getProfile_id()) {
                user_info.setIs_new_user(user.getIs_new_user());
            }
        }
        user = user_info;
        if (userCentertCacheManager == null) {
            userCentertCacheManager = getCacheManagerInterface();
        }
        // user_info must not be null, because it is dereferenced when saving. The login flag is
        // written only after every User field has been saved.
        if (userCentertCacheManager != null) {
            user_info.saveUser(userCentertCacheManager);
            userCentertCacheManager.save("login", true);

            SharedPreferencesUtil is_new_register_user = SharedPreferencesUtil.getSharedPreferencesUtil(mContext,
                    "is_new_register_user");
            // The mark under is_new_register_user_<id> is written at most once: only when no value
            // exists (the read returns the -1 fallback) and the user is flagged new. Example: id
            // 42 with flag 1 and no key stores 1; later logins leave it unchanged.
            if (is_new_register_user.read("is_new_register_user_" + user_info.getProfile_id(), -1) == -1
                    && user_info.getIs_new_user() == 1) {
                is_new_register_user.save("is_new_register_user_" + user_info.getProfile_id(), 1);
            }
        }
    }

    public String getHeadpic() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getHeadpic();
    }

    /**
     * Like the other setters, updates the held User and writes only the headpic key, which is the
     * same key User.readUser uses, so a later reload keeps the change.
     */
    public void setHeadpic(String pic_url) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setHeadpic(pic_url);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("headpic", pic_url);
        }
    }

    public void setToken(String key) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setToken(key);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("token", key);
        }
    }

    public long getProfile_id() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getProfile_id();
    }

    public void setProfile_id(long key) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setProfile_id(key);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("profile_id", key);
        }
    }

    public String getMobile() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getMobile();
    }

    public void setMobile(String mobie) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setMobile(mobie);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("mobile", mobie);
        }
    }

    public int getHeight() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getHeight();
    }

    public void setHeight(int height) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setHeight(height);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("height", height);
        }
    }

    public double getWeight() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getWeight();
    }

    /**
     * Writes a double, matching the double read that User.readUser performs for weight.
     */
    public void setWeight(double weight) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setWeight(weight);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("weight", weight);
        }
    }

    public long getReg_time() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getReg_time();
    }

    public void setReg_time(long reg_time) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setReg_time(reg_time);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("reg_time", reg_time);
        }
    }

    /**
     * Stored in the "common" store but not as a User field, so saveUser never writes it, and it
     * goes when Logout clears that store.
     */
    public boolean isSso_login() {
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            return userCentertCacheManager.read("is_sso_login", false);
        }else {
            return false;}
    }

    public void setSso_login(boolean b) {
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("is_sso_login", b);
        }
    }

    public String getBirth() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getBirth();
    }

    public void setBirth(String birth) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setBirth(birth);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("birth", birth);
        }
    }

    public int getSex() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getSex();
    }

    public void setSex(int sex) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setSex(sex);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("sex", sex);
        }
    }

    public String getNickname() {
        if (user == null) {
            user = geMLoginInfo();
        }
        return user.getNickname();
    }

    public void setNickname(String nick_name) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setNickname(nick_name);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("nickname", nick_name);
        }
    }

    /**
     * enterprise_id is the only enterprise-related field with a setter in this class;
     * enterprise_name and the balance fields reach the store only through saveLoginInfo.
     */
    public void setEnterprise_id(int enterprise_id) {
        if (user == null) {
            user = geMLoginInfo();
        }
        user.setEnterprise_id(enterprise_id);
        userCentertCacheManager = getCacheManagerInterface();
        if (userCentertCacheManager != null) {
            userCentertCacheManager.save("enterprise_id", enterprise_id);
        }
    }
}
