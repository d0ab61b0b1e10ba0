/*
 * Static entry point for the module. init stores the context, server host and display size and
 * sets app-wide defaults for screen adaptation, pull-to-refresh headers and footers, and the
 * loading layout. login sends a Patient through the Retrofit API, composed with
 * SchedulersUtils.applySchedulers(), and on success keeps the returned user id and token in static
 * fields; logout clears only the token.
 */
package com.brarivik.base_module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brarivik.base_module.http.BaseApi;
import com.brarivik.base_module.http.BaseDataModel;
import com.brarivik.base_module.http.DataHttpResultObserver;
import com.brarivik.base_module.http.LoginServerListener;
import com.brarivik.base_module.http.ModelUser;
import com.brarivik.base_module.http.RetrofitClient;
import com.brarivik.base_module.http.SchedulersUtils;
import com.brarivik.base_module.ui.LoadingAndRetryManager;
import com.brarivik.base_module.utils.DynamicTimeFormat;
import com.brarivik.base_module.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

/**
 * 用户工具类
 */

public class SDKUtils {

  /**
   * Held for the life of the process, so an Activity passed here would stay reachable after it is
   * destroyed; the lint warning is suppressed.
   */
  @SuppressLint("StaticFieldLeak")
  public static Context mContext;
  public static float SizeInDp;
  public static String API_HOST;
  public static String user_id;
  public static String token;

  /**
   * sdk 初始化
   *
   * @param apiHost 服务器地址
   * @param sizeInDp pxz fragment 显示尺寸（固定值）
   * @param loadingLayoutId 自定义loading 布局ID
   */
  public static void init(@NonNull Context context, @NonNull String apiHost,
      @Nullable Float sizeInDp, @Nullable Integer loadingLayoutId) {
    mContext = context;
    API_HOST = apiHost;
    // A null size falls back to 1080, so init(ctx, host, null, null) gives SizeInDp = 1080f.
    SizeInDp = sizeInDp == null ? 1080 : sizeInDp;

    // AutoSizeConfig is a global singleton, so turning off dp and sp adaptation in favour of
    // millimetre subunits affects the whole app.
    AutoSizeConfig.getInstance().getUnitsManager()
        .setSupportDP(false)
        .setSupportSP(false)
        .setSupportSubunits(Subunits.MM);

    // These creators are static defaults, so each SmartRefreshLayout created afterwards gets a
    // white header with its time formatted by DynamicTimeFormat and a footer with drawable size
    // 20.
    SmartRefreshLayout.setDefaultRefreshHeaderCreator((headerContext, layout) -> {
      layout.setPrimaryColorsId(android.R.color.white);
      return new ClassicsHeader(headerContext)
          .setTimeFormat(new DynamicTimeFormat("更新于 %s"));
    });
    SmartRefreshLayout.setDefaultRefreshFooterCreator((footerContext, layout) ->
        new ClassicsFooter(footerContext).setDrawableSize(20));

    // A null id falls back to this module's su_view_loading layout.
    LoadingAndRetryManager.BASE_LOADING_LAYOUT_ID =
        loadingLayoutId == null ? R.layout.su_view_loading : loadingLayoutId;
  }

  public static void setUserId(String userId) {
    SDKUtils.user_id = userId;
  }

  /**
   * 登录
   */
  public static void login(Patient patient, LoginServerListener loginServerListener) {
    RetrofitClient.getInstance()
        .create(BaseApi.class)
        .loginPaxz(patient)
        .compose(SchedulersUtils.applySchedulers())
        .subscribe(new DataHttpResultObserver<ModelUser>() {
          @Override
          protected void onSuccess(BaseDataModel<ModelUser> baseDataModel) {
            ModelUser modelUser = baseDataModel.getData();
            // A success response without data is reported as a failure.
            if (modelUser == null) {
              onFail("登录失败");
              return;
            }
            // String.valueOf turns the id into text, for example 42 becomes "42"; both values are
            // stored before the listener hears success.
            setUserId(String.valueOf(modelUser.getId()));
            setToken(modelUser.getToken());
            // With no listener the result is shown as a toast, so null is an accepted argument.
            if (loginServerListener != null) {
              loginServerListener.success();
            } else {
              ToastUtils.showToast("登录成功");
            }
          }

          @Override
          protected void onFail(String message) {
            if (loginServerListener != null) {
              loginServerListener.fail(message);
            } else {
              ToastUtils.showToast(message);
            }
          }
        });

  }

  /**
   * @param loginName 登录人账号
   */
  public static void login(String loginName, LoginServerListener loginServerListener) {
    Patient patient = new Patient();
    patient.setLogin_name(loginName);
    login(patient, loginServerListener);
  }

  public static void logout() {
    // Only the token is cleared; user_id keeps the last id until the next login or setUserId.
    setToken(null);
  }

  public static void setToken(String token) {
    SDKUtils.token = token;
  }
}
