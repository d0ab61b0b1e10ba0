/*
 * Runs a workout session that records no route: it shows elapsed time and calories from presenter
 * callbacks, plays audio cues from assets, and broadcasts every button state change (start, pause,
 * continue, end) through sendMsg. The user can take a photo, which is shrunk and uploaded on a
 * worker thread. Stopping shows a bottom dialog that either opens SportSave with the record, photo
 * URL and path, or just closes the screen. A partial wake lock is held while the activity is
 * paused and released when it resumes or is destroyed. Back navigation is blocked until sportState
 * reaches END.
 */
package cn.garrotro.brisavan.sport.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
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
import cn.garrotro.brisavan.sport.map.NoLocationState;
import cn.garrotro.brisavan.sport.map.eume.LocationEnum;
import cn.garrotro.brisavan.sport.mvp.BaseMvpActivity;
import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.sportnorecord.SportNoRecordModel;
import cn.garrotro.brisavan.sport.mvp.sportnorecord.SportNoRecordPresent;
import cn.garrotro.brisavan.sport.net.MiaoSportImpl;
import cn.garrotro.brisavan.sport.net.MiaoSportUploadListener;
import cn.garrotro.brisavan.sport.service.location.LocationService;
import cn.garrotro.brisavan.sport.utils.BitmapUtil;
import cn.garrotro.brisavan.sport.utils.DensityUtil;
import cn.garrotro.brisavan.sport.utils.MToast;
import cn.garrotro.brisavan.sport.utils.NetUtil;
import cn.garrotro.brisavan.sport.utils.SportUtils;
import cn.garrotro.brisavan.sport.utils.TUtils;

import com.brisavan.basewebview.utils.MiaoUtil;
import com.miaopuls1.util.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the presenter's view callback and as the single click and checked-change listener for
 * the screen and for the finish dialog's buttons.
 */
