/*
 * Shows the latest reading and day, week and month graphs for one kind of health measurement,
 * chosen by the "key4" extra: 0 blood pressure, 1 blood oxygen, 2 temperature, 4 weight, 5 blood
 * sugar. onCreate reads the intent, builds three GraphFragment instances, wires the UI and
 * registers one receiver. It may also fetch item types, then starts GetDataTask, which queries the
 * measurement list in the background. onPostExecute turns the records into MonitorDataBean objects
 * and broadcasts the first one as "graph_work_get_data". The receiver derives a status from it and
 * fills the header through setData; other broadcasts reload the graphs that have been opened.
 */
package com.selverio.healthy.view.index.detect;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvomex.jkjc.R;
import com.app.tanklib.model.ResultModel;
import com.dalroro.android.common.netv2.ALDBaseHttpClient;
import com.dalroro.android.common.netv2.ALDResult;
import com.dalroro.android.common.netv2.HttpRequestPath;
import com.dalroro.android.common.utils.CacheManager;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.StringUtils;
import com.dalroro.basics.widget.material.MaterialTextView;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.api.HttpApi;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.bean.WandaMonitorDataVo;
import com.dalroro.healthy.net.IndexHttpClient;
import com.ralvomex.ylibs.utils.ApiUtils;
import com.dalroro.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseActivity;
import com.selverio.healthy.view.base.BaseFragmentActivity;
import com.selverio.healthy.view.index.detect.fragment.GraphFragment;
import com.selverio.healthy.widget.Ring;
import com.selverio.healthy.widget.slide.Slider;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血压
 */
