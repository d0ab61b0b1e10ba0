/*
 * Static entry point for a host app: it registers an app id and key pair, checks a user record,
 * and launches detection, home-grid, QR-login or barcode-scanner screens through Intents.
 * registApi must run before any launcher that takes a UserBean, because validateParams rejects an
 * empty stored id or key. Every launcher that takes a UserBean copies the stored credentials and
 * user fields into its Intent extras. Failures are thrown as AijkApiException carrying one of the
 * code constants. The broadcast action strings and ERROR_MESSAGE_KEY are not referenced in this
 * file.
 */
package com.ralvomex.gasstation.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalroro.android.common.utils.CacheManager;
import com.ralvomex.loginlib.LoginActivity;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;
import com.selverio.healthy.view.index.detect.DetectingGridActivity;
import com.selverio.healthy.view.index.detect.XDTListActivity;

public class AijkApi {

    /**
     * 登录成功
     */
    public static final String BROADCAST_LOGIN_SUCCESS = "aijk_login_success";
    /**
     * 登录失败
     */
    public static final String BROADCAST_LOGIN_FAILED = "aijk_login_failed";
    /**
     * 登录取消
     */
    public static final String BROADCAST_LOGIN_CANCEL = "aijk_login_cancel";
    /**
     * 参数错误
     */
    public static final String BROADCAST_PARAMS_INCOMPLETE = "aijk_params_incomplete";

    public static final String ERROR_MESSAGE_KEY = "error_message";

    /**
     * 参数错误
     */
    public static final String PARAMS_ERROR_CODE = "500";
    /**
     * 未注册的应用
     */
    public static final String INVALID_APP_ERROR_CODE = "-1";
    /**
     * API使用不正确
     */
    public static final String OTHER_ERROR_CODE = "9001";

    /**
     * These are process-wide static credentials set only by registApi. Several launchers copy them
     * into their Intents as "secret_id" and "secret_key", and they persist until registApi
     * replaces them.
     */
    private static String mSecretId;
    private static String mSecretKey;
    /**
     * This holds the last user accepted by the UserBean overloads of openGasstationIndex.
     * barcodeLogin and openBarcodeCapture validate a user but never store it here.
     */
    private static UserBean mUserBean;

    public static String getmSecretId() {
        return mSecretId;
    }

    public static String getmSecretKey() {
        return mSecretKey;
    }

    public static UserBean getUserBean() {
        return mUserBean;
    }

