/*
 * Shows a map, the chosen sport mode's name and icon, and a start button, then runs a voiced
 * three-to-GO countdown before handing the mode to the presenter. The mode comes from the
 * presenter's data callback, from the mode picker's result, or from the preferences cache, and
 * each path ends in setData, which also decides whether GPS is needed. Pressing start requests
 * fine location; permissionGranted then checks the network, starts location once, offers GPS
 * settings if the mode needs GPS and it is off, and otherwise opens the countdown. The map view's
 * lifecycle calls are forwarded from the activity's own.
 */
package cn.garrotro.brisavan.sport.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.bean.SportWayItem;
import cn.garrotro.brisavan.sport.cache.SharedPreferencesManager;
import cn.garrotro.brisavan.sport.cache.SharedPreferencesUtil;
import cn.garrotro.brisavan.sport.imageload.ImageLoader;
import cn.garrotro.brisavan.sport.map.GaodeLocationOnce;
import cn.garrotro.brisavan.sport.map.LocatonTool;
import cn.garrotro.brisavan.sport.mvp.BaseMvpActivity;
import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.sportselectway.SportSelectWayPresent;
import cn.garrotro.brisavan.sport.mvp.sportway.SportWayModel;
import cn.garrotro.brisavan.sport.permissions.MiaoPermissionBean;
import cn.garrotro.brisavan.sport.utils.DensityUtil;
import cn.garrotro.brisavan.sport.utils.MToast;
import cn.garrotro.brisavan.sport.utils.NetUtil;
import cn.garrotro.brisavan.sport.utils.SportUtils;
import cn.garrotro.brisavan.sport.utils.Util;
import cn.garrotro.brisavan.sport.utils.timer.MUnlimitedCountDownTimer;

import com.amap.api.maps.MapView;
import com.brisavan.basewebview.utils.MiaoUtil;
import com.miaopuls1.util.R;

import java.io.IOException;
import java.util.ArrayList;

public class SportChangeWayAct extends BaseMvpActivity<SportSelectWayPresent, SportWayModel> implements View.OnClickListener, MvpInteface.View {

    public int mRequestCode = 1;//选择运动方式的请求码
    private TextView tv_sport_way, tv_go, tv_title;//运动方式 、出发
    private ImageView iv_sport_icon;//运动icon
    private FrameLayout iv_go;//出发按钮
    private LinearLayout chamgeSportWay;//跳转到选择运动方式
    private String item_id;
    private MapView map;
    private SportWayItem sportWayItem;
    private SharedPreferencesUtil cache;
    /**
     * Set from the mode's is_gps flag in setData; until a mode is shown it stays true, so GPS is
     * demanded by default.
     */
    private boolean isNeedGps = true;
    private MUnlimitedCountDownTimer timer;
    /**
     * One player is reused for every countdown sound; playMusic resets it before each new source.
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * Countdown value and index into fileName: starts at 3, drops by one each tick, and is put
     * back to 3 after the hand-off.
     */
    private int currentValue = 3;
    /**
     * Indexed by the countdown value, so index 0 is the start cue and 1 to 3 are the numbers;
     * value 3 plays 3.mp3 and value 0 plays go.mp3.
     */
    private String[] fileName = {"sportmusic/go.mp3", "sportmusic/1.mp3", "sportmusic/2.mp3", "sportmusic/3.mp3"};
    /**
     * Gate for CountDownDialog: while false, a call only sets it and returns. The GPS-off and
     * no-network paths also set it, so the next start press opens the countdown.
     */
    private boolean isFirstCheck = false;
    private ImageButton btn_left;
    private RelativeLayout title_layout;
    private LocatonTool locatonTool;

    @Override
    public int getContentViewName() {
        return R.layout.mps_sport_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // map is assigned only in initView, so that must have run by this point.
        map.onCreate(savedInstanceState);
        initMyData();

    }

    @Override
    public void initView() {
        map = (MapView) findViewById(R.id.map);

        iv_go = (FrameLayout) findViewById(R.id.iv_go);
        iv_go.setOnClickListener(this);

        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_go.setTypeface(Util.getTypeFace(mContext));

        chamgeSportWay = (LinearLayout) findViewById(R.id.ll_change_sport_way);
        chamgeSportWay.setOnClickListener(this);
        tv_sport_way = (TextView) findViewById(R.id.tv_sport_way);
        iv_sport_icon = (ImageView) findViewById(R.id.iv_sprt_icon);

        // Preferences store holding the last chosen sport mode, read and written through
        // SportUtils.
        cache = SharedPreferencesManager.getInstance().getSharedPreferencesUtil(mContext, Common.SP_SPORT_WAY);

        btn_left = (ImageButton) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("运动记录");

        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        // The title bar is fixed at 50dp high and pushed below the status bar by a top margin; the
        // LinearLayout params type assumes a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
        layoutParams.setMargins(0, MiaoUtil.getStatusBarHeight(this), 0, 0);

        title_layout.setLayoutParams(layoutParams);

    }

