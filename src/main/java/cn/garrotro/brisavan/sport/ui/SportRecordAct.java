/*
 * Runs the live sport-tracking screen over a map. It asks the presenter for the current record
 * under Common.DATA_RECORD and, when the record comes back, redraws time, calories, distance and
 * speed, playing an assets clip on whole minutes. Buttons do not drive tracking directly: each
 * press becomes a broadcast with action Common.ACTION_BTN_STATE carrying a LocationEnum state. A
 * GPS-provider receiver forces a pause when GPS turns off. Ending opens a bottom dialog whose
 * finish button either opens SportSave with the record and any uploaded photo URL, or just closes,
 * depending on isSave.
 */
package cn.garrotro.brisavan.sport.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.bean.SportData;
import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.cache.SharedPreferencesManager;
import cn.garrotro.brisavan.sport.cache.SharedPreferencesUtil;
import cn.garrotro.brisavan.sport.map.GaodeLocation;
import cn.garrotro.brisavan.sport.map.LocatonTool;
import cn.garrotro.brisavan.sport.map.eume.LocationEnum;
import cn.garrotro.brisavan.sport.mvp.BaseMvpActivity;
import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.sportrecord.SportRecordModel;
import cn.garrotro.brisavan.sport.mvp.sportrecord.SportRecordPresent;
import cn.garrotro.brisavan.sport.net.MiaoSportImpl;
import cn.garrotro.brisavan.sport.net.MiaoSportUploadListener;
import cn.garrotro.brisavan.sport.service.location.LocationService;
import cn.garrotro.brisavan.sport.utils.BitmapUtil;
import cn.garrotro.brisavan.sport.utils.DensityUtil;
import cn.garrotro.brisavan.sport.utils.MToast;
import cn.garrotro.brisavan.sport.utils.NetUtil;
import cn.garrotro.brisavan.sport.utils.SportUtils;
import cn.garrotro.brisavan.sport.utils.TUtils;

import com.amap.api.maps.MapView;
import com.brisavan.basewebview.utils.MiaoUtil;
import com.miaopuls1.util.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own click, checked-change and permission-result listener, so every view and
 * dialog button routes through onClick and onCheckedChanged below.
 */