    /**
     * Both values must be non-empty, and TextUtils.isEmpty treats null and "" alike. Nothing is
     * stored unless both checks pass, so a failed call leaves any earlier credentials in place.
     */
    public static void registApi(String secretId, String secretKey) throws AijkApiException {
        if (TextUtils.isEmpty(secretId)) {
            throw new AijkApiException(INVALID_APP_ERROR_CODE, "\u5e94\u7528id\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (TextUtils.isEmpty(secretKey)) {
            throw new AijkApiException(INVALID_APP_ERROR_CODE, "\u5e94\u7528key\u4e0d\u80fd\u4e3a\u7a7a");
        }

        mSecretId = secretId;
        mSecretKey = secretKey;
    }

    /**
     * 预检 用户信息和 AppId，AppSecert
     *
     * @param userBean userBean
     * @return 信息完整时返回 true，否则抛出异常
     */
    private static boolean validateParams(UserBean userBean) throws AijkApiException {
        // The order of checks decides which error is reported. Credentials are checked first with
        // INVALID_APP_ERROR_CODE, then user fields with PARAMS_ERROR_CODE. For example, a user
        // with both mobile and name empty gets the mobile error. Avatar and birthday are never
        // checked, so they may reach the Intents as null.
        if (TextUtils.isEmpty(mSecretId)) {
            throw new AijkApiException(INVALID_APP_ERROR_CODE, "\u5e94\u7528id\u4e0d\u80fd\u4e3a\u7a7a");
        }

        if (TextUtils.isEmpty(mSecretKey)) {
            throw new AijkApiException(INVALID_APP_ERROR_CODE, "\u5e94\u7528key\u4e0d\u80fd\u4e3a\u7a7a");
        }

        if (userBean == null) {
            throw new AijkApiException(PARAMS_ERROR_CODE, "\u7528\u6237\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a");
        }

        if (TextUtils.isEmpty(userBean.getIdcard())) {
            throw new AijkApiException(PARAMS_ERROR_CODE, "\u7528\u6237\u8eab\u4efd\u8bc1\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (TextUtils.isEmpty(userBean.getMobile())) {
            throw new AijkApiException(PARAMS_ERROR_CODE, "\u7528\u6237\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (TextUtils.isEmpty(userBean.getName())) {
            throw new AijkApiException(PARAMS_ERROR_CODE, "\u7528\u6237\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (TextUtils.isEmpty(userBean.getSex())) {
            throw new AijkApiException(PARAMS_ERROR_CODE, "\u7528\u6237\u6027\u522b\u4e0d\u80fd\u4e3a\u7a7a");
        }
        return true;
    }

    /**
     * 打开检测页面
     *
     * @param context  context
     * @param userBean user bean
     * @param page     3 打开XDT列表，其它打开血压检测
     */
    public static void openGasstationIndex(Context context, UserBean userBean, int page) throws AijkApiException {
        if (!validateParams(userBean)) {
            return;
        }
        // The user is stored only after validation passes, so a rejected user never replaces the
        // previously stored one.
        mUserBean = userBean;


        Intent intent = new Intent();
        // The page number always travels as extra "key1", whichever screen is chosen. Page 3 opens
        // XDTListActivity; 0, 7 or any other value opens BloodPressureActivity.
        intent.putExtra("key1", page);
        if (page == 3) {
            intent.setClass(context, XDTListActivity.class);
        } else {
            intent.setClass(context, BloodPressureActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * 打开健康监测页面（主应用的健康监测），用户存入 CacheManager
     *
     * @param context    context
     * @param updateBean 用户（证件号、证件类型、姓名、手机…）
     * @param index      0 血压，1 血氧，2 体温，3 心电（XDT列表），4 体重，5 血糖
     * @param show       各检测项是否开放，这些页面不读取
     */
    public static void openGasstationIndex(Context context, UpdateBean updateBean, int index, boolean[] show) throws AijkApiException {
        // This overload skips validateParams and the registered credentials. It only requires a
        // non-null bean with a non-empty cardNo, so it works even before registApi.
        if (updateBean == null || TextUtils.isEmpty(updateBean.cardNo)) {
            throw new AijkApiException(PARAMS_ERROR_CODE, "\u7528\u6237\u8eab\u4efd\u8bc1\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a");
        }
        // The bean is both cached in CacheManager and passed whole as extra "key3". That putExtra
        // call compiles only because UpdateBean is Parcelable or Serializable.
        CacheManager.getInstance().setUpdateBean(updateBean);
        Intent intent = new Intent(context, index == 3 ? XDTListActivity.class : BloodPressureActivity.class);
        intent.putExtra("key3", updateBean);
        // The index goes under "key4". Only 3 selects the XDT list; every other value, including
        // out-of-range ones, opens the blood-pressure screen.
        intent.putExtra("key4", index);
        context.startActivity(intent);
    }

    /**
     * 打开检测机首页
     *
     * @param context  context
     * @param userBean user bean
     */
    public static void openGasstationIndex(Context context, UserBean userBean) throws AijkApiException {
        if (!validateParams(userBean)) {
            return;
        }
        mUserBean = userBean;
        // The home grid receives each user field as a separate string extra plus both credentials.
        // Sex is sent through getSexValue, not the raw getSex value that validation checked.
        Intent intent = new Intent(context, DetectingGridActivity.class);
        intent.putExtra("avatar", userBean.getAvatar());
        intent.putExtra("birthday", userBean.getBirthday());
        intent.putExtra("idcard", userBean.getIdcard());
        intent.putExtra("mobile", userBean.getMobile());
        intent.putExtra("sex", userBean.getSexValue());
        intent.putExtra("title", userBean.getName());
        intent.putExtra("secret_id", mSecretId);
        intent.putExtra("secret_key", mSecretKey);
        context.startActivity(intent);
    }

    /**
     * 用户扫描检测仪上的二维码登录
     *
     * @param context     context
     * @param userBean    user bean
     * @param machineCode 二维码内容，检测机标识
     */
    public static void barcodeLogin(Context context, UserBean userBean, String machineCode) throws AijkApiException {
        if (!validateParams(userBean)) {
            return;
        }
        // The machine code is checked after the user, so an invalid user is reported before an
        // empty code.
        if (TextUtils.isEmpty(machineCode)) {
            throw new AijkApiException(PARAMS_ERROR_CODE, "\u4e8c\u7ef4\u7801\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        }
        // This Intent carries the same extras as the home grid, plus "identify" holding the
        // scanned machine code.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("avatar", userBean.getAvatar());
        intent.putExtra("birthday", userBean.getBirthday());
        intent.putExtra("idcard", userBean.getIdcard());
        intent.putExtra("mobile", userBean.getMobile());
        intent.putExtra("sex", userBean.getSexValue());
        intent.putExtra("title", userBean.getName());
        intent.putExtra("secret_id", mSecretId);
        intent.putExtra("secret_key", mSecretKey);
        intent.putExtra("identify", machineCode);
        context.startActivity(intent);
    }

    /**
     * 打开二维码扫描仪
     *
     * @param context  context
     * @param userBean user bean
     */
    public static void openBarcodeCapture(Context context, UserBean userBean) throws AijkApiException {
        if (!validateParams(userBean)) {
            return;
        }
        Class<?> barcodeCaptureClass;
        try {
            // The scanner activity is resolved by name at runtime, so this class compiles without
            // the barcode library present. When the class is absent, OTHER_ERROR_CODE is thrown
            // with the ClassNotFoundException attached.
            barcodeCaptureClass = Class.forName("com.ralvomex.barcode.zxing.BaseCaptureActivity");
        } catch (ClassNotFoundException e) {
            throw new AijkApiException(OTHER_ERROR_CODE, "\u8bf7\u5bfc\u5165BarcodeLib\u67b6\u5305", e);
        }
        Intent intent = new Intent(context, barcodeCaptureClass);
        intent.putExtra("avatar", userBean.getAvatar());
        intent.putExtra("birthday", userBean.getBirthday());
        intent.putExtra("idcard", userBean.getIdcard());
        intent.putExtra("mobile", userBean.getMobile());
        intent.putExtra("sex", userBean.getSexValue());
        intent.putExtra("title", userBean.getName());
        intent.putExtra("secret_id", mSecretId);
        intent.putExtra("secret_key", mSecretKey);
        // Any startActivity failure, such as an activity not declared in the manifest, is rethrown
        // as OTHER_ERROR_CODE with the cause kept.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            throw new AijkApiException(OTHER_ERROR_CODE, "\u8bf7\u5148\u5c06com.aijk.barcode.zxing.BaseCaptureActivity\u914d\u7f6e\u5230AndroidManifest.xml\u4e2d", e);
        }
    }
}