    @Override
    public void initData() {


    }

    private void initMyData() {
        // Optional mode id from the caller: empty means use the cached or first mode, and "0"
        // means take the first mode in the list.
        item_id = getIntent().getStringExtra("item_id");
        // The result arrives asynchronously in onDataBack under the same action key.
        mPresenter.getData(this, Common.ACTION_SPOR_WAY);

        ArrayList<MiaoPermissionBean> requestPermissions = new ArrayList<>();
        requestPermissions.add(MiaoPermissionBean.ACCESS_FINE_LOCATION());
        // A grant lands in permissionGranted, where on the location path the first CountDownDialog
        // call only arms isFirstCheck instead of starting a countdown.
        requesetPermissions(requestPermissions, false, false);


    }

    private void initMap() {

        GaodeLocationOnce ltPlugin = new GaodeLocationOnce(this, map);
        locatonTool = new LocatonTool(ltPlugin);

        locatonTool.startLocation(false);
    }

    @Override
    public void pageIntent(int requestCode, Intent intent) {


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDataBack(String action, Object data) {
        if (action == Common.ACTION_SPOR_WAY) {
            sportWayItem = (SportWayItem) data;
            Log.i(TAG, "sportWayItem====" + sportWayItem);
            if (sportWayItem != null) {
                ArrayList<SportWayDetail> items = (ArrayList<SportWayDetail>) sportWayItem.getItems();
                if (items != null && items.size() > 0) {
                    // No id from the caller: prefer the mode saved in preferences, else the first
                    // listed mode.
                    if (TextUtils.isEmpty(item_id)) {
                        sportWay = items;
                        if (SportUtils.GetDataToSp(cache) != null) {
                            sportWayBean = SportUtils.GetDataToSp(cache);
                        } else {
                            sportWayBean = items.get(0);

                        }
                    } else {
                        // Picks the first mode whose type_no as text equals item_id, or item 0
                        // when item_id is "0", and caches it. Example: item_id "2" with type_no
                        // values 1, 2, 3 selects the second item.
                        for (int i = 0; i < items.size(); i++) {
                            SportWayDetail cache = items.get(i);
                            if ((cache.getType_no() + "").equals(item_id) || "0".equals(item_id)) {
                                sportWayBean = cache;
                                SportUtils.SaveDataToSp(this.cache, sportWayBean);
                                break;
                            }

                        }
                    }
                    setData(sportWayBean);
                }
            }
        }

    }

    @Override
    public void onDataError(String action, String error) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from the mode picker started with mRequestCode; a missing intent leaves the
            // current mode unchanged.
            case 1:
                if (data == null) {
                    break;
                } else {
                    SportWayDetail obj = data.getParcelableExtra("SportWayData");
                    if (obj != null) {
                        sportWayBean = obj;
                        // Saved before display so onResume, which reloads from preferences, shows
                        // the same mode.
                        SportUtils.SaveDataToSp(cache, sportWayBean);
                        setData(sportWayBean);
                    }
                }

                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
        // Clears the map's overlays each time the screen returns.
        map.getMap().clear();
        // Reloads the cached mode so a choice saved while away is shown; with nothing cached, the
        // mode set by onDataBack stays.
        if (SportUtils.GetDataToSp(cache) != null) {
            sportWayBean = SportUtils.GetDataToSp(cache);
            setData(sportWayBean);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (map != null) {
            map.onDestroy();
        }
        // The location tool exists only after a location grant, hence the null check.
        if (locatonTool != null) {
            locatonTool.onDestroy();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    private void setData(SportWayDetail bean) {

        tv_sport_way.setText(bean.getName());

        ImageLoader.with(mContext).url(bean.getIcon()).into(iv_sport_icon);

        // Only is_gps equal to 1 requires GPS; any other value skips the GPS-on check in
        // permissionGranted.
        isNeedGps = bean.getIs_gps() == 1 ? true : false;

    }



    @Override
    public void permissionGranted(int requestCode) {
        super.permissionGranted(requestCode);

        // Without network nothing starts, but isFirstCheck is still set so the next successful
        // press opens the countdown at once.
        if (NetUtil.chackNetStatus(SportChangeWayAct.this)) {
            if (requestCode == MiaoPermissionBean.ACCESS_FINE_LOCATION().getPermissionCode()) {
                // Location is started once; later grants reuse the same tool.
                if (locatonTool == null) {
                    initMap();
                }
                if (isNeedGps) {
                    // GPS is off: arm the gate and offer the settings dialog instead of counting
                    // down; the user presses start again after enabling it.
                    if (!SportUtils.isOPen(this)) {
                        isFirstCheck = true;
                        showdialog();
                    } else {
                        CountDownDialog();
                    }

                } else {
                    CountDownDialog();
                }
            } else if (requestCode == 1) {
                initMap();
            }

        } else {
            isFirstCheck = true;
            MToast.showToast("亲，网络不给力啊～");
        }

    }

    @Override
    public void permissionRationale(int requestCode) {
    }

    @Override
    public void permissionCustomRationale(int requestCode) {

    }

    @Override
    public void permissionDenied(int requestCode) {
        super.permissionDenied(requestCode);

    }

    public void CountDownDialog() {
        // The first call only arms the gate; every later call shows the countdown.
        if (!isFirstCheck) {
            isFirstCheck = true;
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.mps_sport_dialog_c);
        // Outside taps and, through keylistener, the back key cannot close this dialog, so the
        // timer is what closes it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.setOnKeyListener(keylistener);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // The window is sized to the full display so the countdown covers the screen.
        params.height = outMetrics.heightPixels;
        params.width = outMetrics.widthPixels;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(R.layout.mps_loading_sport_dialog_anim);
        final TextView tv_num = (TextView) dialog.findViewById(R.id.loading_msg);
        tv_num.setTypeface(Util.getTypeFace(mContext));

        // Ticks every 1000 ms. Trace from 3: ticks give 2, 1, then 0 (label GO, go.mp3), then -1,
        // where no sound plays, the label stays GO and the hand-off runs.
        timer = new MUnlimitedCountDownTimer(1000l) {
            @Override
            public void onTick(long millisUntilFinished) {

                currentValue--;
                playMusic(currentValue);
                tv_num.setText(currentValue + "");
                if (currentValue < 1) {
                    tv_num.setText("GO");

                    if (currentValue < 0) {
                        // Stopped and nulled before the hand-off so no later tick reaches jumpTo
                        // again.
                        if (SportChangeWayAct.this.timer != null) {
                            SportChangeWayAct.this.timer.stop();
                        }
                        SportChangeWayAct.this.timer = null;
                        // Hands the chosen mode and the GPS flag to the presenter; the slide
                        // animation set next applies to the transition that follows.
                        mPresenter.jumpTo(isNeedGps, sportWayBean);
                        overridePendingTransition(R.anim.mps_in_righttoleft,
                                R.anim.mps_out_righttoleft);

                        dialog.cancel();
                        // Reset so the next press counts from 3 again.
                        currentValue = 3;
                    }
                }

            }
        };

        // Plays 3.mp3 before the first tick, since each tick plays the value after its decrement.
        playMusic(currentValue);
        timer.start();
    }

    /**
     * Consumes the first back press on the countdown dialog; repeated key events are passed on.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else
                return false;
        }
    };

    private void playMusic(final int index) {
        // With no handler, no sound plays and the countdown continues silently.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // The final tick passes -1, which has no file, so it is skipped.
                    if (index < 0) {
                        return;
                    }
                    // Reset returns the shared player to idle so a new data source can be set.
                    player.reset();
                    AssetFileDescriptor fileDescriptor;
                    // Asset files are read through a descriptor with offset and length because
                    // they sit inside the app package.
                    fileDescriptor = getAssets().openFd(fileName[index]);
                    player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    player.prepare();
                    player.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void showdialog() {
        // GPS hint dialog sized 300 by 300; both buttons dismiss it, and neither starts the
        // countdown.
        GpsDialog hint_dialog = new GpsDialog(this, Integer.valueOf(R.layout.mps_sport_gps_hint_dialog), 300.0F, 300.0F);
        final Dialog hintDialog = hint_dialog;
        hint_dialog.show();
        hint_dialog.findViewById(R.id.bt_go).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hintDialog.dismiss();
                // Opens the system GPS settings; the user must press start again afterwards.
                SportUtils.gotoSetGPS(mContext);
            }
        });
        hint_dialog.findViewById(R.id.bt_dis).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hintDialog.dismiss();
                MToast.showToast("请开启GPS定位功能");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Start goes through the permission request; the countdown is reached from
        // permissionGranted.
        if (id == R.id.iv_go) {
            ArrayList<MiaoPermissionBean> requestPermissions = new ArrayList<>();
            requestPermissions.add(MiaoPermissionBean.ACCESS_FINE_LOCATION());
            requesetPermissions(requestPermissions, false, false);
        } else if (id == R.id.ll_change_sport_way) {
            // Opens the mode picker; its answer returns to onActivityResult under request code 1.
            mPresenter.jumpToChangeSportWay(mRequestCode);
        } else if (id == R.id.btn_left) {
            finish();
        }
    }

}