public class SportRecordAct extends BaseMvpActivity<SportRecordPresent,SportRecordModel> implements MvpInteface.View,View.OnClickListener,ActivityCompat.OnRequestPermissionsResultCallback,CompoundButton.OnCheckedChangeListener{
	private ToggleButton btn_start,btn_pause;
	private Button btn_finish,btn_cancle;
	private ImageButton btn_left;
	private TextView tv_time,tv_kcal,tv_speed,tv_distance,tv_hint,tv_title;
	private ImageView iv_take_photo;
	/**
	 * Request code for CustomCameraActivity; onActivityResult handles only results carrying this
	 * code.
	 */
	private int mRequestPhotoCode = 1000;
	/**
	 * Seconds, compared against getSportTime(): a 59 s session gives 59 - 60 < 0 and cannot be
	 * saved, while 60 s can.
	 */
	private long minSportTime = 60;//设置最小有效的运动数据是一分钟
	/**
	 * Chosen when the finish dialog opens and read by the finish button to decide whether
	 * SportSave is opened.
	 */
	private boolean isSave = false;
	private  Dialog dialog;
	private SportData sportData;
	private LocatonTool locatonTool;
	private MapView mapView;
	/**
	 * Only END lets the back key and the title back button leave the page; the stop press sets it
	 * and cancel resets it to CONTINUE.
	 */
	private LocationEnum sportState = LocationEnum.START;
	private String photoFile;
	private String uploadImageUrl;
	private String IMAGE_FILE_NAME = "mps_sport_photo.png";
	private SharedPreferencesUtil cache;
	private GpsStatusReceiver gpsStatusReceiver;
	private boolean currentGPSState = false;
	private GpsDialog hint_dialog;
	/**
	 * Allows one permission request per round; startAppSettings sets it back to true so returning
	 * from settings checks again.
	 */
	private boolean isNeedCheck = true;
	protected String[] needPermissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION};
	//声明播放器
	private MediaPlayer player = new MediaPlayer();
	//播放的音频名
	private String[] musicFileName =
		{ "sportmusic/sportcontinue.mp3",
				"sportmusic/sportpause.mp3",
				"sportmusic/sportend.mp3" };

	/**
	 * Acquired in onPause and released in onResume and onDestroy, so the CPU stays awake only
	 * while the page is in the background.
	 */
	PowerManager.WakeLock mWakeLock;
	@Override
	public int getContentViewName() {
		return R.layout.mps_sport_location;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mapView is assigned in initView, so that must already have run inside super.onCreate
		// before the saved state is forwarded to the map.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		// The result arrives later in onDataBack with the same tag.
		mPresenter.getData(this, Common.DATA_RECORD);
		GaodeLocation gaodeLocation = new GaodeLocation(this,mapView);
		locatonTool = new LocatonTool<>(gaodeLocation);
		locatonTool.startLocation(true);
		// Checking the toggle and then calling its click listener runs the start branch of
		// onClick, which sends START or, with GPS off, shows the GPS dialog.
		btn_start.setChecked(true);
		btn_start.callOnClick();
	}

	/**
	 * 播放assets中音乐
	 */
	private void playMusic(final String path) {
		// With no handler the clip is skipped silently; posting queues playback on the handler
		// rather than running it in the caller.
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					/** 重置多媒体 */
					player.reset();
					AssetFileDescriptor assetFileDescriptor = getAssets()
						.openFd(path);
					player.setDataSource(assetFileDescriptor.getFileDescriptor(),
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
					player.prepare(); // 准备
					player.start(); // 开始播放
				} catch (IOException e) {
					// A missing asset or a prepare failure is only logged, so that clip is simply
					// not heard.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 播放assets 配置 的音频
	 */
	private void playMusic(final int index) {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Valid indices are 0 to 2; a negative index plays nothing.
					if (index < 0) {
						return;
					}
					/** 重置多媒体 */
					player.reset();
					AssetFileDescriptor assetFileDescriptor = getAssets()
							.openFd(musicFileName[index]);
					player.setDataSource(assetFileDescriptor.getFileDescriptor(),
							assetFileDescriptor.getStartOffset(),
							assetFileDescriptor.getLength());
					player.prepare(); // 准备
					player.start(); // 开始播放
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDataError(String tag, String msg) {

	}

	@Override
	public void initView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("运动追踪");
		btn_left = (ImageButton)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		mapView = (MapView)findViewById(R.id.map);
		tv_kcal = (TextView)findViewById(R.id.tv_kcal);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_speed = (TextView)findViewById(R.id.tv_speed);
		tv_distance = (TextView)findViewById(R.id.tv_distance);
		btn_start = (ToggleButton)findViewById(R.id.btn_start);
		btn_pause = (ToggleButton)findViewById(R.id.btn_pause);
		iv_take_photo = (ImageView)findViewById(R.id.iv_take_photo);
		// The same asset typeface is applied to all four numeric readouts.
		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/League_Gothic.ttf");
		tv_time.setTypeface(typeface);
		tv_kcal.setTypeface(typeface);
		tv_speed.setTypeface(typeface);
		tv_distance.setTypeface(typeface);
		btn_start.setOnClickListener(this);
		btn_pause.setOnClickListener(this);
		btn_pause.setOnCheckedChangeListener(this);//暂停键状态改变事件
		iv_take_photo.setOnClickListener(this);
		// Preferences holding the chosen sport way; onDataBack reads it through
		// SportUtils.GetDataToSp.
		cache = SharedPreferencesManager.getInstance().getSharedPreferencesUtil(mContext,Common.SP_SPORT_WAY);
		// Registers the GPS provider receiver; it is unregistered in onDestroy.
		ready(mContext);
		title_layout = (RelativeLayout)findViewById(R.id.title_layout);
		// Gives the title bar a fixed 50 dp height and a top margin equal to the status bar
		// height, so it sits below the status bar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(this,50));
		params.setMargins(0,MiaoUtil.getStatusBarHeight(this),0,0);
		title_layout.setLayoutParams(params);
	}
	private RelativeLayout title_layout;

	@Override
	public void onDataBack(String tag, Object o) {
		if(tag == Common.DATA_RECORD){
			sportData = (SportData) o;
			// Marks the record so its points are inserted into the GPS table.
			sportData.setNeedGps(true);//是否插入gps表
			// The cached sport way wins; the intent extra "SportWayData" is used only when the
			// cache returns null.
			if(SportUtils.GetDataToSp(cache) != null){
				sportWayBean = SportUtils.GetDataToSp(cache);
			}else{
				sportWayBean = getIntent().getParcelableExtra("SportWayData");
			}
			if(sportData != null){
				String time = TUtils.formatDate(sportData.getSportTime(),TUtils.format);//xx:xx
				// Sport time is in seconds; at 120 s, 120 % 60 == 0 and "sportmusic/sport2.mp3" is
				// played, and at 0 s the path becomes "sportmusic/sport0.mp3".
				if(sportData.getSportTime() % 60 == 0){
					String miao = "sportmusic/sport"+ sportData.getSportTime()/60 + ".mp3";
					playMusic(miao);
				}
				tv_time.setText(time);
				if(sportWayBean != null){
					double meimiaokaluli =  sportWayBean.getMei_degreasing();
					// A stored rate of 0 falls back to 3.5.
					if(meimiaokaluli == 0){
						meimiaokaluli = 3.5;
					}
					// Minutes use integer division, so 150 s counts as 2 minutes; the weight comes
					// from um.
					float kcalorie = SportUtils.getKcal(meimiaokaluli,um.getWeight(),sportData.getSportTime()/60);
					sportData.setKcal(kcalorie);
					// The value is truncated for display, but the stored record keeps the full
					// float.
					tv_kcal.setText(""+(int)kcalorie);//卡路里
				}
				tv_distance.setText(String.format("%.1f",sportData.getDistance()));
				tv_speed.setText(String.format("%.1f", sportData.getAvSpeed()));
			}
		}
	}

	/**
	 * Passes the sport way, the uploaded photo URL, the local photo path and the current record to
	 * SportSave under the keys it reads.
	 */
	private void jumpSportSave(SportWayDetail sportWayBean,String uploadImageUrl,String photoFile){
		Intent intent = new Intent(this,SportSave.class);
		intent.putExtra("SportWayData",sportWayBean);
		intent.putExtra("photoUrl",uploadImageUrl);
		intent.putExtra("photoFile",photoFile);
		intent.putExtra(Common.DATA_RECORD,sportData);
		startActivity(intent);
	}

	@Override
	public void permissionRationale(int requestCode) {

	}

	@Override
	public void permissionCustomRationale(int requestCode) {

	}
	@Override
	public void pageIntent(int pageCode, Intent intent) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG,"onResume");
		mapView.onResume();
		// The permission is requested on resume unless a request was already made, and returning from settings checks it again.
		checkGps();
		// Back in the foreground, the background wake lock is no longer needed.
		releaseWakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG,"onPause");
		mapView.onPause();
		// Keeps the CPU running while the screen is off or the page is hidden, so tracking can go
		// on.
		acquireWakeLock();
	}
	private void checkGps() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only the coarse permission is checked, but both coarse and fine are requested
			// together.
			if (isNeedCheck && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// The explanation dialog is shown only after the request is denied.
				// Cancelling the dialog closes the page.
				isNeedCheck = false;
				ActivityCompat.requestPermissions(this, needPermissions, 1);
				return;
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// An empty result array, as when the request is interrupted, counts as denied and also
			// shows the dialog.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			if (!granted) {
				showMissingPermissionDialog();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		mPresenter.onDestory();
		locatonTool.onDestroy();
		releaseWakeLock();

		try {
			// Stopping the service and unregistering are wrapped together, so a failure in either
			// is only logged and destroy still completes.
			stopService(new Intent(this,LocationService.class));
			if (gpsStatusReceiver!=null){
				unregisterReceiver(gpsStatusReceiver);
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * The state is stored under the action string itself as its extra key, so receivers read it
	 * with the same action constant.
	 */
	public void sendMsg(String action, Parcelable state){
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra(action,state);
		mIntent.addFlags(0x01000000);// FLAG_RECEIVER_INCLUDE_BACKGROUND
		sendBroadcast(mIntent);
	}

	@Override
	public void onBackPressed() {
		// Back is refused while a session is running; it only works once the finish dialog has set
		// END.
		if(sportState != LocationEnum.END){
			MToast.showToast("请结束运动");
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except cancel is handled, but only for the camera request code.
		if ((resultCode != RESULT_CANCELED) &&  (requestCode == mRequestPhotoCode)) {
			if(data != null){
				final String pathSavePhoto = data.getStringExtra("pathSavePhoto");//"/storage/emulated/0/mps_sport_photo.png"
			// The path is stored before the empty check, so an empty result also clears the
			// earlier photo path.
			photoFile = pathSavePhoto;
			if(TextUtils.isEmpty(pathSavePhoto)){
				MToast.showToast("上传图片失败");
				return;
			}
				// Decoding, compressing and uploading run on a new thread to keep the UI thread
				// free.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String IMAGE_FILE = pathSavePhoto;
						try{
							//压缩图片保存
							Bitmap bitmap = BitmapUtil.getBitmapByPath(pathSavePhoto);
							// The compressed copy always goes to the same file in external
							// storage, replacing any earlier one.
							IMAGE_FILE = Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME;
							File file = new File(IMAGE_FILE);
							if(file.exists()){
								file.delete();
							}
							FileOutputStream fout = new FileOutputStream(file);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							// Re-encodes as JPEG at quality 80 before writing.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							byte[] bytes = bos.toByteArray();
							fout.write(bytes);
							fout.close();
						}catch(Exception e){
							//压缩失败时上传原图
							IMAGE_FILE = pathSavePhoto;
						}catch(OutOfMemoryError e){
							IMAGE_FILE = pathSavePhoto;
							System.gc();
						}
						final File file = new File(IMAGE_FILE);
						MiaoSportImpl.getInstance().uploadFile(new MiaoSportUploadListener() {
							@Override
							public void onUploadResponse(String imagePath) {
								// The URL is set only when this callback arrives; the finish
								// button passes whatever the field holds at that moment, possibly
								// null.
								uploadImageUrl = imagePath;
								if (TextUtils.isEmpty(uploadImageUrl) || uploadImageUrl.equals(
									"unsuccessful")) {
									MToast.showToast("图片上传失败");
								}
							}

							@Override
							public void onError(int errorCode, String msg) {
								Log.e(TAG ,"onError ===== " + msg);
								MToast.showToast("图片上传失败");
							}
						}, IMAGE_FILE, file);
					}
				}).start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_start) {
				// A ToggleButton flips its state before the click listener runs, so checked here
				// means the user is starting and unchecked means stop was pressed.
				if(btn_start.isChecked()){
					if(!SportUtils.isOPen(mContext)){
						showdialog();
					}else{
						Log.e(TAG,"发送开始广播");
						sendMsg(Common.ACTION_BTN_STATE,LocationEnum.START);
					}
				}else {
					sendMsg(Common.ACTION_BTN_STATE,LocationEnum.PAUST);
					// Pauses tracking and re-checks the button, so the stop button stays visible
					// while the finish dialog is open.
					btn_start.setChecked(true);
					// Saving needs at least minSportTime and a network: 75 s online gives a save,
					// 75 s offline or 45 s gives the end-without-saving prompt.
					if(sportData != null && sportData.getSportTime() - minSportTime >= 0){
						if(NetUtil.chackNetStatus(mContext)){
							// finishDialog must run first, because it sets btn_finish and tv_hint,
							// which the lines after it write to.
							finishDialog();
							isSave = true;//结束时保存运动数据
							// Set before the user confirms; the cancel button puts it back to
							// CONTINUE.
							sportState = LocationEnum.END;
							tv_hint.setVisibility(View.GONE);
							btn_finish.setText("结束并保存");
						}else{
							finishDialog();
							sportState = LocationEnum.END;
							isSave = false;
							tv_hint.setText("当前网络不给力，数据无法保存，确认结束吗？");
							tv_hint.setVisibility(View.VISIBLE);
							btn_finish.setText("结束");
						}
					}else{
						finishDialog();
						sportState = LocationEnum.END;
						isSave = false;
						tv_hint.setText("本次运动时间太短，无法保存，确定要结束吗？");
						tv_hint.setVisibility(View.VISIBLE);
						btn_finish.setText("结束");
					}
				}
		} else if (id == R.id.btn_pause) {
				// Checked after the click means paused.
				if (btn_pause.isChecked()) {// 点击后的状态
					playMusic(1);// 暂停
					sendMsg(Common.ACTION_BTN_STATE,LocationEnum.PAUST);
				} else {
					// Resuming with GPS off shows the GPS dialog and checks the button again, so
					// the session stays paused.
					if(!SportUtils.isOPen(mContext)){
						showdialog();
						btn_pause.setChecked(true);
					}else{
						playMusic(0);// 继续运动
						sendMsg(Common.ACTION_BTN_STATE,LocationEnum.CONTINUE);
					}
				}
		} else if (id == R.id.iv_take_photo) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CustomCameraActivity.class);
				startActivityForResult(intent,mRequestPhotoCode);
		} else if (id == R.id.btn_finish) {
				// Both paths broadcast END, dismiss the dialog, play the end clip and close the
				// page; only the save path opens SportSave first.
				if(isSave){
					sendMsg(Common.ACTION_BTN_STATE,LocationEnum.END);
					dialog.dismiss();
					jumpSportSave(sportWayBean,uploadImageUrl,photoFile);
					playMusic(2);// 结束运动
					finish();
				}else{
					sendMsg(Common.ACTION_BTN_STATE,LocationEnum.END);
					dialog.dismiss();
					playMusic(2);// 结束运动
					finish();
				}
		} else if (id == R.id.btn_cancle) {
				// Cancel undoes the pause that the stop press sent and resumes tracking.
				sportState = LocationEnum.CONTINUE;
				sendMsg(Common.ACTION_BTN_STATE,LocationEnum.CONTINUE);
				dialog.dismiss();
		} else if (id == R.id.btn_left) {
				// Same rule as onBackPressed for the title back button.
				if(sportState != LocationEnum.END){
					MToast.showToast("请结束运动");
				}else{
					super.onBackPressed();
				}
		}
	}

	public void finishDialog(){
		// The dialog is built once, but its content view is set again on every show, so the
		// buttons and hint are looked up anew and their listeners reattached each time.
		if(dialog == null){
			dialog = new Dialog(this,R.style.mps_sport_dialog_c);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(keylistener);
		}
		dialog.show();
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0,0,0,0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Shown full width and pinned to the bottom of the screen.
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(R.layout.mps_sport_dialog);
		btn_finish = (Button)dialog.findViewById(R.id.btn_finish);
		btn_cancle = (Button)dialog.findViewById(R.id.btn_cancle);
		tv_hint = (TextView)dialog.findViewById(R.id.tv_hint);
		btn_finish.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
	}

	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Swallows the first back press, so with outside touches disabled the dialog closes
			// only through its buttons.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	private boolean getGPSState(Context context) {
		LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True only when the GPS provider itself is enabled; network location does not count.
		return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);

	}
	public void ready(Context context) {
		gpsStatusReceiver = new GpsStatusReceiver();
		final IntentFilter intentFilter = new IntentFilter();
		// This broadcast fires whenever any location provider is switched on or off.
		intentFilter.addAction("android.location.PROVIDERS_CHANGED");
		context.registerReceiver(gpsStatusReceiver, intentFilter);

	}

	private class GpsStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
				// Any provider change rechecks GPS, and the result is kept in currentGPSState.
				currentGPSState = getGPSState(context);

				// GPS off checks pause and runs its click, which plays the pause clip and
				// broadcasts PAUST, even if already paused; GPS coming back does not resume
				// automatically.
				if (!currentGPSState) {
					btn_pause.setChecked(true);
					btn_pause.callOnClick();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.btn_pause) {
				// A paused button shows the continue icon and a running one shows the stop icon.
				if(isChecked){
					btn_pause.setBackgroundResource(R.drawable.mps_sport_iv_continue);
				}else{
					btn_pause.setBackgroundResource(R.drawable.mps_sport_iv_stop);
				}
		}
	}
	protected void showdialog() {
		// Built once and reused; "go" opens the GPS settings, the other button only dismisses it
		// and shows a toast.
		if(hint_dialog == null){
			hint_dialog = new GpsDialog(this,R.layout.mps_sport_gps_hint_dialog,300f,300f);
			hint_dialog.findViewById(R.id.bt_go).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hint_dialog.dismiss();
					SportUtils.gotoSetGPS(mContext);
				}
			});
			hint_dialog.findViewById(R.id.bt_dis).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hint_dialog.dismiss();
					MToast.showToast("请开启GPS定位功能");
				}
			});
		}
			hint_dialog.show();
	}

	//显示提示信息
	private void showMissingPermissionDialog() {
		// Not cancelable: "cancel" closes the page and "settings" opens this app's details screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(SportRecordAct.this);
		builder.setTitle("提示");
		builder.setMessage("当前应用缺少必要权限。\\n\\n请点击\\\"设置\\\"-\\\"权限\\\"-打开所需权限。");
		// 拒绝, 关闭当前页面
		builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

		builder.setPositiveButton("设置",
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startAppSettings();
				}
			});

		builder.setCancelable(false);
		builder.show();
	}

	// 启动应用的设置
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		// Lets onResume request the permission again after the user returns from settings.
		isNeedCheck = true;
		startActivity(intent);
	}

	public void acquireWakeLock() {
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(POWER_SERVICE);
			// A partial lock tagged with the class name keeps only the CPU awake; making it
			// non-reference-counted means a single release frees it.
			mWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
			if (null != mWakeLock) {
				mWakeLock.acquire();
				mWakeLock.setReferenceCounted(false);
			}

		}
	}

	public void releaseWakeLock() {
		// Releasing also clears the field, so the next onPause creates and acquires a fresh lock.
		if (null != mWakeLock && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
