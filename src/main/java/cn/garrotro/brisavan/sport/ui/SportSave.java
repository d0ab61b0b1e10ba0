/*
 * Shows the result of a finished workout taken from the launching Intent, lets the user attach a
 * photo, and saves the record to the server. The extras are read before super.onCreate, and the
 * map is driven only when the record needs GPS. GPS sessions draw the track through TraceSelect
 * and take a map snapshot. Its upload result comes back through handleMessages and is stored in
 * uploadGpsImageUrl. A photo returned by CustomCameraActivity is shown through MSG_IMG_PHOTO_SHOW,
 * then recompressed and uploaded on a worker thread into uploadImageUrl. saveData later sends
 * whichever image URLs are valid along with the record.
 */
package cn.garrotro.brisavan.sport.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.bean.SportData;
import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.imageload.MyUtil;
import cn.garrotro.brisavan.sport.imageload.picasso.RoundTransform;
import cn.garrotro.brisavan.sport.map.TraceSelect;
import cn.garrotro.brisavan.sport.map.eume.TraceEnum;
import cn.garrotro.brisavan.sport.mvp.BaseMvpActivity;
import cn.garrotro.brisavan.sport.mvp.base.ModelImpl;
import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.sportsave.SportSavePresent;
import cn.garrotro.brisavan.sport.net.MiaoDataSourceListener;
import cn.garrotro.brisavan.sport.net.MiaoSportImpl;
import cn.garrotro.brisavan.sport.net.MiaoSportSaveListener;
import cn.garrotro.brisavan.sport.net.MiaoSportUploadListener;
import cn.garrotro.brisavan.sport.utils.BitmapUtil;
import cn.garrotro.brisavan.sport.utils.CommonTimeUtil;
import cn.garrotro.brisavan.sport.utils.DensityUtil;
import cn.garrotro.brisavan.sport.utils.MToast;
import cn.garrotro.brisavan.sport.utils.NetworkUtil;
import cn.garrotro.brisavan.sport.utils.SportUtils;
import cn.garrotro.brisavan.sport.utils.TUtils;
import cn.garrotro.brisavan.sport.utils.Util;
import cn.garrotro.brisavan.sport.weight.LoadingDialog;
import cn.garrotro.brisavan.sport.weight.MapLayer;