public class BloodPressureActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Any broadcast on this action takes the receiver's else branch, which reloads the graphs
     * instead of updating the header.
     */
    public static final String BREADRECEIVER_BLOOD = "bloodpressurelist";
    public static final int DEFAULT_COLOR = Color.parseColor("#FFFFFF");
    public static final int DEFAULT_COLOR1 = Color.parseColor("#22B589");
    public static final int BLOOD_SUGAR = 200;
    public static final int TEMPERATURE = 300;
    public static final int BODY_FAT = 600;
    public static final int HEART_RATE = 900;
    private GetDataTask getDataTask;

    /**
     * The three graph fragments differ only in the "key1" period argument; week and month are
     * added to the container only when their tab is first clicked.
     */
    private GraphFragment mGraphWeek, mGraphDay, mGraphMonth;
    /**
     * Set true on the first click of the week or month tab and never reset, so reloads after that
     * only touch fragments that have been added.
     */
    private boolean creatWeek = false;
    private boolean creatMonth = false;
    public int type = 0;
    private Ring mRing;
    private UpdateBean updateBean;
    public boolean isAlreadyGetItemType = true;
    public boolean isNeedGetItemType;
    /**
     * Bean kept so that confirming the height dialog can recompute the weight status; GetDataTask
     * assigns it for types 4 and 0.
     */
    private MonitorDataBean weightBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_bloodpressure);
        // Must run before initUI, whose switch on type sets the title and buttons.
        handleIntent();
        // The fragments are built before initUI because initUI simulates a day tab click, and
        // onClick adds mGraphDay.
        Bundle b0 = new Bundle();
        b0.putInt("key1", 0); //日
        mGraphDay = new GraphFragment();
        mGraphDay.setArguments(b0);
        Bundle b1 = new Bundle();
        b1.putInt("key1", 1); //周
        mGraphWeek = new GraphFragment();
        mGraphWeek.setArguments(b1);
        Bundle b2 = new Bundle();
        b2.putInt("key1", 2); //月
        mGraphMonth = new GraphFragment();
        mGraphMonth.setArguments(b2);
        initUI();
        // Both actions go to the same receiver, which branches on the action; onDestroy
        // unregisters it.
        registerReceiver(receiver, new IntentFilter(BREADRECEIVER_BLOOD));
        registerReceiver(receiver, new IntentFilter("graph_work_get_data"));
        // 检测项目类型（录入时按名称取编号），"key5" 为 false 时不取
        if (isNeedGetItemType) getData();
        // The query is skipped whenever the cache holds no UpdateBean, even if one came through
        // "key3"; the header then stays as initUI left it.
        if (CacheManager.getInstance().getUpdateBean() == null) {
            return;
        }
        // The progress dialog is dismissed in GetDataTask.onPostExecute.
        showProgressDialog("数据获取中...");
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Defaults when extras are absent: "key5" true (fetch item types), "key4" 0 (blood pressure),
     * and the cached UpdateBean when "key3" is missing.
     */
    private void handleIntent() {
        isNeedGetItemType = getIntent().getBooleanExtra("key5", true);
        type = getIntent().getIntExtra("key4", 0);
        updateBean = (UpdateBean) getIntent().getSerializableExtra("key3");
        if (updateBean == null) {
            updateBean = CacheManager.getInstance().getUpdateBean();
        }
    }

    private void initUI() {
        supportLolinpop();
        if (!ApiUtils.isLolinpop()) {
            GONE($(R.id.chart_state_bar));
            GONE($(R.id.chart_state_bar2));
        }
        // The header height is 90% of the screen width, for example 1080 px gives 972 px. The same
        // value is the scroll distance at which the title bar becomes opaque.
        final int height = (int) (getScreenWidth(context) * 0.9);
        $(R.id.chart_week_layout).getLayoutParams().height = height;

        final View chart_title_view = $(R.id.chart_title_view);
        final int color1 = ContextCompat.getColor(context, R.color.jkjc_TitleBgColor);
        // The theme title color is split into RGB with its alpha dropped, so the bar can start
        // fully transparent and fade in with scrolling.
        final int r = (color1 & 0x00ff0000) >> 16;
        final int g = (color1 & 0x0000ff00) >> 8;
        final int b = (color1 & 0x000000ff);
        chart_title_view.setBackgroundColor(Color.argb(0, r, g, b));

        ((NestedScrollView) $(R.id.chart_scrollview)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The alpha fraction is scrollY / height, capped at 1. With height 972, scrollY
                // 486 gives 0.5 and alpha 127; any scrollY of 972 or more gives 255.
                float applay = Math.min(1, scrollY * 1.0f / height);
                int colore = Color.argb((int) (255 * applay), r, g, b);
                chart_title_view.setBackgroundColor(colore);
            }
        });

        // Types 0, 2 and 5 show the device button; type 4 also shows the height button; type 1
        // hides both. Any other type leaves the title unset.
        switch (type) {
            case 0:
                setTitle("血压");
                VISIBLE($(R.id.chart_device, this));
                GONE($(R.id.height));
                break;
            case 1:
                setTitle("血氧");
                GONE($(R.id.height));
                GONE($(R.id.chart_device));
                break;
            case 2:
                setTitle("体温");
                GONE($(R.id.height));
                VISIBLE($(R.id.chart_device, this));
                break;
            case 4:
                setTitle("体重");
                VISIBLE($(R.id.height, this));
                VISIBLE($(R.id.chart_device, this));
                // With no stored height, the weight screen opens the height dialog at once,
                // starting at 165 within 30 to 240.
                if (StandardValueUtils.getHeight(this) == 0) showHeight("设置身高", 165, 30, 240);
                break;
            case 5:
                setTitle("血糖");
                GONE($(R.id.height));
                VISIBLE($(R.id.chart_device, this));
                break;
            default:
                break;
        }

        mRing = (Ring) $(R.id.chart_ring);
        addClickEffect($(R.id.chart_back, this));
        addClickEffect($(R.id.chart_menu, this));
        addClickEffect($(R.id.chart_device, this));
        addClickEffect($(R.id.chart_write, this));
        MaterialTextView rb_day = (MaterialTextView) $(R.id.graph_day);
        rb_day.setOnClickListener(this);
        $(R.id.graph_week).setOnClickListener(this);
        $(R.id.graph_month).setOnClickListener(this);
        GONE($(R.id.chart_unit));
        GONE($(R.id.chart_count));
        setText(R.id.chart_state, "");
        // Selects the day tab through a real click, so onClick marks the tab and adds mGraphDay.
        rb_day.performClickAfterAnimation();
        $(R.id.meets).setVisibility(View.GONE);
    }

    /**
     * Fills the header card. An empty status reveals the "meets" view and any other status hides
     * it. The ring always animates from the current position to 100 of 100, so it shows no
     * proportion of the value. current is written on every animation frame, and the count view is
     * disabled when the animation ends.
     */
    public void setData(String date, String status, final String current, String unit) {
        VISIBLE($(R.id.chart_unit));
        VISIBLE($(R.id.chart_count));
        setText(R.id.chart_time, date);
        setText(R.id.chart_state, status);
        setText(R.id.chart_unit, unit);
        if (StringUtil.isEmpty(status)) {
            VISIBLE($(R.id.meets));
        } else {
            GONE($(R.id.meets));
        }
        mRing.setMax(100);
        mRing.setCurrent(100, new Ring.AnimateStateListener() {


            @Override
            public void onAnimationEnd(Animator animation) {
                setText(R.id.chart_count, current + "").setEnabled(false);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(R.id.chart_count, current + "");
            }
        }, false);
    }

    @Override
    public void setTitle(CharSequence title) {
        setText(R.id.chart_title, title.toString());
    }

    @Override
    public void onClick(View v) {
        // Each tab click reselects the tab and swaps the matching fragment into R.id.container;
        // week and month also record that they now exist.
        if (v.getId() == R.id.graph_day) {
            changeTab(v.getId());
            addFragmentContainer(contentFragment, mGraphDay, R.id.container);
        } else if (v.getId() == R.id.graph_week) {
            changeTab(v.getId());
            creatWeek = true;
            addFragmentContainer(contentFragment, mGraphWeek, R.id.container);
        } else if (v.getId() == R.id.graph_month) {
            changeTab(v.getId());
            creatMonth = true;
            addFragmentContainer(contentFragment, mGraphMonth, R.id.container);
        } else if (v.getId() == R.id.chart_write) {
            // Blood sugar asks first whether the reading is before or after a meal;
            // showSelectDialog then opens the same screen.
            if (type == 5) {
                showSelectDialog(true);
            } else {
                // Reuses the activity's own extras and adds the UI tag, the type and the
                // UpdateBean for the entry screen.
                Bundle data = getIntent().getExtras();
                if (data == null) data = new Bundle();
                data.putInt("uiTag", 0);
                data.putInt("typeTag", type);
                data.putSerializable("key1", updateBean);
                JKJCIntentHelper.openClass(context, DataEnterActivity.class, data);

            }
        } else if (v.getId() == R.id.chart_device) {
            // The temperature device is refused with a toast unless ApiUtils.isJellyBeanMr2
            // passes.
            if (type == 2 && !ApiUtils.isJellyBeanMr2()) {
                showToast("当前手机版本过低，无法使用棒米体温设备~");
                return;
            }
            if (type == 5) {
                showSelectDialog(false);
            } else {
                Bundle data = getIntent().getExtras();
                if (data == null) data = new Bundle();
                data.putInt("key1", type);
                // The detecting screen opens only when an UpdateBean exists; its mobile number
                // goes in "key2". Without a bean the click does nothing.
                if (updateBean != null) {
                    data.putString("key2", updateBean.mobile);
                    JKJCIntentHelper.openClass(context, DetectingActivity.class, data);
                }
            }

        } else if (v.getId() == R.id.chart_menu) {
            JKJCIntentHelper.openClass(context, BloodListActivity.class, type);
        } else if (v.getId() == R.id.chart_back) {
            finish();
        } else if (v.getId() == R.id.height) {
            // The dialog starts at the stored height, or at 165 when none is stored.
            showHeight("设置身高", (int) StandardValueUtils.getHeight(this) == 0 ? 165 : (int) StandardValueUtils.getHeight(this), 30, 240);
        }
    }

    private void changeTab(int select) {
        final int[] tabs = new int[]{R.id.graph_day, R.id.graph_week, R.id.graph_month};
        // Exactly one tab ends up selected: the one whose id matches.
        for (int i : tabs) $(i).setSelected(select == i);
    }

    /**
     * Requests the item type list with request code 1544 through IndexHttpClient. On state "1" the
     * list is cached, and the day graph is reloaded so it can use it. Codes "-400" and "-100" show
     * the server message. Other codes show the message, or a network error text when it is empty.
     */
    private void getData() {
        getData(new BaseActivity.OnResult() {

            @Override
            public void onResult(ALDBaseHttpClient client,
                                 HttpRequestPath path, String stateCode,
                                 ALDResult result, String msg) {
                if (stateCode.equals("1")) {
                    try {
                        ArrayList list = (ArrayList) result.getObj();
                        // GetDataTask later resolves a measurement's own item through
                        // getItemTypeBeanByName on this cache.
                        CacheManager.getInstance().setItemType(list);
                        isAlreadyGetItemType = true;
                        mGraphDay.reloadGraph();
                        getHealthyMonitorDetails(1, 10000);
                    } catch (Exception e) {
                        // A failed cast or reload is only logged, so the cache may stay unset.
                        e.printStackTrace();
                    }
                } else if (stateCode.equals("-400") || stateCode.equals("-100")) {
                    showToast(msg);
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        msg = "网络异常...";
                    }
                    showToast(msg);
                }
            }
        }, 1544, IndexHttpClient.class).getItemType();
    }

    /**
     * 身高设置
     */
    private void showHeight(final String message, final int height, final int min, final int max) {
        // The dialog is docked at the bottom at full screen width, with its own style and
        // animation.
        final Dialog dialog = new Dialog(this, R.style.jkjc_DialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.jkjc_dialog_slider, null);
        dialog.setContentView(view);
        final TextView txt = (TextView) view.findViewById(R.id.dialog_title);
        if (height > 0) txt.setText("当前身高/" + height + "CM");
        else txt.setText(message);
        final Slider mSlider = (Slider) view.findViewById(R.id.dialog_slider);
        mSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                // The title follows the slider only for user drags, not for the animated move
                // below.
                if (fromUser) txt.setText("当前身高/" + newValue + "CM");
            }
        });
        // The slider is first placed without animation, at 0 for a positive height or at max
        // otherwise. 600 ms later it moves to the given height with animation.
        mSlider.setValueRange(min, max, false);
        if (height > 0) {
            mSlider.setValue(0, false);
        } else {
            mSlider.setValue(max, false);
        }
        mSlider.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlider.setValueRange(min, max, height > 0 ? false : true);
                mSlider.setValue(height, true);
            }
        }, 600);
        addClickEffect(view.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        addClickEffect(view.findViewById(R.id.dialog_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Height is always saved. The header is refreshed only when a current weight
                // reading exists, and the graphs reload either way.
                StandardValueUtils.setHeight(BloodPressureActivity.this, "" + mSlider.getValue());
                if (weightBean != null) {
                    // Status strings map to labels: "normal" to 正常, "high" to 偏高, and anything
                    // else to 偏低.
                    String status = StandardValueUtils.getWeightStatus(BloodPressureActivity.this, weightBean.value);
                    setData(weightBean.date, status.equals("normal") ? "正常" : (status.equals("high") ? "偏高" : "偏低"), weightBean.value, "kg");
                }

                // The graphs reload even when no weight reading exists; week and month reload only
                // if they were opened.
                mGraphDay.reloadGraph();
                if (creatWeek) mGraphWeek.reloadGraph();
                if (creatMonth) mGraphMonth.reloadGraph();

            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getScreenWidth(this);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.jkjc_dialogAnim);
        window.setAttributes(lp);
        dialog.show();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "graph_work_get_data" carries beans to show in the header. Every other registered
            // action just reloads the graphs.
            if (intent.getAction().equals("graph_work_get_data")) {
                if (intent != null && intent.getSerializableExtra("data") != null) {
                    String time = null, valueBefor = "--", valun = "--", status = "normal";
                    MonitorDataBean bean = (MonitorDataBean) intent.getSerializableExtra("data");
                    MonitorDataBean bean1 = (MonitorDataBean) intent.getSerializableExtra("data1");
                    // Blood pressure status is low if either part is low, else high if either is
                    // high, else normal. Low wins, so systolic high with diastolic low gives
                    // "low". A part missing from bean is taken from bean1 when bean1 exists.
                    if (type == 0) {
                        String ddp = StandardValueUtils.getDiastolicStatus(BloodPressureActivity.this, bean.diastolic != null || bean1 == null ? bean.diastolic : bean1.diastolic);
                        String dsp = StandardValueUtils.getSystolicStatus(BloodPressureActivity.this, bean.systolic != null || bean1 == null ? bean.systolic : bean1.systolic);
                        if (ddp.equals("low") || dsp.equals("low")) {
                            status = "low";
                        } else if (ddp.equals("high") || dsp.equals("high")) {
                            status = "high";
                        }
                        valun = "mmHg";
                        // The value reads "systolic/diastolic", with the missing half filled from
                        // bean1. For example, bean.systolic null, bean1.systolic "120" and
                        // bean.diastolic "80" give "120/80".
                        if (bean1 != null) {
                            if (bean.systolic == null) {
                                valueBefor = bean1.systolic + "/" + bean.diastolic;
                            } else {
                                valueBefor = bean.systolic + "/" + bean1.diastolic;
                            }
                        } else {
                            valueBefor = bean.systolic + "/" + bean.diastolic;
                        }
                    } else if (type == 1) {
                        status = StandardValueUtils.getOxygenStatus(BloodPressureActivity.this, bean.value);
                        valun = "%";
                        valueBefor = bean.value;
                    } else if (type == 2) {
                        status = StandardValueUtils.getTemperatureStatus(BloodPressureActivity.this, bean.value);
                        valun = "℃";
                        valueBefor = bean.value;
                    } else if (type == 4) {
                        status = StandardValueUtils.getWeightStatus(BloodPressureActivity.this, bean.value);
                        valun = "kg";
                        valueBefor = bean.value;
                    } else if (type == 5) {
                        valun = "mmol/L";
                        // Blood sugar uses the fasting value when it is neither empty nor "0",
                        // else the postprandial value. The matching rule gives the status, and the
                        // header label gets the suffix (餐前) or (餐后).
                        valueBefor = !"0".equals(bean.fastingXT) && !StringUtil.isEmpty(bean.fastingXT) ? bean.fastingXT : bean.postprandialXT;
                        status = !"0".equals(bean.fastingXT) && !StringUtil.isEmpty(bean.fastingXT) ? StandardValueUtils.getFastingBloodStatus(BloodPressureActivity.this, valueBefor) : StandardValueUtils.getPostprandialBloodStatus(BloodPressureActivity.this, valueBefor);
                    }
                    time = bean.date;
                    if (type == 5) {
                        String unit = !"0".equals(bean.fastingXT) && !StringUtil.isEmpty(bean.fastingXT) ? "(餐前)" : "(餐后)";
                        setData(time, status.equals("normal") ? "正常" + unit : (status.equals("high") ? "偏高" + unit : "偏低" + unit), valueBefor, valun);
                    } else {
                        setData(time, status.equals("normal") ? "正常" : (status.equals("high") ? "偏高" : "偏低"), valueBefor, valun);
                    }
                }
            } else {
                // Reloads only the fragments that have been added, as in the height dialog.
                mGraphDay.reloadGraph();
                if (creatWeek) mGraphWeek.reloadGraph();
                if (creatMonth) mGraphMonth.reloadGraph();
            }
        }
    };

    private void showSelectDialog(final boolean isEnter) {
        com.dalroro.android.common.widget.Dialog.showListDialog(context, "请选择测量时间", new String[]{"餐前", "餐后"}, getResources().getColor(R.color.jkjc_themeColor), new com.dalroro.android.common.widget.Dialog.DialogItemClickListener() {
            @Override
            public void confirm(String msg) {
                // Stores whether the new reading is fasting (true only for 餐前) before opening the
                // entry or detecting screen with the same extras as onClick.
                StandardValueUtils.setIsAddFasting(BloodPressureActivity.this, "餐前".equals(msg) ? true : false);
                if (isEnter) {
                    Bundle data = getIntent().getExtras();
                    if (data == null) data = new Bundle();
                    data.putInt("uiTag", 0);
                    data.putInt("typeTag", type);
                    data.putSerializable("key1", updateBean);
                    JKJCIntentHelper.openClass(context, DataEnterActivity.class, data);
                } else {
                    Bundle data = getIntent().getExtras();
                    if (data == null) data = new Bundle();
                    data.putInt("key1", type);
                    if (updateBean != null) {
                        data.putString("key2", updateBean.mobile);
                        JKJCIntentHelper.openClass(context, DetectingActivity.class, data);
                    }
                }
            }
        });
    }

    private void getHealthyMonitorDetails(int page, int rows) {
    }



    /**
     * Fetches all records for the person in the background and turns them into one bean per record
     * on the main thread. It then hands the first bean to the receiver through a broadcast.
     */
    class GetDataTask extends AsyncTask<Void, Object, ResultModel<List<WandaMonitorDataVo>>> {


        @Override
        protected void onPostExecute(ResultModel<List<WandaMonitorDataVo>> voResultModel) {
            super.onPostExecute(voResultModel);
            dismissProgressDialog();
            // Only statue 1 is handled; any other status just dismisses the progress dialog. An
            // empty list shows today's date with empty fields, which reveals the "meets" view.
            if (voResultModel.statue == 1) {

                if (voResultModel.list == null || voResultModel.list.size() <= 0) {
                    dismissProgressDialog();
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
                    setData(date, "", "", "");
                } else {
                    List<MonitorDataBean> monitorDataBeanArrayList = new ArrayList<>();

                    List<WandaMonitorDataVo> array = voResultModel.list;
                    if (!StringUtils.isEmpty(array)) {
                        // Oxygen, temperature and weight are queried without a type, so only this
                        // measurement's own item is kept.
                        ItemTypeBean own = CacheManager.getInstance().getItemTypeBeanByName(BloodPressureActivity.this, type == 1 ? "血氧饱和度" : (type == 2 ? "体温" : "体重"));
                        for (WandaMonitorDataVo item : array) {
                            MonitorDataBean monitorDataBean = new MonitorDataBean();
                            // For blood sugar, a record whose id matches an earlier bean updates
                            // that bean, so fasting and postprandial values of one measurement
                            // merge. Other types start a fresh bean for every record.
                            for (MonitorDataBean monitorDataBeans : monitorDataBeanArrayList) {
                                if (type == 5) {
                                    if (monitorDataBeans.id.equals(item.id)) {
                                        monitorDataBean = monitorDataBeans;
                                        break;
                                    }
                                }
                            }
                            // Each blood pressure record holds only one part, so each bean gets
                            // only systolic or diastolic. The two halves are paired later by id.
                            if (type == 0) {
                                if ("001002".equals(item.item_sn)) {//收缩压
                                    monitorDataBean.systolic = item.result;
                                } else if ("001001".equals(item.item_sn)) { //舒张压
                                    monitorDataBean.diastolic = item.result;
                                }
                            } else if (type == 5) { //血糖
                                if ("002001".equals(item.item_sn)) {//空腹血糖
                                    monitorDataBean.fastingXT = item.result;
                                } else if ("002002".equals(item.item_sn)) { //餐后
                                    monitorDataBean.postprandialXT = item.result;
                                }
                            } else {
                                // Records whose item sn differs from the item looked up for this
                                // screen are dropped. All records are dropped when that item is
                                // not cached.
                                if (own == null || !own.sn.equals(item.item_sn)) {
                                    continue;
                                }
                                monitorDataBean.value = item.result;
                            }
                            monitorDataBean.id = item.id;
                            monitorDataBean.date = item.measure_date;
                            monitorDataBean.operator = item.inputer;
                            monitorDataBeanArrayList.add(monitorDataBean);

                        }
                        if (monitorDataBeanArrayList.size() > 0) {
                            Intent in = new Intent();
                            in.setAction("graph_work_get_data");
                            in.putExtra("data", monitorDataBeanArrayList.get(0));
                            // Keeps the first weight bean so the height dialog can restate its
                            // status.
                            if (type == 4)
                                weightBean = monitorDataBeanArrayList.get(0);
                            if (type == 0) {
                                for (MonitorDataBean bean : monitorDataBeanArrayList) {
                                    // "data1" ends up as the last bean sharing the first bean's
                                    // id; the first matches itself. For [A systolic id 7, B
                                    // diastolic id 7, C id 8], data1 is B, and the receiver
                                    // combines A and B.
                                    if (monitorDataBeanArrayList.get(0).id.equals(bean.id))
                                        in.putExtra("data1", bean);
                                }
                                weightBean = monitorDataBeanArrayList.get(0);
                            }
                            // The broadcast reaches this activity's receiver, which computes the
                            // status and calls setData.
                            sendBroadcast(in);
                        } else {
                            String date = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
                            setData(date, "", "", "");
                        }
                        // The dialog is also dismissed at the top of onPostExecute; both calls run
                        // on this path.
                        dismissProgressDialog();
                    }

                }
            }
        }

        @Override
        protected ResultModel<List<WandaMonitorDataVo>> doInBackground(Void... voids) {

            // The service takes one parameter, a map. It asks for up to 1000 rows on page 1 with
            // paging off, from a fixed start time up to now.
            List<Object> params = new ArrayList<Object>();
            Map<String, Object> method = new HashMap<String, Object>();
            method.put("page", 1);
            method.put("rows", 1000);
            method.put("isPage", 0);

            method.put("startTime", "2017-10-01 00:00:00");
            method.put("endTime", DateFormatUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

            /**
             * 根据 类型获取不同的类型数据
             */
            if (type == 0) {
                method.put("type", "001");
            } else if (type == 5) { //血糖
                method.put("type", "002");
            }
            // updateBean is non-null here: onCreate starts the task only when the cache holds a
            // bean, and handleIntent falls back to that cache.
            method.put("idcardNo", updateBean.cardNo);
            method.put("idcardType", updateBean.cardType);
            params.add(method);
            String funcName = "getMeasureList";
            String serviceName = "hcn.measureHealthService";
            // Calls getMeasureList on hcn.measureHealthService and parses the array into the value
            // class list.
            return HttpApi.parserArray(WandaMonitorDataVo.class, "*.jsonRequest", serviceName, funcName, params);
        }
    }
}