public class SportNoRecordAct extends BaseMvpActivity<SportNoRecordPresent,SportNoRecordModel> implements MvpInteface.View, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created in initView and torn down in onDestroy.
     */
    private NoLocationState state;
    /**
     * Latest record delivered by onDataBack; it is null until the first callback, and the stop
     * logic then treats the session as too short.
     */
    private SportData sportData;
    private TextView tv_time, tv_kcal, tv_hint;
    private ToggleButton btn_start, btn_pause;
    private ImageView iv_take_photo;
    /**
     * Written from the upload callback on another thread; it stays null if the user finishes
     * before the upload answers, and SportSave then receives null.
     */
    private String uploadImageUrl;
    private ImageButton btn_left;
    private TextView tv_title;
    private RelativeLayout title_layout;

    /**
     * Non-null only between acquireWakeLock and releaseWakeLock.
     */
    PowerManager.WakeLock mWakeLock;

    private SharedPreferencesUtil cache;
    /**
     * Path returned by the camera screen; it is stored even when empty.
     */
    private String photoFile;
    private Dialog dialog;
    private Button btn_finish, btn_cancle;
    /**
     * Same code is checked in onActivityResult to recognise the camera result.
     */
    private int mRequestPhotoCode = 1000;
    /**
     * Decided when the finish dialog opens; btn_finish reads it to choose between saving and
     * simply closing.
     */
    private boolean isSave = false;
    /**
     * Compared directly against getSportTime(), which the same class divides by 60 to get minutes.
     */
    private long minSportTime = 60;
    /**
     * Gates leaving the screen; only END lets onBackPressed and btn_left go back.
     */
    private LocationEnum sportState = LocationEnum.START;
    private String IMAGE_FILE_NAME = "mps_sport_photo.png";
    private MediaPlayer player = new MediaPlayer();
    /**
     * Indexed by playMusic(int): 0 for continue, 1 for pause and 2 for end.
     */
    private String musicFileName[] = {"sportmusic/sportcontinue.mp3", "sportmusic/sportpause.mp3", "sportmusic/sportend.mp3"};

    @Override
    public int getContentViewName() {
        return R.layout.mps_sport_no_record;
    }

    @Override
    public void initView() {

        tv_title =   findViewById(R.id.tv_title);
        tv_title.setText("运动追踪");
        btn_left =   findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        tv_kcal =   findViewById(R.id.tv_kcal);
        tv_time =   findViewById(R.id.tv_time);
        // The same asset font is applied to both numeric counters.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/League_Gothic.ttf");
        tv_time.setTypeface(fontFace);
        tv_kcal.setTypeface(fontFace);
        btn_start =   findViewById(R.id.btn_start);
        btn_pause =   findViewById(R.id.btn_pause);
        iv_take_photo =   findViewById(R.id.iv_take_photo);
        state = new NoLocationState(this);
        btn_start.setOnClickListener(this);
        btn_pause.setOnClickListener(this);
        btn_pause.setOnCheckedChangeListener(this);
        iv_take_photo.setOnClickListener(this);
        // Checking the toggle before callOnClick sends onClick into its checked branch, so the
        // session is set to START and broadcast as soon as the views exist.
        btn_start.setChecked(true);
        btn_start.callOnClick();
        cache = SharedPreferencesManager.getInstance().getSharedPreferencesUtil(mContext, Common.SP_SPORT_WAY);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        // The title bar is fixed at 50dp, and a top margin equal to the status bar height pushes
        // it below the status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
        layoutParams.setMargins(0, MiaoUtil.getStatusBarHeight(this), 0, 0);
        title_layout.setLayoutParams(layoutParams);
    }

    /**
     * Posts to handler so all MediaPlayer work is serialised on that handler's thread. reset()
     * returns the player to idle, which setDataSource requires when a previous cue was loaded.
     * openFd works only on uncompressed assets; a missing or compressed file throws IOException,
     * which is logged, and the cue is skipped.
     */
    private void playMusic(final String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    player.reset();
                    AssetManager assetManager = getAssets();
                    AssetFileDescriptor fileDescriptor = assetManager.openFd(name);
                    player.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same as the name variant, but it picks from musicFileName; callers pass 0 to 2, and a
     * negative position plays nothing.
     */
    private void playMusic(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (position < 0) {
                        return;
                    }
                    player.reset();
                    AssetManager assetManager = getAssets();
                    AssetFileDescriptor fileDescriptor = assetManager.openFd(musicFileName[position]);
                    player.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void initData() {
        // Asks the presenter for the current record; each answer arrives in onDataBack under the
        // same action key.
        mPresenter.getData(this,Common.DATA_RECORD);
    }

    @Override
    public void onDataBack(String action, Object obj) {
        if (action == Common.DATA_RECORD) {
            sportData = (SportData) obj;
            sportData.setNeedGps(false);
            // A sport way cached in preferences takes precedence over the one passed in the
            // launching intent.
            if (null != SportUtils.GetDataToSp(cache)) {
                sportWayBean = SportUtils.GetDataToSp(cache);
            } else {
                sportWayBean = (SportWayDetail) getIntent().getParcelableExtra("SportWayData");
            }
            if (null != sportData) {
                // A spoken cue is played on each whole minute, for example 120 seconds plays
                // "sportmusic/sport2.mp3".
                if(sportData.getSportTime()%60==0){
                    playMusic("sportmusic/sport" + sportData.getSportTime()/60+ ".mp3");
                }
                String time = TUtils.formatDate(sportData.getSportTime(), TUtils.format);
                tv_time.setText(time);
                if (null != sportWayBean) {
                    // Minutes come from integer division, so 150 seconds counts as 1, and the
                    // result is truncated to an int before it is shown and stored on the record.
                    int kcal = (int) SportUtils.getKcal(sportWayBean.getMei_degreasing(), um.getWeight(),
                            sportData.getSportTime() / 60);
                    tv_kcal.setText(kcal + "");
                    sportData.setKcal(kcal);
                }
            }
        }
    }

    @Override
    public void onDataError(String action, String error) {
    }

    @Override
    public void pageIntent(int action, Intent intent) {
    }

    @Override
    public void permissionCustomRationale(int requestCode) {

    }

    @Override
    public void permissionRationale(int requestCode) {

    }

    /**
     * Sends the sport way, photo URL, local photo path and current record to SportSave under the
     * keys it reads.
     */
    private void jumpSportSave(SportWayDetail bean, String photoUrl, String photoFile) {
        Intent intent = new Intent(this, SportSave.class);
        intent.putExtra("SportWayData", bean);
        intent.putExtra("photoUrl", photoUrl);
        intent.putExtra("photoFile", photoFile);
        intent.putExtra(Common.DATA_RECORD, sportData);
        startActivity(intent);
    }

    /**
     * The action string is used both as the intent action and as the extra key, so receivers read
     * the payload with the same string.
     */
    public void sendMsg(String action, Parcelable object) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(action, object);
        // also deliver to receivers in background apps
        intent.addFlags(0x01000000);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        if (sportState == LocationEnum.END) {
            super.onBackPressed();
        } else {
            MToast.showToast("请结束运动");
        }
    }

    @Override
    protected void onResume() {
        // Releasing here and acquiring in onPause means the CPU is kept awake only while the
        // screen is in the background.
        super.onResume();
        releaseWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        // Presenter, state and LocationService teardown run inside a catch-all, so an error in one
        // skips the rest without crashing the destroy.
        super.onDestroy();
        releaseWakeLock();
        try {
           mPresenter.onDestory();
            state.onDestory();
            stopService(new Intent(this, LocationService.class));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // A cancelled camera result is ignored; otherwise only the photo request with data is
        // handled.
        if (resultCode == RESULT_CANCELED) {
        } else if (requestCode == mRequestPhotoCode && data != null) {
            final String pathSavePhoto = data.getStringExtra("pathSavePhoto");
            photoFile = pathSavePhoto;
            if (TextUtils.isEmpty(pathSavePhoto)) {
                MToast.showToast( "上传图片失败");
                return;
            }

            // The decode, recompress and upload run off the UI thread. If any exception or an
            // OutOfMemoryError happens, the original full-size path is uploaded instead of the
            // shrunk copy.
            final Thread th = new Thread(new Runnable() {

                @Override
                public void run() {
                    String pathSaveSmallPhoto = pathSavePhoto;
                    try {
                        Bitmap smallBitmap = BitmapUtil.getBitmapByPath(pathSavePhoto);
                        pathSaveSmallPhoto = Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME;
                        Log.e(TAG, "缩小的路径为==============" + pathSaveSmallPhoto);
                        File file = new File(pathSaveSmallPhoto);
                        // Uses a fixed file name, so the previous shrunk photo is deleted and
                        // replaced each time.
                        if (file.exists())
                            file.delete();
                        FileOutputStream out = new FileOutputStream(file);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Encoded to memory as JPEG at quality 80, then written to the file in one
                        // call.
                        smallBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] datas = baos.toByteArray();
                        out.write(datas);
                        out.close();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        pathSaveSmallPhoto = pathSavePhoto;
                    } catch (OutOfMemoryError e) {
                        Log.e(TAG,e.getMessage());
                        pathSaveSmallPhoto = pathSavePhoto;
                        System.gc();
                    }

                    File imageFile = new File(pathSaveSmallPhoto);
                    MiaoSportImpl.getInstance().uploadFile(new MiaoSportUploadListener() {
                        @Override
                        public void onUploadResponse(String result) {
                            uploadImageUrl = result;
                            // An empty result or the literal "unsuccessful" counts as a failed
                            // upload, but the value is still kept in uploadImageUrl.
                            if(TextUtils.isEmpty(uploadImageUrl)||uploadImageUrl.equals("unsuccessful")){
                                MToast.showToast("图片上传失败");
                            }
                        }

                        @Override
                        public void onError(int status, String message) {
                            Log.e(TAG, "onError ===== " + message);
                            MToast.showToast("图片上传失败");
                        }
                    }, pathSaveSmallPhoto, imageFile);
                }
            });
            th.start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_go) {
        } else if (id == R.id.btn_start) {
                // The toggle turns unchecked when the user presses it to stop. The session is
                // broadcast as paused, and the toggle is re-checked so it still looks running
                // while the dialog decides.
                if (btn_start.isChecked()) {
                    sportState = LocationEnum.START;
                    sendMsg(Common.ACTION_BTN_STATE, LocationEnum.START);
                } else {
                    sendMsg(Common.ACTION_BTN_STATE, LocationEnum.PAUST);
                    btn_start.setChecked(true);
                    // Example: a 45 second record gives 45 - 60 < 0, so the session ends without
                    // saving; at 90 seconds the network check decides.
                    if (null != sportData && sportData.getSportTime() - minSportTime >= 0) {
                        if (NetUtil.chackNetStatus(mContext)) {
                            // finishDialog must run first because it binds btn_finish and tv_hint,
                            // which the following lines use.
                            finishDialog();
                            isSave = true;
                            sportState = LocationEnum.END;
                            tv_hint.setVisibility(View.GONE);
                            btn_finish.setText("结束并保存");
                        } else {
                            finishDialog();
                            sportState = LocationEnum.END;
                            isSave = false;
                            tv_hint.setText("当前网络不给力，数据无法保存，确认结束吗？");
                            tv_hint.setVisibility(View.VISIBLE);
                            btn_finish.setText("结束");
                        }
                    } else {
                        // Too short to save; the hint is shown with the text the dialog layout
                        // provides.
                        finishDialog();
                        isSave = false;
                        tv_hint.setVisibility(View.VISIBLE);
                        sportState = LocationEnum.END;
                        btn_finish.setText("结束");
                    }
                }
        } else if (id == R.id.btn_pause) {
                // The checked state means paused: play the pause cue and broadcast PAUST;
                // unchecking plays the continue cue and broadcasts CONTINUE.
                if (btn_pause.isChecked()) {
                    playMusic(1);
                    sendMsg(Common.ACTION_BTN_STATE, LocationEnum.PAUST);
                } else {
                    playMusic(0);
                    sendMsg(Common.ACTION_BTN_STATE, LocationEnum.CONTINUE);
                }
        } else if (id == R.id.iv_take_photo) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CustomCameraActivity.class);
                startActivityForResult(intent, mRequestPhotoCode);
        } else if (id == R.id.btn_finish) {
                // Both branches broadcast END, dismiss, play the end cue and finish; only a
                // saveable session opens SportSave first.
                if (isSave) {
                    sendMsg(Common.ACTION_BTN_STATE, LocationEnum.END);
                    dialog.dismiss();
                    jumpSportSave(sportWayBean, uploadImageUrl, photoFile);
                    playMusic(2);
                    finish();
                } else {
                    sendMsg(Common.ACTION_BTN_STATE, LocationEnum.END);
                    dialog.dismiss();
                    playMusic(2);
                    finish();
                }
        } else if (id == R.id.btn_cancle) {
                // Cancelling the dialog resumes the session and sets the state back from END, so
                // back navigation is blocked again.
                sportState = LocationEnum.CONTINUE;
                sendMsg(Common.ACTION_BTN_STATE, LocationEnum.CONTINUE);
                dialog.dismiss();
        } else if (id == R.id.btn_left) {
                // The title back button follows the same END rule as onBackPressed.
                if(sportState!=LocationEnum.END){
                    MToast.showToast("请结束运动");
                }else{
                    super.onBackPressed();
                }
        }
    }

    /**
     * The dialog is built once and reused, but its content view is set again on every show.
     * Because of this, the buttons and the hint are looked up and given listeners each time. With
     * outside touches disabled and the back key swallowed, only the two buttons close it.
     */
    public void finishDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.mps_sport_dialog_c);
            dialog.setCanceledOnTouchOutside(false);
            //屏蔽返回键
            android.content.DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first back event is consumed; repeated key events are passed on.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };
            dialog.setOnKeyListener(keylistener);
        }
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing the decor padding together with MATCH_PARENT width makes the dialog span the
        // full screen width at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(R.layout.mps_sport_dialog);
        btn_finish =   dialog.findViewById(R.id.btn_finish);
        btn_cancle = dialog.findViewById(R.id.btn_cancle);
        tv_hint = dialog.findViewById(R.id.tv_hint);
        btn_finish.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
    }

    /**
     * Creates and acquires a lock only when none is held. PARTIAL_WAKE_LOCK keeps the CPU running
     * with the screen off. Turning reference counting off means one release() frees it no matter
     * how often it was acquired.
     */
    public void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager powerManager = (PowerManager) (getApplicationContext().getSystemService(Context.POWER_SERVICE));
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
                    .getCanonicalName());
            if (null != mWakeLock) {
                mWakeLock.acquire();
                mWakeLock.setReferenceCounted(false);
            }
        }
    }

    public void releaseWakeLock() {
        // Only a held lock is released. Nulling it lets the next acquireWakeLock create a new one.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.btn_pause) {
            if (buttonView.getId() == R.id.btn_pause) {
                if (isChecked) {
                    btn_pause.setBackgroundResource(R.drawable.mps_sport_iv_continue);
                } else {
                    btn_pause.setBackgroundResource(R.drawable.mps_sport_iv_stop);
                }
            }
        }
    }
}
