/*
 * Hosts a health web page in a MiaoCommonWebView and links it to native features through methods
 * exposed to JavaScript under the name "webview". Page calls arrive on the JavaScript-interface
 * methods, which read Wi-Fi state, the health SDK or cached location, build JSON payloads and post
 * them as numbered messages to mHandler. handleMsg turns each message into a javascript: call back
 * into the page, or into a change of the title bar and buttons. A custom WebViewClient sends
 * phone, payment and app-scheme URLs to intents, keeps the error view in step with load failures
 * and sets the back and close buttons after each page. Fields such as apSSid/apBSSid,
 * noticeBleState and isConnectWifiTimeout carry state between these calls, so ConnectWifiDevice
 * uses the network read by the latest GetWifiName and disConnectDevice silences later Bluetooth
 * callbacks.
 */
package com.brisavan.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garrotro.brisavan.sport.account.UserManager;
import cn.garrotro.brisavan.sport.net.Urls;
import cn.garrotro.brisavan.sport.ui.SportChangeWayAct;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.utils.MiaoLog;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoLocalDataListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SleepProBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;

import com.brisavan.basewebview.BaseActivity;
import com.brisavan.basewebview.capture.CaptureActivity;
import com.brisavan.basewebview.utils.MiaoSignUtil;
import com.brisavan.basewebview.view.MiaoCommonWebView;
import com.brisavan.util.cache.UserCache;
import com.brisavan.util.sign.MiaoUtil;
import com.brisavan.util.utils.StandardizationLog;
import com.miaopuls1.util.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warnings that come from enabling JavaScript in the web view and adding this
 * activity as a JavaScript interface.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class BrisaVanStandardizationActivity extends BaseActivity {

	// Message codes from 1006 to 1017 are the ones this class's handleMsg switch acts on; the
	// codes 1004 and 1005 posted elsewhere in the file have no case here and are left to
	// super.handleMsg.
	private final int SET_WIFI_NAME = 1006;
	private final int SET_WIFI_DEVICE_NO = 1007;
	private final int GET_WIFI_DEVICE_NO_TIMEOUT = 1008;
	private final int CONNECT_DEVICE = 1009;
	private final int BLE_SCAN = 1010;
	private final int BLE_DATA_BACK = 1011;
	private final int SET_TITLE_LAYOUT_VISIABLE = 1012;
	private final int SET_TITLE_LAYOUT_GONE = 1013;
	private final int SET_TITLE_BUTTON_GONE = 1014;
	private final int SET_MYBUTTONGONE = 1015;
	private final int SET_MYBUTTONVISABLE = 1016;
	private final int SET_STEP_INFO = 1017;
	// Set by the page through updateHardware; goBackJump reads it and clears it so refreshData()
	// runs on one back navigation only.
	private boolean isJump = false;
	// Gate for the Bluetooth listeners: scan and connect set it true and disConnectDevice sets it
	// false, after which status and data callbacks from an earlier connection are dropped.
	private boolean noticeBleState = false;
	// True while a Wi-Fi device-number request is pending or has failed; the timeout message only
	// reports a failure to the page while this is still true.
	private boolean isConnectWifiTimeout = false;
	private boolean isCloseBtnEnable = false;
	private boolean isHome = true;


	// Today's steps and calories as last stored by the getSteps listener; getLocalSportData sends
	// whatever these hold, starting from 0 and 0.0.
	private int steps = 0;
	private double cal = 0.0;
	// URL of the page whose load last started; shouldOverrideUrlLoading compares against it to
	// reload that same URL with an extra header.
	private String startUrl;
	// SSID and BSSID read by GetWifiName with quotes removed, then passed to the SDK by
	// ConnectWifiDevice; both stay null until GetWifiName has run.
	private String apSSid;
	private String apBSSid;
	// Created once by syncUserDeviceData and cancelled in onDestroy, so at most one periodic sync
	// runs per activity.
	private Timer timer;

	@Override
	protected void handleMsg(Message msg) {
		// The base handler runs first for every message, so codes with no case below, such as 1004
		// and 1005, are still acted on there.
		super.handleMsg(msg);
		switch (msg.what) {
			case SET_TITLE_LAYOUT_GONE:
				if (miaoCommonWebView != null) {
					// GONE frees the title bar's space so the page fills the screen, which is what
					// the home page uses.
					miaoCommonWebView.title_layout.setVisibility(View.GONE);
				}
				break;
			case SET_TITLE_LAYOUT_VISIABLE:
				MiaoUtil.setLightMode(this);
				if (miaoCommonWebView != null) {
					miaoCommonWebView.title_layout.setVisibility(View.VISIBLE);
				}
				break;
			case SET_TITLE_BUTTON_GONE:
				if (miaoCommonWebView != null) {
					// Back is GONE but close is only INVISIBLE, so close keeps its slot in the
					// title layout while the device button is shown.
					miaoCommonWebView.back.setVisibility(View.GONE);
					miaoCommonWebView.close.setVisibility(View.INVISIBLE);
					miaoCommonWebView.setBtnMyVisible(true);
				}
				break;
			case SET_MYBUTTONGONE:
				if (miaoCommonWebView != null) {
					miaoCommonWebView.setBtnMyVisible(false);
				}
				break;
			case SET_MYBUTTONVISABLE:
				if (miaoCommonWebView != null) {
					miaoCommonWebView.setBtnMyVisible(true);
				}
				break;
			case CONNECT_DEVICE:
				// Reached every two hours from the sync timer; the timer thread posts here so the
				// device connection is started from the handler's thread, not from the timer
				// thread.
				ConnectDeviceUtil.getInstance().connectDevice();
				break;
			case SET_WIFI_NAME:
				if (miaoCommonWebView != null) {
					miaoCommonWebView.loadUrl("javascript:getWifiName('" + jsText(msg.obj) + "')");
				}
				break;
			case SET_WIFI_DEVICE_NO:
				if (miaoCommonWebView != null) {
					miaoCommonWebView.loadUrl("javascript:wifiDeviceNo('" + msg.obj + "')");
				}
				break;
			case GET_WIFI_DEVICE_NO_TIMEOUT:
				// A scan result that arrived first clears isConnectWifiTimeout, so a delayed
				// timeout that still fires afterwards sends nothing to the page.
				if (!isConnectWifiTimeout) return;
				JSONObject scanWifiobj = new JSONObject();
				try {
					// Failure payload for the page: code -1 and an empty device number, the same
					// shape onScanResult sends on success.
					scanWifiobj.put("code", -1);
					scanWifiobj.put("deviceno", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (miaoCommonWebView != null) {
					miaoCommonWebView.loadUrl("javascript:wifiDeviceNo('" + scanWifiobj + "')");
				}
				break;
			case BLE_SCAN:
				if (miaoCommonWebView != null) {
					miaoCommonWebView.loadUrl("javascript:informBluetoothState('"+jsText(msg.obj) +"')");
				}
				break;
			case BLE_DATA_BACK:
				if (miaoCommonWebView != null) {
					miaoCommonWebView.loadUrl("javascript:getDeviceDataList('"+msg.obj +"')");
				}
				break;
			case SET_STEP_INFO:
				// msg.obj is the JSONObject built in getLocalSportData; toString gives its compact
				// JSON text, which is put inside a single-quoted JavaScript string argument.
				String info = msg.obj.toString();
				Log.e(TAG, "info code：" + info);
				if (miaoCommonWebView != null) {
					miaoCommonWebView.contentWebView.loadUrl("javascript:getLocalSportData('" + info + "')");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		// The layout is inflated and the web view field is set before super.onCreate, so the field
		// is already filled when the base class's onCreate runs.
		setContentView(R.layout.mps_activity_standardization);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		miaoCommonWebView = (MiaoCommonWebView) findViewById(R.id.wvStore);
		super.onCreate(aSavedInstanceState);
		// Leaves the activity when the base class supplied no start URL or the web view layer
		// reports it is not initialised.
		if (TextUtils.isEmpty(url) || !MiaoUtil.webViewIsInit()) {
			StandardizationLog.i("初始化未完成");
			finish();
		}
		// The home page starts with the title bar hidden; any other start URL gets the light
		// status-bar mode and a visible title bar; both hide the device button.
		if (Standardization.getInstance().getUrlLink(Standardization.URL_LINK_TYPE.HOME_MAIN).equals(url)) {
			if (miaoCommonWebView != null) {
				miaoCommonWebView.title_layout.setVisibility(View.GONE);
				miaoCommonWebView.setBtnMyVisible(false);
			}
		} else {
			if (miaoCommonWebView != null) {
				MiaoUtil.setLightMode(this);
				miaoCommonWebView.title_layout.setVisibility(View.VISIBLE);
				miaoCommonWebView.setBtnMyVisible(false);
			}
		}

		from = 1;
		if (from == 1) {
			// Cookies are set for the start URL before the first load, and again for each URL the
			// client intercepts below.
			MiaoUtil.setCookies(BrisaVanStandardizationActivity.this, url);
		}
		// The title-bar back button shares goBackJump with the hardware back key, so both
		// disconnect Bluetooth and step back through page history in the same way.
		miaoCommonWebView.setBtnBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackJump();
			}
		});
		miaoCommonWebView.setBtnClose(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		miaoCommonWebView.setBtnMyDevice(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miaoCommonWebView.loadUrl(Urls.URL_H5_MY_DEVICE);
			}
		});

		// Registers this activity under the name "webview", so every method marked
		// @JavascriptInterface below can be called from page scripts.
		miaoCommonWebView.addJavaScriptInterface(this, "webview");
		miaoCommonWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (from == 1) {
					MiaoUtil.setCookies(BrisaVanStandardizationActivity.this, url);
				}

				// Any URL that contains "tel:" is taken out of the web view: the text after the
				// first four characters becomes the number, for example "tel:10086" gives "10086",
				// it is saved to preferences with a blocking commit, and call() dials it.
				if (url.contains("tel:")) {
					String substring = url.substring("tel:".length(), url.length());
					phoneNumber = substring;
					sp.edit().putString("phoneNumber", substring).commit();
					call();
					return true;
				} else {
					try {
						// For payment URLs the intent is started only if one of the activities
						// that can handle it belongs to the package compared below; otherwise, or
						// if the query or start throws, the default handling of WebViewClient
						// decides.
						if (url.contains("alipays:") || url.contains("alipay")) {
							try {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(Uri.parse(url));
								List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
								for (int i = 0; i < resolves.size(); i++) {
									if (resolves.get(i).activityInfo.packageName.equals("com.eg.android.AlipayGphone")) {
										startActivity(intent);
										return true;            //已经安装
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return super.shouldOverrideUrlLoading(view, url);
						} else if (url.startsWith("weixin://")) { //如果是微信
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} else {
							// When the page asks to load the URL whose load last started, it is
							// loaded again with a Referer header; every other URL falls to the
							// default handling.
							if (startUrl != null && startUrl.equals(url)) {
								Map<String, String> extraHeaders = new HashMap<String, String>();
								extraHeaders.put("Referer", "https://www.sample-host.example");
								view.loadUrl(url, extraHeaders);
								return false;
							} else {
								return super.shouldOverrideUrlLoading(view, url);
							}
						}
					} catch (Exception e) {
						return true;
					}
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so pages with an invalid certificate
				// never show.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only host-lookup, connect, timeout and SSL-handshake failures swap the web view
				// for the error view; other error codes leave the page visible.
				if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT || errorCode == ERROR_FAILED_SSL_HANDSHAKE) {
					miaoCommonWebView.mErrorView.setVisibility(View.VISIBLE);
					miaoCommonWebView.layoutWebView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new load hides the error view again, so a page that fails and is then
				// retried successfully is shown normally.
				miaoCommonWebView.mErrorView.setVisibility(View.GONE);
				miaoCommonWebView.layoutWebView.setVisibility(View.VISIBLE);
				// Records the URL for the Referer reload check and in the base class's pageUrl,
				// then posts 1005, the same code closeShare and goBackJump use.
				startUrl = url;
				pageUrl = url;
				Message msg = new Message();
				msg.what = 1005;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (miaoCommonWebView != null) {
					// With history the back button is shown, and close too when isCloseBtnEnable
					// is set; with no history close is hidden, while back keeps whatever
					// visibility it had.
					if (miaoCommonWebView.contentWebView.canGoBack()) {
						miaoCommonWebView.back.setVisibility(View.VISIBLE);
						if (isCloseBtnEnable) {
							miaoCommonWebView.close.setVisibility(View.VISIBLE);
						}
					} else {
						miaoCommonWebView.close.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// The first load starts only after the client and the JavaScript interface are in place,
		// so the first page already sees "webview" and its URLs are intercepted.
		miaoCommonWebView.loadUrl(url);
	}


	// Starts the health SDK with the app id and secret stored in the "MIAO_HEAL_SP" preferences,
	// each defaulting to an empty string; both listener callbacks are empty, so success or failure
	// is not passed on.
	private void initApp() {
		SharedPreferences sp = getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
		String appId = sp.getString("miao_open_app_id", "");
		String secret = sp.getString("miao_open_secret", "");
		MiaoApplication.init((Application) getApplicationContext(), appId, secret, new MiaoInitListener() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String msg) { // SDK初始化失败的回调
			}
		});
	}

	/**
	 * 同步本地数据
	 */
	private void syncUserDeviceData() {
		// The device list is requested on every call, but the guard below means only the first
		// call creates the timer.
		ConnectDeviceUtil.getInstance().getDeviceList();
		if (timer != null) return;

		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(CONNECT_DEVICE);
			}
		};
		// First sync after 3000 ms, then every 2 * 3600 * 1000 = 7,200,000 ms; each run only posts
		// CONNECT_DEVICE to the handler.
		timer.schedule(task, 3000, 2 * 3600 * 1000); //两小时同步一次
	}


	/**
	 * 获取当天总步数和卡路里
	 */
	private void getSteps() {

		// Results arrive through the listener, which stores them in the steps and cal fields; the
		// caller reads those fields and does not take a return value.
		MiaoApplication.getMiaoHealthManager().getCurrentSteps(new MiaoLocalDataListener() {
			@Override
			public <T extends DataBean> void onLocalDataResponse(T bean) {
				Log.i(TAG, "onLocalDataResponse====" + bean);
				if (bean != null) {
					SportBeanImpl sbi = (SportBeanImpl) bean;
					if (sbi != null) {
						steps = sbi.getSteps(); // 获得总步数
						cal = sbi.getCalories();// 获得卡路里
						// When the SDK reports zero calories they are estimated from steps and
						// rounded to two decimals: 1234 steps gives 1234 * 60 * 0.64 / 1000 =
						// 47.3856, and Math.round(4738.56) / 100.0 = 47.39.
						if (cal == 0) {

							cal = steps * 60 * 0.8 * 0.8 / 1000;
							cal = Math.round(cal * 100) / 100.0;
						}
					}
				}
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
	}

	/*------以下是供网页调用的JavascriptInterface------*/
	/**
	 * SDK版本
	 */
	@JavascriptInterface
	public String getSDKVersion() {
		Log.e(TAG, "getSDKVersion");
		// A fixed version string reported to the page; it is not read from the SDK.
		return "1000";
	}

	@JavascriptInterface
	public String getGPSFlag() {
		// A fixed flag string returned to the page on every call.
		return "1";
	}

	@JavascriptInterface
	public void GetWeight(double weight) {
		// Stores the weight sent by the page in the shared user manager for this context.
		UserManager.getInstance(this).setWeight(weight);
	}

	/**
	 * 同步设备数据
	 */
	@JavascriptInterface
	public void syncAllUserDeviceData() {
		Log.e(TAG, "syncAllUserDeviceData");
		syncUserDeviceData();
	}

	/**
	 * 跳转到运动页面
	 */
	@JavascriptInterface
	public void PushToGPSSport() {
		// Opens the native sport screen on top of this activity; the web page stays on the back
		// stack.
		Intent intent = new Intent(this, SportChangeWayAct.class);
		startActivity(intent);
	}


	/**
	 * 签名，只给本界面打开的页面（与 url 或"我的设备"页同源）
	 */
	@JavascriptInterface
	public String getSignJson(String data, int apiflag) {
		// If isPageOf matches neither this activity's start URL nor the device page URL, an empty
		// string goes back in place of a signature, so only those pages get signatures made with
		// opensecret.
		if (!isPageOf(url) && !isPageOf(Urls.URL_H5_MY_DEVICE)) {
			return "";
		}
		return MiaoSignUtil.getInstance().getMiaoSign(data, opensecret, apiflag);
	}

	/**
	 * 获取本地运动数据
	 */
	@JavascriptInterface
	public void getLocalSportData(String type) {

		Log.i(TAG, "onReceivedTitle getLocalSportData====" + type);
		// The JSON below is built from steps and cal as they stand once getSteps returns; values
		// the listener stores later reach the page on the next call.
		getSteps();
		Message msg = new Message();
		msg.what = SET_STEP_INFO;
		JSONObject obj = new JSONObject();
		try {
			obj.put("step", steps);
			obj.put("cal", cal);

			String longitude = "";
			// A cached longitude equal to the compared literal, empty, or the text "null" is
			// swapped for a fixed fallback value; latitude below follows the same rule with its
			// own fallback.
			if ("4.9E-324".equals(UserCache.getInstance(BrisaVanStandardizationActivity.this).getLongitude())
					|| TextUtils.isEmpty(UserCache.getInstance(BrisaVanStandardizationActivity.this).getLongitude())
					|| UserCache.getInstance(BrisaVanStandardizationActivity.this).getLongitude().equals("null")) {
				longitude = "116.479735";
			} else {
				longitude = UserCache.getInstance(BrisaVanStandardizationActivity.this).getLongitude();
			}

			String latitude = "";
			if ("4.9E-324".equals(UserCache.getInstance(BrisaVanStandardizationActivity.this).getLatitude())
					|| TextUtils.isEmpty(UserCache.getInstance(BrisaVanStandardizationActivity.this).getLatitude())
					|| UserCache.getInstance(BrisaVanStandardizationActivity.this).getLatitude().equals("null")) {
				latitude = "39.909437";
			} else {
				latitude = UserCache.getInstance(BrisaVanStandardizationActivity.this).getLatitude();
			}

			obj.put("longitude", longitude);
			obj.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posting to mHandler moves the JavaScript call out of this interface method, since
		// interface methods are not called on the UI thread.
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * 调用电话
	 */
	@JavascriptInterface
	public void callPhone(String phoneNumber) {
		// Saves the number in the base class's phoneNumber field before call(), the same path the
		// "tel:" URL handling uses.
		this.phoneNumber = phoneNumber;
		call();
	}

	/**
	 * 扫码
	 */
	@JavascriptInterface
	public void scanCode() {
		startScanCode();
	}


	/**
	 * 标记返回时需要刷新页面数据
	 */
	@JavascriptInterface
	public void updateHardware() {
		Log.e(TAG, "updateHardware");
		// Only marks the flag; the page refresh happens at the next back navigation through
		// goBackJump.
		isJump = true;
	}


	/**
	 * 获取wifi名字
	 */
	@JavascriptInterface
	@SuppressLint("WifiManagerLeak")
	public void GetWifiName() {
		Log.e(TAG, "getWifiName");
		int code = -1;
		WifiManager wifiManager = (WifiManager) BrisaVanStandardizationActivity.this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		apSSid = wifiinfo.getSSID();
		apBSSid = wifiinfo.getBSSID();
		JSONObject obj = new JSONObject();

		// Code becomes 1 only when the SSID is non-empty and a BSSID exists; surrounding quotes
		// are removed, for example "\"HomeNet\"" becomes HomeNet, and the cleaned values stay in
		// the fields for ConnectWifiDevice.
		if (!TextUtils.isEmpty(apSSid) && apBSSid != null) {
			apSSid = apSSid.replaceAll("\"", "");
			code = 1;
		}
		if (apBSSid != null) {
			apBSSid = apBSSid.replaceAll("\"", "");
		}
		try {
			// The code is put as a string ("1" or "-1"), unlike the integer codes in the
			// device-number payloads.
			obj.put("code", "" + code);
			obj.put("wifiname", apSSid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "code===" + code);
		Log.e(TAG, "wifiname==" + apSSid);
		Log.e(TAG, "apBSSid==" + apBSSid);
		Message msgSetWifiName = new Message();
		msgSetWifiName.what = SET_WIFI_NAME;
		msgSetWifiName.obj = obj;
		mHandler.sendMessage(msgSetWifiName);
	}


	/**
	 * 通过sdk连接wifi设备
	 */
	@JavascriptInterface
	public void ConnectWifiDevice(String configModel) {

		// The flag is set before the SDK call so the 25 s timeout reports a failure unless a scan
		// result clears the flag first.
		isConnectWifiTimeout = true;

		// Removing any pending timeout first means repeated calls leave only the newest 25-second
		// deadline.
		mHandler.removeMessages(GET_WIFI_DEVICE_NO_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(GET_WIFI_DEVICE_NO_TIMEOUT, 25 * 1000);

		// Uses the SSID and BSSID saved by the latest GetWifiName; if that has not run, both are
		// still null.
		MiaoApplication.getMiaoHealthManager().scanDevice_no(apSSid, apBSSid, configModel, new ScanDeviceNoListener() {

			@Override
			public void onScanResult(String wifiSn) {
				// A result cancels the pending timeout; the code is 1 whenever the SDK returns a
				// non-null device number, even an empty one.
				isConnectWifiTimeout = false;
				mHandler.removeMessages(GET_WIFI_DEVICE_NO_TIMEOUT);
				Log.e(TAG, "onScanResult =====: " + wifiSn);
				int code = -1;
				JSONObject obj = new JSONObject();
				if (wifiSn != null) {
					code = 1;
				}
				try {
					obj.put("code", code);
					obj.put("deviceno", wifiSn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msgSetWifiDeviceNo = new Message();
				msgSetWifiDeviceNo.what = SET_WIFI_DEVICE_NO;
				msgSetWifiDeviceNo.obj = obj;
				mHandler.sendMessage(msgSetWifiDeviceNo);
			}

			@Override
			public void onError(int errorCode, String msg) {
				Log.i(TAG, "未扫描到设备");
				// On an SDK error the flag stays true and the timeout message is sent at once, so
				// the page gets the same code -1 payload as after 25 s without an answer.
				isConnectWifiTimeout = true;
				Message msgSetWifiName = new Message();
				msgSetWifiName.what = GET_WIFI_DEVICE_NO_TIMEOUT;
				mHandler.sendMessage(msgSetWifiName);
			}
		});

	}

	/**
	 * 网页后退，无法后退时关闭页面
	 */
	@JavascriptInterface
	public void webviewGoback() {
		// WebView history must be touched on the UI thread, so the check and goBack are posted
		// there; without history the page call closes the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (miaoCommonWebView != null) {
					if (miaoCommonWebView.contentWebView.canGoBack()) {
						miaoCommonWebView.contentWebView.goBack();
					} else {
						finish();
					}
				}
			}
		});
	}

	/**
	 * 使用sdk扫描蓝牙设备
	 */
	@JavascriptInterface
	public void scanBLEDevice(String connect_type) {

		Log.e(TAG, "scanBLEDevice  connect_type：" + connect_type);
		// Starts the SDK first when it has no context, using the stored credentials; initApp does
		// not wait for its listener before the scan call below.
		if (MiaoApplication.getMiaoContext() == null) {
			initApp();
		}

		noticeBleState = true;
		// Passes 1000 * 30 (30000) as the third argument and no filter text; the connection type
		// string is turned into the SDK's device id.
		MiaoApplication.getMiaoHealthManager().scanBLEDevice(MiaoApplication.getDevcieId(connect_type), "", 1000 * 30,
				new MiaoScanBleListener() {

					@Override
					public void onScanbleResponse(ArrayList<HashMap<String, String>> byteBleList) {


						JSONObject obj = new JSONObject();
						try {
							// Status 21 marks a scan result; the "data" array holds one name/mac
							// object per device found, and is missing when the SDK returns a null
							// list.
							obj.put("status", 21);
							if (byteBleList != null) {
								JSONArray jsonArray = new JSONArray();
								for (HashMap<String, String> map : byteBleList) {
									JSONObject byteBleObj = new JSONObject();
									byteBleObj.put("name", map.get("name"));
									byteBleObj.put("mac", map.get("mac"));
									jsonArray.put(byteBleObj);
								}
								obj.put("data", jsonArray);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message message = new Message();
						message.obj = obj;
						message.what = BLE_SCAN;
						mHandler.sendMessage(message);

					}

					@Override
					public void onError(int ecode, String msg) {
					}

				});
	}

	/**
	 * 请求设备数据
	 *
	 * @param connect_type  设备类型
	 * @param device_sn     蓝牙mac地址
	 * @param bind_identify 蓝牙绑定标识
	 */
	@JavascriptInterface
	public void connectBleDevice(String connect_type, String device_sn, String bind_identify) {

		Log.e(TAG, "MiaoApplication.getMiaoContext()：" + MiaoApplication.getMiaoContext());
		if (MiaoApplication.getMiaoContext() == null) {
			initApp();
		}

		noticeBleState = true;
		Log.e(TAG, "connect_type：" + connect_type + "  device_sn:" + device_sn + "  device_no:" + bind_identify);

		String deviceId = MiaoApplication.getDevcieId(connect_type);
		Log.e(TAG, "getDevcieId：" + MiaoApplication.getDevcieId(connect_type));
		// Connects with the MAC address and binding identifier from the page, an empty options map
		// and zero/null for the other arguments; every result is turned into a JSON payload sent
		// with BLE_DATA_BACK.
		MiaoApplication.getMiaoHealthManager().fetchBLEConnect(deviceId, device_sn, bind_identify, new HashMap<String, Object>(), 0, null, null,
				new MiaoConnectBleListener() {

					@Override
					public void onBleStatusChange(int status, String msg) {
						if (!noticeBleState) return;
						Log.e(TAG, "蓝牙状态改变 code：" + status + " msg:" + msg);
						// Status 3, or status 5 with the message compared here, is reported to the
						// page as a failure with status -1 and type -1; all other status changes
						// are only logged.
						if (status == 3 || (status == 5 && "连接中断".equals(msg))) {

							JSONObject obj = new JSONObject();
							try {
								obj.put("status", -1);
								obj.put("type", -1);
								obj.put("data", "蓝牙连接失败");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.obj = obj;
							message.what = BLE_DATA_BACK;
							mHandler.sendMessage(message);
						}
					}


					@Override
					public void onBleDeviceMsg(int type, Object obj) {
						Log.e(TAG, type + " : " + obj);
					}

					@Override
					public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T bleDataBean) {

						Log.i(TAG, "onBleDataResponse===" + dataTypeEnum + "    bleDataBean===" + bleDataBean);
						// Callbacks after disConnectDevice are dropped here; past the gate, each
						// data type is cast to its bean class and sent with status 21 and its own
						// type number.
						if (!noticeBleState) return;
						// Type numbers sent to the page: sport 1, sleep 2, blood pressure 3,
						// glucose 4, temperature 5, body composition 7, heart rate 8, blood oxygen
						// 9, detailed sleep 11.
						if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
							BloodGlucoseBean bean = (BloodGlucoseBean) bleDataBean;
							if (bean != null) {
								Log.e(TAG, "血糖值： " + bean.getGlucose_value());

								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 4);
									JSONObject bloodGlucoseObj = new JSONObject();
									// Float readings are widened to double before put, so
									// JSONObject stores them as numbers.
									bloodGlucoseObj.put("glucose_value", (double) bean.getGlucose_value());
									bloodGlucoseObj.put("measure_time", bean.getMeasure_time());
									obj.put("data", bloodGlucoseObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);

							} else {
								Log.e(TAG, "获取血糖数据失败");
							}

						} else if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {

							TemperatureBean bean = (TemperatureBean) bleDataBean;
							if (bean != null) {
								Log.e(TAG, "体温: " + bean.getTemperature());
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 5);
									JSONObject temperatureObj = new JSONObject();
									temperatureObj.put("temperature", (double) bean.getTemperature());
									temperatureObj.put("measure_time", bean.getMeasure_time());
									obj.put("data", temperatureObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);

							} else {
								Log.e(TAG, "获取蓝牙体温数据失败");
							}

						} else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {

							SlimmingBean bean = (SlimmingBean) bleDataBean;
							if (bean != null) {

								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 7);
									JSONObject slimmingObj = new JSONObject();
									slimmingObj.put("weight", bean.getWeight());
									slimmingObj.put("fat_ratio", (double) bean.getFat_ratio());
									slimmingObj.put("muscle", (double) bean.getMuscle());
									slimmingObj.put("bone_mass", (double) bean.getBone_mass());
									slimmingObj.put("metabolism", (double) bean.getMetabolism());
									slimmingObj.put("moisture", (double) bean.getMoisture());
									slimmingObj.put("fat_scale",bean.getFat_scale());
									slimmingObj.put("bmi", (double) bean.getBmi());
									slimmingObj.put("measure_time", bean.getMeasure_time());
									obj.put("data", slimmingObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);

								Log.e(TAG, "体重:" + bean.getWeight() + "kg\n体脂率:" + bean.getFat_ratio() + "%\n肌肉量:"
										+ bean.getMuscle() + "kg" + "\n骨重:" + bean.getBone_mass() + "kg\n基础代谢:" + bean.getMetabolism() + "kcal\n体水分:" + bean.getMoisture() + "%" + "\nbmi:" + bean.getBmi());
							} else {
								Log.e(TAG, "获取蓝牙瘦身数据失败");
							}

						} else if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {

							BloodPressureBean bean = (BloodPressureBean) bleDataBean;
							if (bean != null) {
								Log.e(TAG, "高压:" + bean.getHigh_press() + "\n低压:" + bean.getLow_press() + "\n心率：" + bean.getHeart_rate());
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 3);
									JSONObject bloodPressureObj = new JSONObject();
									bloodPressureObj.put("high_press", bean.getHigh_press());
									bloodPressureObj.put("low_press", bean.getLow_press());
									bloodPressureObj.put("heart_rate", bean.getHeart_rate());
									bloodPressureObj.put("measure_time", bean.getMeasure_time());
									obj.put("data", bloodPressureObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);

							} else {
								Log.e(TAG, "获取蓝血压瘦身数据失败");
							}

						} else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {
							SleepBean bean = (SleepBean) bleDataBean;
							if (bean != null) {
								Log.e(TAG, "有效睡眠:" + bean.getEffect_duration() + "秒\n总睡眠:" + bean.getDuration() + "秒\n深睡:"
										+ bean.getDeep_time() + "秒\n浅睡:" + bean.getLight_time() + "秒\n测量时间:" + bean.getDate_time()
										+ "\n开始时间:" + bean.getStart_at() + "\n结束时间:" + bean.getEnd_at());

								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 2);

									JSONObject sleepObj = new JSONObject();
									sleepObj.put("effect_duration", bean.getEffect_duration());
									sleepObj.put("duration", bean.getDuration());
									sleepObj.put("deep_time", bean.getDeep_time());
									sleepObj.put("light_time", bean.getLight_time());
									sleepObj.put("date_time", bean.getDate_time());
									// The bean's start and end fields go out under the keys
									// start_time and end_time, which are not the getter names.
									sleepObj.put("start_time", bean.getStart_at());
									sleepObj.put("end_time", bean.getEnd_at());
									sleepObj.put("measure_time", bean.getMeasure_time());
									obj.put("data", sleepObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.e(TAG, "回调睡眠");
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);

							} else {
								Log.e(TAG, "获取蓝牙睡眠数据失败");
							}
						} else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {

							SportBean bean = (SportBean) bleDataBean;
							if (bean != null) {

								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 1);

									JSONObject sportObj = new JSONObject();
									sportObj.put("steps", bean.getSteps());
									sportObj.put("calories", bean.getCalories());
									sportObj.put("distance", bean.getDistance());
									sportObj.put("date_time", bean.getDate_time());
									sportObj.put("measure_time", bean.getMeasure_time());
									obj.put("data", sportObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);

							} else {
								Log.e(TAG, "获取蓝牙运动数据失败");
							}
						} else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {

							HeartBean bean = (HeartBean) bleDataBean;
							if (bean != null) {
								Log.e(TAG, "心率:" + bean.getHeart_rate());
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 8);
									JSONObject heartObj = new JSONObject();
									heartObj.put("heart_rate", bean.getHeart_rate());
									heartObj.put("measure_time", bean.getMeasure_time());
									obj.put("data", heartObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);

							} else {
								Log.e(TAG, "获取蓝牙瘦心率数据失败");
							}

						} else if (dataTypeEnum == DataTypeEnum.DATA_SPO2) {
							Spo2Bean bean = (Spo2Bean) bleDataBean;
							if (bean != null) {

								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 9);
									JSONObject spo2Obj = new JSONObject();
									spo2Obj.put("blood_oxygen", bean.getBlood_oxygen());
									spo2Obj.put("heart_rate", bean.getHeart_rate());
									spo2Obj.put("measure_time", bean.getMeasure_time());
									obj.put("data", spo2Obj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);


								Log.e(TAG, "血氧:" + bean.getBlood_oxygen() + "\n心率:" + bean.getHeart_rate());

							} else {
								Log.e(TAG, "获取蓝牙血氧数据失败");
							}

						} else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP_PRO) {

							SleepProBean bean = (SleepProBean) bleDataBean;

							if (bean != null) {

								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 21);
									obj.put("type", 11);
									// Detailed sleep data goes to the page as an empty data
									// object; its duration and breath count are only logged.
									JSONObject sleepObj = new JSONObject();
									obj.put("data", sleepObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.obj = obj;
								message.what = BLE_DATA_BACK;
								mHandler.sendMessage(message);

								Log.e(TAG, "总睡:" + bean.getDuration() + "\n呼吸次数:" + bean.getBreath_times());

							} else {
								Log.e(TAG, "获取蓝牙血氧数据失败");
							}
						}


					}

					@Override
					public void onError(int code, String msg) {
						// Data errors are only logged; the page gets nothing, unlike the
						// connection-failure status above.
						Log.e(TAG, "获取蓝牙数据失败");

					}
				});
	}

	/**
	 * 分享
	 *
	 * @param shareData
	 */
	@JavascriptInterface
	public void toShare(String shareData) {
		MiaoLog.i(TAG, "share json====" + shareData);
		Message msg = new Message();
		// Posts 1004 to the base handler, then gives the share JSON to the base class's
		// floatViewListener with kind "1"; detailShare uses the same path with kind "2".
		msg.what = 1004;
		mHandler.sendMessage(msg);
		floatViewListener.floatData("1", shareData);
	}

	/**
	 * 分享返回按钮恢复
	 */
	@JavascriptInterface
	public void closeShare(String webStatus) {
		Log.i(TAG, "share closeShare====");
		Message msg = new Message();
		// Both closeShare overloads post 1005 only; the overload with a parameter ignores
		// webStatus, so the page can call either form.
		msg.what = 1005;
		mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void closeShare() {
		Log.i(TAG, "share closeShare====");
		Message msg = new Message();
		msg.what = 1005;
		mHandler.sendMessage(msg);
	}

	/**
	 * 详情分享
	 *
	 * @param shareUrl 分享url
	 */
	@JavascriptInterface
	public void detailShare(String shareUrl) {
		Log.i(TAG, "share url====" + shareUrl);
		Message msg = new Message();
		msg.what = 1004;
		mHandler.sendMessage(msg);
		floatViewListener.floatData("2", shareUrl);

	}

	/**
	 * 断开设备连接
	 */
	@JavascriptInterface
	public void disConnectDevice() {
		Log.i(TAG, "disConnectDevice====");
		// Clearing the flag before disconnecting makes the listeners ignore any status or data
		// callbacks that still arrive.
		noticeBleState = false;
		MiaoApplication.getMiaoHealthManager().disConnectAll();
	}


	/**
	 * 启动扫码
	 */
	@JavascriptInterface
	public void startScanCode() {
		Log.e(TAG, "startScanCode");
		Intent intent = new Intent(this, CaptureActivity.class);
		// Request code 1001 identifies this scanner when its result comes back to the activity.
		startActivityForResult(intent, 1001);
	}

	/**
	 * 通知页面
	 */
	@JavascriptInterface
	public void currentPage(String str) {
		// "home" or any string containing "healthhome" hides the title and shows the device
		// button; "devicelist" shows both and leaves isHome as it was; any other value, null
		// included, shows the title, hides the device button and clears isHome.
		if ((str != null && str.contains("healthhome")) || (str != null && str.equals("home"))) {
			isHome = true;
			mHandler.sendEmptyMessage(SET_TITLE_BUTTON_GONE);
			mHandler.sendEmptyMessage(SET_TITLE_LAYOUT_GONE);
		} else if (str != null && str.equals("devicelist")) {
			mHandler.sendEmptyMessage(SET_MYBUTTONVISABLE);
			mHandler.sendEmptyMessage(SET_TITLE_LAYOUT_VISIABLE);

		} else {
			isHome = false;
			mHandler.sendEmptyMessage(SET_TITLE_LAYOUT_VISIABLE);
			mHandler.sendEmptyMessage(SET_MYBUTTONGONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its thread, so CONNECT_DEVICE is no longer posted to the
		// handler of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "isJump====" + isJump);
		// The back key is always consumed and goes through goBackJump; only other keys reach the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			goBackJump();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回
	 */
	private void goBackJump() {
		// With web history the device connection is dropped, refreshData() is called if
		// updateHardware marked the page, 1005 is posted, and then the web view steps back; with
		// no history the activity closes.
		if (miaoCommonWebView.contentWebView.canGoBack()) {
			disConnectDevice();
			Log.i(TAG, "isJump====" + isJump);
			if (isJump) {
				// Cleared before the refresh call, so one updateHardware call triggers a single
				// refreshData() on the next back navigation.
				isJump = false;
				if(miaoCommonWebView!=null){
					miaoCommonWebView.loadUrl("javascript:refreshData()");
				}
			}
			mHandler.sendEmptyMessage(1005);
			miaoCommonWebView.contentWebView.goBack();
		} else {
			finish();
		}
	}

}