import com.amap.api.maps.TextureMapView;
import com.brisavan.basewebview.utils.MiaoUtil;
import com.miaopuls1.util.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SportSave extends BaseMvpActivity<SportSavePresent,ModelImpl> implements MvpInteface.BaseView,View.OnClickListener{
    private ImageView picLayer;
    private MapLayer layer;
    private RelativeLayout rl_map;
    /**
     * Corner radius handed to RoundTransform when the chosen photo is drawn into iv_select_photo.
     */
    private int mRadius = 15;
    private Button btn_upload;
    private TraceSelect trace;
    private TextView tv_distance,
            tv_duration, tv_avgSpeed, tv_address, tv_kcal, tv_no_kcal,
            tv_sport_time, tv_sport_way, tv_title,tv_no_duration;
    private TextureMapView mMapView;
    private ScrollView sv_content;
    private ImageView iv_select_photo;//选择的图片
    private LinearLayout ll_select_photo,ll_gps,ll_no_gps;
    private ImageButton btn_left;
    private RelativeLayout title_layout;
    private LoadingDialog loadingDialog;
    /**
     * Request code for CustomCameraActivity; onActivityResult handles only results that carry it.
     */
    private int mRequestPhotoCode=1000;
    /**
     * Target size for the Picasso resize. The width starts as the screen width in initMyData and
     * is replaced by the measured view width when that width is nonzero.
     */
    private int mImgWeith=0,mImgHeight=0;
    private String photoFile;
    /**
     * The copy is written as this name plus ".jpg", so the file on external storage is
     * "mps_sport_photo.png.jpg".
     */
    private String IMAGE_FILE_NAME = "mps_sport_photo.png";
    private String SHARE_FILE_NAME = "sport_share_photo";
    private String MAP_FILE_NAME = "sport_map_photo";
    /**
     * Message codes that handleMessages dispatches on: the map image upload result, and a request
     * to draw the photo.
     */
    public static final int MSG_UPLOAD_SOPRT_MAP_IMAGE = 1002;
    public static final int MSG_IMG_PHOTO_SHOW = 1003;

    private String uri="";
    /**
     * Image URLs sent by saveData; an empty value or "unsuccessful" marks a failed upload and is
     * left out of the request.
     */
    private String uploadImageUrl="",uploadGpsImageUrl="";
    private SportData data;
    /**
     * Defaults for the calorie estimate: initData replaces weight with the user's weight, and
     * initView replaces mei with the sport type's value.
     */
    private double weight = 60;
    private double mei = 7;

    private BaseActivity mSlef = this;

    /**设备相关属性**/
    private String mDevice_sn,mDevice_no,mName;
    private GpsDialog hint_dialog;
    /**
     * The value 2 makes saveData blank the device serial and number before saving.
     */
    private int is_have_device = 2;
    private View map_layout;

    @Override
    public void handleMessages(Message msg) {
        // Messages arrive on the activity handler, so both branches may touch views.
        switch (msg.what){
            case MSG_UPLOAD_SOPRT_MAP_IMAGE:
                // msg.obj carries the uploaded map image URL, or "unsuccessful".
                uploadGpsImageUrl = (String) msg.obj;
                if (TextUtils.isEmpty(uploadGpsImageUrl)||uploadGpsImageUrl.equals("unsuccessful")){
                    MToast.showToast("图片上传失败");
                }
                break;
            case MSG_IMG_PHOTO_SHOW:
                // The photo is loaded from the local path in photoFile, resized to the last
                // measured size and given rounded corners.
                Picasso.with(getApplicationContext()).load("file://"+photoFile).resize(mImgWeith, mImgHeight)
                        .transform(new RoundTransform(mRadius)).into(iv_select_photo);
                break;
            default:
                break;
        }
    }

    @Override
    public int getContentViewName() {
        return R.layout.mps_sport_save;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so data and sportWayBean are set before any
        // setup the base class runs.
        data = getIntent().getParcelableExtra(Common.DATA_RECORD);
        sportWayBean = getIntent().getParcelableExtra("SportWayData");
        super.onCreate(savedInstanceState);
        // The map view gets lifecycle calls only for GPS records; otherwise it is left untouched
        // here and in onResume, onPause and onDestroy.
        if (data.isNeedGps()) {
            mMapView.onCreate(savedInstanceState);
            initMyData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (data.isNeedGps()) {
            mMapView.onResume();
        }
        // Hides the overlay that receives the map snapshot.
        picLayer.setVisibility(View.GONE);
        /**获取设备信息**/
        MiaoSportImpl.getInstance().getDataSource(this, new MiaoDataSourceListener() {
            @Override
            public void onDataResponse(String device_sn, String device_no, String name) {
                mDevice_sn = device_sn;
                mDevice_no = device_no;
                mName = name;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    protected void onPause() {
        if (data.isNeedGps()) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void initView() {
        mMapView = (TextureMapView) findViewById(R.id.map);
        ll_gps = (LinearLayout) findViewById(R.id.ll_gps);
        ll_no_gps = (LinearLayout) findViewById(R.id.ll_no_gps);
        tv_kcal = (TextView) findViewById(R.id.tv_kcal);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        layer = (MapLayer) findViewById(R.id.maplayer);
        picLayer = (ImageView) findViewById(R.id.layer);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        tv_avgSpeed = (TextView) findViewById(R.id.tv_avgSpeed);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_no_kcal = (TextView) findViewById(R.id.tv_no_kcal);
        tv_sport_way = (TextView) findViewById(R.id.tv_sport_way);
        tv_sport_time = (TextView) findViewById(R.id.tv_sport_time);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        ll_select_photo = (LinearLayout) findViewById(R.id.ll_select_photo);
        iv_select_photo = (ImageView) findViewById(R.id.iv_select_photo);
        tv_no_duration = (TextView) findViewById(R.id.tv_no_duration);

        btn_upload.setOnClickListener(SportSave.this);
        iv_select_photo.setOnClickListener(SportSave.this);
        iv_select_photo.setVisibility(View.GONE);//默认隐藏
        ll_select_photo.setOnClickListener(this);
        map_layout = findViewById(R.id.map_layout);

        // GPS records show the map and GPS stats; other records show the non-GPS block instead.
        if (data.isNeedGps()){
            rl_map.setVisibility(View.VISIBLE);
            ll_gps.setVisibility(View.VISIBLE);
            ll_no_gps.setVisibility(View.GONE);
            map_layout.setVisibility(View.GONE);
        }else{
            ll_no_gps.setVisibility(View.VISIBLE);
            map_layout.setVisibility(View.VISIBLE);
        }
        // A sport type with a zero MET value falls back to 3.5; with no sport type the default of
        // 7 stays.
        if (sportWayBean!=null){
            mei = sportWayBean.getMei_degreasing();
            if (mei==0){
                mei = 3.5;
            }
        }

        btn_left = (ImageButton) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportSave.this.finish();
            }
        });
        loadingDialog = new LoadingDialog(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("保存运动");

        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        // The title bar is 50 dp tall and is pushed down by the status bar height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
        params.setMargins(0, MiaoUtil.getStatusBarHeight(this),0,0);
        title_layout.setLayoutParams(params);

    }

    private void initMyData() {
        // TraceSelect draws on mMapView and layer; after 2000 ms it is switched to the ORIGIN
        // state.
        trace = new TraceSelect(SportSave.this.mContext, mMapView, layer, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trace.changeState(TraceEnum.ORIGIN);
            }
        }, 2000);

        String sportTime = TUtils.formatDate(data.getSportTime(), TUtils.format2);
        // The sport time is in seconds and is divided by 60 to give minutes for the estimate.
        double kcal = SportUtils.getKcal(mei,weight, data.getSportTime() / 60);

        tv_kcal.setTypeface(Util.getTypeFace(SportSave.this.mContext));
        tv_avgSpeed.setTypeface(Util.getTypeFace(SportSave.this.mContext));
        tv_distance.setTypeface(Util.getTypeFace(SportSave.this.mContext));
        tv_duration.setTypeface(Util.getTypeFace(SportSave.this.mContext));


        tv_kcal.setText((SportUtils.FourToFive(kcal))+"");
        tv_avgSpeed.setText(String.format("%.1f", data.getAvSpeed()));
        tv_distance.setText(String.format("%.1f", data.getDistance()));
        tv_duration.setText(sportTime);


        WindowManager wm = (WindowManager) SportSave.this.getSystemService(Context.WINDOW_SERVICE);
        // The screen width is the starting image width until the image view is measured.
        mImgWeith = wm.getDefaultDisplay().getWidth();

        setCommonData();
        // After 1500 ms the map is captured into MAP_FILE_NAME and shown on picLayer. The handler
        // is passed along, and handleMessages reads the upload result.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取MapView截图
                SportUtils.getMapPic(mSlef,mMapView.getMap(), MAP_FILE_NAME,picLayer,handler);
            }
        }, 1500L);
    }

    @Override
    public void initData() {
        // Uses the user's weight instead of the 60 kg default for this estimate.
        weight = um.getWeight();
        String sportTime = TUtils.formatDate(data.getSportTime(), TUtils.format2);
        tv_address.setText(data.getLocation());
        double kcal = SportUtils.getKcal(mei,weight, data.getSportTime() / 60);
        tv_no_kcal.setTypeface(Util.getTypeFace(SportSave.this.mContext));
        tv_no_duration.setTypeface(Util.getTypeFace(SportSave.this.mContext));

        tv_no_kcal.setText((SportUtils.FourToFive(kcal))+"");
        tv_no_duration.setText(sportTime);
        setCommonData();
    }

    private void setCommonData() {
        // A photo path and an already uploaded URL may arrive from the caller. When a path is
        // present, the placeholder is swapped for the image view.
        photoFile = getIntent().getStringExtra("photoFile");
        uploadImageUrl = getIntent().getStringExtra("photoUrl");
        if (!TextUtils.isEmpty(photoFile)){
            ll_select_photo.setVisibility(View.GONE);
            iv_select_photo.setVisibility(View.VISIBLE);
            // The size is known only once the view is measured, so the draw is requested from the
            // measurement callback.
            MyUtil.getViewWidth(iv_select_photo, new MyUtil.OnViewListener() {
                @Override
                public void onView(int weith, int hight) {
                    if (weith!=0){
                        mImgWeith=weith;
                    }
                    mImgHeight=hight;
                    SportSave.this.handler.sendEmptyMessage(MSG_IMG_PHOTO_SHOW);
                }
            });

        }
        // Without a sport type the label shows running.
        if (sportWayBean!=null){
            tv_sport_way.setText(""+sportWayBean.getName());
        }else{
            tv_sport_way.setText("跑步");
        }

        // Current time in seconds, used as the time the workout was saved.
        tv_sport_time.setText(CommonTimeUtil.getTime(""+System.currentTimeMillis()/1000));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (data.isNeedGps()) {
            // trace exists only for GPS records, so its thread pool is closed only then.
            trace.closeThreadPool();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (data.isNeedGps()) {
            trace.closeThreadPool();
            mMapView.onDestroy();
        }
    }

    private void sendMsg(){
        sendBroadcast(new Intent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 0 means the camera screen was cancelled; any other code is handled.
        if (0 != resultCode) {
            if (requestCode == mRequestPhotoCode && null != data ) {
                photoFile = data.getStringExtra("pathSavePhoto");
                if (TextUtils.isEmpty(photoFile)){
                    MToast.showToast("上传图片失败");
                    return;
                }
                ll_select_photo.setVisibility(View.GONE);
                // A hidden image view has not been measured yet, so it is measured first and then
                // shown; a visible one reuses the size it already has.
                boolean isCreateSize = false;
                if (iv_select_photo.getVisibility()== View.GONE){
                    isCreateSize = true;
                }
                if (isCreateSize){
                    MyUtil.getViewWidth(iv_select_photo, new MyUtil.OnViewListener() {
                        @Override
                        public void onView(int weith, int hight) {
                            if (weith!=0){
                                mImgWeith=weith;
                            }
                            mImgHeight=hight;
                            SportSave.this.handler.sendEmptyMessage(MSG_IMG_PHOTO_SHOW);
                        }
                    });
                    iv_select_photo.setVisibility(View.VISIBLE);
                }else{
                    handler.sendEmptyMessage(MSG_IMG_PHOTO_SHOW);
                }

                // A worker thread recompresses the photo to JPEG at quality 80 in external
                // storage, deleting any earlier copy. On any exception or an out-of-memory error,
                // it uploads the original file instead.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String path = "";
                        try {
                            Bitmap bitmap = BitmapUtil.getBitmapByPath(photoFile);
                            path = Environment.getExternalStorageDirectory() +"/"+IMAGE_FILE_NAME+".jpg";
                            File file =new File(path);
                            if(file.exists()){
                                file.delete();
                            }
                            FileOutputStream out = new FileOutputStream(file);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            byte [] btData = baos.toByteArray();
                            out.write(btData);
                            out.close();
                        }catch (Exception e){
                            path = photoFile;
                        }catch (OutOfMemoryError e){
                            path = photoFile;
                            System.gc();
                        }
                        File file = new File(path);
                        MiaoSportImpl.getInstance().uploadFile(new MiaoSportUploadListener() {
                            @Override
                            public void onUploadResponse(String url) {
                                // The URL is written from the upload callback; saveData reads it
                                // later.
                                uploadImageUrl = url;
                                if (TextUtils.isEmpty(url)||url.equals("unsuccessful")){
                                    MToast.showToast("图片上传失败");
                                }
                            }
                            @Override
                            public void onError(int code, String msg) {
                                MToast.showToast("图片上传失败");
                            }
                        },path,file);
                    }
                }).start();
            }
        }

        // Results for every request code are still passed to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveData(){
        // Checks the network before showing the loading dialog, so an offline tap shows only a
        // toast.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            MToast.showToast("无网络连接，请检查网络设置");
            return;
        }
        loadingDialog.show();
        // Turns a null URL into "" so the later checks and string building see a value.
        if (TextUtils.isEmpty(uploadImageUrl)){
            uploadImageUrl = "";
        }
        if (TextUtils.isEmpty(uploadGpsImageUrl)){
            uploadGpsImageUrl = "";
        }
        // Kilometres to whole metres, truncated: 3.2567 km gives 3256.
        final int distace = (int) (data.getDistance()*1000);
        HashMap<String,Object> maps = new HashMap<String, Object>(){{
            put("type_no", sportWayBean.getType_no()+"");//运动type_no
            put("distance", distace+"");//运动距离
            put("sport_times", data.getSportTime()+"");//运动秒数
            // Average speed rounded to two decimals: 8.456 becomes round(845.6) = 846, then 846 /
            // 100 = 8.46.
            put("speed", (float)(Math.round(data.getAvSpeed()*100))/100 + "");//平均速度
            // When the record has no calories, they are estimated from the sport type's MET value
            // (3.5 when zero), the user weight and the minutes. 210 is used if um or data is null.
            float kcal;
            if (data.getKcal()==0){
                double mei = sportWayBean.getMei_degreasing();
                if (mei==0){
                    mei = 3.5;
                }
                kcal = 210;
                if (um!=null&&data!=null){
                    kcal = SportUtils.getKcal(mei, um.getWeight(), data.getSportTime() / 60);
                }
            }else{
                kcal = data.getKcal();
            }
            // Rounded half up to two decimals: 123.456 is sent as "123.46".
            put("calories", ""+new BigDecimal(kcal).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());//热量千卡
            if (!TextUtils.isEmpty(uploadImageUrl) && !uploadImageUrl.equals("unsuccessful")){ //运动封面图片
                put("image_url", ""+uploadImageUrl);
            }
            // The track image is sent only for sport types whose is_gps is 1.
            if (sportWayBean.getIs_gps()==1 && !TextUtils.isEmpty(uploadGpsImageUrl) && !uploadGpsImageUrl.equals("unsuccessful")){ //运动轨迹
                put("gps_image", ""+uploadGpsImageUrl);
            }
            put("type", "2");//运动类型
            // The date is today's date at save time, not the workout date.
            put("date_time", CommonTimeUtil.getFormatTimeFromTimestamp(System.currentTimeMillis(), "yyyy-MM-dd"));//日期
        }};

        if (is_have_device==2){
            mDevice_sn = "";
            mDevice_no = "";
        }
        // Replies are handled through runOnUiThread, so the dialog and toast calls run on the main
        // thread whatever thread delivers them.
        MiaoSportImpl.getInstance().sportDataSave(mDevice_sn, mDevice_no, maps, new MiaoSportSaveListener() {
            @Override
            public void onSportSavedResponse(String json) {
                Log.e(TAG,"onSportSavedResponse===== "+json);
                // Only the reply "1" closes the screen. Any other reply dismisses the dialog and
                // shows a message.
                if (json.equals("1")){
                    SportSave.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            finish();
                        }
                    });
                }else{
                    SportSave.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            MToast.showToast("保存失败");
                        }
                    });
                }
            }
            @Override
            public void onError(int code, final String msg) {
                // Errors dismiss the dialog and show the server's message text.
                Log.e(TAG,"code= "+code+"   msg==="+msg);
                SportSave.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        MToast.showToast(msg);
                    }
                });
            }
        });
    }

    /**
     * Asks whether the user carried the device named mName. The yes button closes the dialog and
     * the screen without calling saveData. The no button sets is_have_device to 2 and then saves.
     */
    protected void showdialog() {
        hint_dialog = new GpsDialog(this, R.layout.mps_sport_have_device, 320, 250);
        hint_dialog.show();

        View btn_yes = hint_dialog.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint_dialog.dismiss();
                finish();
            }
        });

        TextView tv_data_source = (TextView) hint_dialog.findViewById(R.id.tv_data_source);
        tv_data_source.setText("是否携带"+mName);

        View btn_no = hint_dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_have_device = 2;
                saveData();
                hint_dialog.dismiss();

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both the placeholder and the shown image open the camera screen with the same request
        // code, so a new photo replaces the old one.
        if (v.getId()==R.id.ll_select_photo){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), CustomCameraActivity.class);
            startActivityForResult(intent, mRequestPhotoCode);
        }else if(v.getId()==R.id.btn_upload){
            // Nothing is saved without a sport type. GPS records with a nonblank device name
            // prompt first; all others save at once.
            if(sportWayBean != null){
                if(data.isNeedGps()&& !TextUtils.isEmpty(mName) && !"".equals(mName.trim())){
                    showdialog();
                }else{
                    saveData();
                }
            }
        }else if(v.getId() == R.id.iv_select_photo){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), CustomCameraActivity.class);
            startActivityForResult(intent, mRequestPhotoCode);
        }
    }

    @Override
    public void pageIntent(int pageType, Intent intent) {

    }

    @Override
    public void permissionCustomRationale(int requestCode) {

    }

    @Override
    public void permissionRationale(int requestCode) {

    }
}
