/*
 * Drives a vital-sign screen for blood pressure, blood oxygen, body temperature, weight and blood
 * sugar. It either shows a stored MonitorDataBean read-only or takes a manual reading. Execute is
 * the single entry point: codes 0–5 go to init, which fills in the date and time and calls the
 * matching show method, and codes 6–10 go to a check method that validates the typed values and
 * the chosen time. A check that passes builds a MonitorDataBean and a Devices/Items tree, puts the
 * tree into the updateBean cached by CacheManager and calls postData. PostDataTask converts that
 * tree into NewUpdateBean form on a background thread, posts it through HttpApi2 and, on status 1,
 * broadcasts the new record and closes the activity.
 */
package com.selverio.healthy.view.index.detect;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvomex.jkjc.R;
import com.app.tanklib.model.ResultModel;
import com.dalroro.android.common.netv2.ALDResult;
import com.dalroro.android.common.utils.CacheManager;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.Items;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.NewDevices;
import com.selverio.healthy.bean.NewItems;
import com.selverio.healthy.bean.NewUpdateBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseActivity;
import com.selverio.healthy.view.base.IWork;
import com.selverio.healthy.view.base.IWorkResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DataEnterWork extends IWork {

    public static final int SHOW_SUGAR = 1;
    public static final int SHOW_HEART = 2;
    public static final int SHOW_FAT = 3;


    /**
     * Save-action codes for Execute; because they start at 6, they lie outside the 0–5 range that
     * Execute routes to init.
     */
    public static final int CHECK_TIWEN = 6;
    public static final int CHECK_TIZHONG = 7;
    public static final int CHECK_XUEYA = 8;
    public static final int CHECK_XUEYANG = 9;
    public static final int CHECK_BLOODSUGAR = 10;


    /**
     * Holds the latest upload task; postData replaces it on each save.
     */
    private PostDataTask postDataTask;
    /**
     * Record built by the last check method that passed validation; onPostExecute sends it in the
     * "graph_work_get_data" broadcast, so it must be set before postData runs.
     */
    private MonitorDataBean monitorDataBean;
    /**
     * Upload bean shared through CacheManager; every check method returns before posting when it
     * is null, and PostDataTask reads its card, contact and merchant fields.
     */
    private UpdateBean updateBean;
    /**
     * Screen kind passed by the two-argument constructor, and 0 when the one-argument constructor
     * is used; only PostDataTask reads it, to pick classifySn.
     */
    private int type;

    public DataEnterWork(BaseActivity activity) {

        super(activity);

        // Read once at construction and never reassigned, so a bean cached later is not seen by
        // this instance.
        updateBean = CacheManager.getInstance().getUpdateBean();
    }

    public DataEnterWork(BaseActivity activity, int type) {

        super(activity);

        this.type = type;

        updateBean = CacheManager.getInstance().getUpdateBean();

    }

    /**
     * Dispatches on the type parameter, which shadows the field of the same name; always returns
     * null, and an unlisted code such as 3 does nothing.
     */
    @Override
    public <T> T Execute(int type, IWorkResult result, Object... args) {

        switch (type) {
            // 0-5: show the entry or detail view; the optional argument is the record to display
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
                MonitorDataBean data = null;
                // Without an argument, data stays null and init takes the entry path.
                if (args.length > 0) {
                    data = (MonitorDataBean) args[0];
                }
                init(type, data);
                break;
            case CHECK_BLOODSUGAR:
                checkBloodSugar();
                break;
            case CHECK_TIWEN:
                checkTiwen();
                break;
            case CHECK_TIZHONG:
                checkTizhong();
                break;
            case CHECK_XUEYA:
                checkBloodPressure();
                break;
            case CHECK_XUEYANG:
                checkXueyang();
                break;

        }

        return null;
    }


    /**
     * Sets the shared date and time labels for detail or entry mode, then shows the panel for the
     * given code; the check methods later read those same labels back.
     */
    private void init(int type, MonitorDataBean data) {

        // Detail mode shows the record's own date and time and disables both pickers, so the
        // stored time cannot be edited.
        if (data != null) {

            String reuslt = DateFormatUtils.formatStrToStr(data.date, "yyyy-MM-dd");
            // formatDateStr parses data.date as "yyyy-MM-dd HH:mm:ss" and keeps only "HH:mm", e.g.
            // a time part of 08:30:15 is shown as 08:30.
            String s = DateFormatUtils.formatDateStr(data.date, "yyyy-MM-dd HH:mm:ss", "HH:mm");
            getActivity().setText(R.id.bpenter_date, reuslt);
            getActivity().setText(R.id.bpenter_time, s);
            getActivity().$(R.id.date_rLayout).setEnabled(false);
            getActivity().$(R.id.time_rLayout).setEnabled(false);

            // Source 2 labels the record as device-measured; any other value labels it as a manual
            // entry.
            getActivity().setText(R.id.blooddatails_datasource, data.source == 2 ? "设备测量" : "手工测量");
            getActivity().setText(R.id.blooddatails_runner, data.operator);
            // Hiding the save button keeps a record that is only being viewed from being posted
            // again.
            getActivity().GONE(R.id.bloodpressuredatasave);

        } else {

            // Entry mode starts at the current time; the check methods append ":00" to these two
            // labels, so their formats must match the pattern isBeforeNowDate parses.
            Date curDate = new Date(System.currentTimeMillis());
            String reuslt = DateFormatUtils.formatDate(curDate, "yyyy-MM-dd");
            String s = DateFormatUtils.formatDate(curDate, "HH:mm");
            getActivity().setText(R.id.bpenter_date, reuslt);
            getActivity().setText(R.id.bpenter_time, s);
            getActivity().GONE(R.id.details_enter);

        }

        switch (type) {
            case 0:
                showBloodPressure(data);
                break;
            case 1:
                showXueyang(data);
                break;
            case 2:
                showTiwen(data);
                break;
            case 4:
                showTizhong(data);
                break;
            case 5:
                showSugar(data);
                break;

        }


    }

    /**
     * Shows the sugar panel; with a record, it fills the value and both target ranges read-only,
     * and without one it only sets the entry title.
     */
    private void showSugar(MonitorDataBean data) {

        VISIBLE(R.id.bloodsugar_enter);

        if (data != null) {

            getActivity().setTitle("血糖数据详情");
            // A record carries one of fastingXT or postprandialXT (see checkBloodSugar); fasting
            // wins unless it is empty or "0", e.g. fastingXT "0" with postprandialXT "7.2" shows
            // 7.2.
            getActivity().setText(R.id.enter_bloodsugar, "0".equals(data.fastingXT) || StringUtil.isEmpty(data.fastingXT) ? data.postprandialXT : data.fastingXT).setEnabled(false);

            // The record's own bounds are written first and replaced below when either bound is
            // empty; with lower "" and upper "6.1", "-6.1mmol/L" is set and then overwritten by
            // the defaults.
            getActivity().setText(R.id.target_xuetang, data.lower + "-" + data.upper + "mmol/L").setEnabled(false);
            getActivity().setText(R.id.target_xuetang_hou, data.lower2 + "-" + data.upper2 + "mmol/L").setEnabled(false);

            // Falls back to the StandardValueUtils defaults when either stored fasting bound is
            // missing; the other show methods follow the same pattern.
            if (StringUtil.isEmpty(data.lower) || StringUtil.isEmpty(data.upper)) {
                getActivity().setText(R.id.target_xuetang, StandardValueUtils.getStandardFastingBloodLower(mContext) + "-" + StandardValueUtils.getStandardFastingBloodUpper
                        (mContext) + "mmol/L").setEnabled(false);
            }

            // The postprandial range uses lower2/upper2 and falls back independently of the
            // fasting range.
            if (StringUtil.isEmpty(data.lower2) || StringUtil.isEmpty(data.upper2)) {
                getActivity().setText(R.id.target_xuetang_hou, StandardValueUtils.getStandardPostprandialBloodLower(mContext) + "-" + StandardValueUtils
                        .getStandardPostprandialBloodUpper(mContext) + "mmol/L").setEnabled(false);

            }
        } else {
            getActivity().setTitle("录入血糖数据");
        }
    }

    private void showXueyang(MonitorDataBean data) {

        VISIBLE(R.id.show_xueyang);

        if (data != null) {

            getActivity().setTitle("血氧数据详情");
            getActivity().setText(R.id.enter_xueyang, data.value).setEnabled(false);

            // Oxygen takes no stored range here; the target is always the fixed text "大于94%"
            // (greater than 94%).
            getActivity().setText(R.id.target_xuyang, "大于94%").setEnabled(false);
        } else {
            getActivity().setTitle("录入血氧数据");
        }
    }

    private void showTizhong(MonitorDataBean data) {
        VISIBLE(R.id.show_tizhong);

        if (data != null) {

            getActivity().setTitle("体重数据详情");
            getActivity().setText(R.id.enter_tizhong, data.value).setEnabled(false);

            // The weight target comes from the record's lower/upper, and is replaced by the
            // defaults below when either is empty.
            getActivity().setText(R.id.target_tizhong, data.lower + "-" + data.upper + "kg").setEnabled(false);

            if (StringUtil.isEmpty(data.lower) || StringUtil.isEmpty(data.upper)) {
                getActivity().setText(R.id.target_tizhong, StandardValueUtils.getStandardWeightLower(mContext) + "-" + StandardValueUtils.getStandardWeightUpper
                        (mContext) + "kg").setEnabled(false);
            }
        } else {
            getActivity().setTitle("录入体重数据");
        }


    }

    private void showTiwen(MonitorDataBean data) {
        VISIBLE(R.id.show_tiwen);

        if (data != null) {

            getActivity().setTitle("体温数据详情");
            getActivity().setText(R.id.enter_tiwen, data.value).setEnabled(false);

            // The temperature range follows the same record-then-default rule as weight.
            getActivity().setText(R.id.target_tiwen, data.lower + "-" + data.upper + "℃").setEnabled(false);

            if (StringUtil.isEmpty(data.lower) || StringUtil.isEmpty(data.upper)) {
                getActivity().setText(R.id.target_tiwen, StandardValueUtils.getStandardTemperatureLower(mContext) + "-" + StandardValueUtils.getStandardTemperatureUpper
                        (mContext) + "℃").setEnabled(false);
            }

        } else {
            getActivity().setTitle("录入体温数据");
        }
    }

    private void showBloodPressure(MonitorDataBean data) {

        VISIBLE(R.id.bloodpressure_enter);

        if (data != null) {
            getActivity().setTitle("血压数据详情");
            getActivity().setText(R.id.enter_heigh, data.systolic).setEnabled(false);
            getActivity().setText(R.id.enter_low, data.diastolic).setEnabled(false);

            // Systolic uses lower/upper and diastolic uses lower2/upper2; each falls back to its
            // defaults on its own.
            getActivity().setText(R.id.shousuoya2, data.lower + "-" + data.upper + "mmHg").setEnabled(false);
            getActivity().setText(R.id.shuzhangya2, data.lower2 + "-" + data.upper2 + "mmHg").setEnabled(false);

            if (StringUtil.isEmpty(data.lower) || StringUtil.isEmpty(data.upper)) {
                getActivity().setText(R.id.shousuoya2, StandardValueUtils.getStandardSystolicLower(mContext) + "-" + StandardValueUtils.getStandardSystolicUpper
                        (mContext) + "mmHg").setEnabled(false);
            }
            if (StringUtil.isEmpty(data.lower2) || StringUtil.isEmpty(data.upper2)) {
                getActivity().setText(R.id.shuzhangya2, StandardValueUtils.getStandardDiastolicLower(mContext) + "-" + StandardValueUtils.getStandardDiastolicUpper
                        (mContext) + "mmHg").setEnabled(false);
            }

        } else {
            getActivity().setTitle("录入血压数据");
        }


    }


    /**
     * Validates in a fixed order (non-empty, not in the future, then 75–100), and each failure
     * shows a toast and returns before anything is built.
     */
    private void checkXueyang() {

        TextView date = (TextView) getActivity().$(R.id.bpenter_date);
        TextView time = (TextView) getActivity().$(R.id.bpenter_time);
        EditText enterXueyang = (EditText) getActivity().$(R.id.enter_xueyang);

        String string = enterXueyang.getText().toString().trim();

        if (TextUtils.isEmpty(string)) {
            getActivity().showToast("请填写完整哦～");
            return;
        }

        // Rebuilds a full timestamp from the two labels, e.g. time "08:30" gives "<date>
        // 08:30:00", which is the pattern isBeforeNowDate parses.
        String dateTime = date.getText().toString() + " " + time.getText().toString() + ":00";

        if (!isBeforeNowDate(dateTime)) {

            getActivity().showToast("不能选择未来时间哦～");
            return;
        }

        int value = Integer.parseInt(enterXueyang.getText().toString());

        // Both bounds are inclusive: 75 and 100 pass, while 74 and 101 are rejected.
        if (value < 75 || value > 100) {
            getActivity().showToast("血氧要在75-100之间哦～");
            return;
        }

        monitorDataBean = new MonitorDataBean();
        // category matches the init code for the same reading: 1 here, as for showXueyang.
        monitorDataBean.meter_type = 10;
        monitorDataBean.source = 1;
        monitorDataBean.date = dateTime;
        monitorDataBean.category = 1;
        monitorDataBean.value = value + "";


        // Serial "00" and the manual-input model and title mark this as a hand-entered reading
        // rather than one from a device.
        Devices devices = new Devices();
        devices.deviceSn = "00";
        devices.measureDate = dateTime;
        devices.inputer = updateBean != null ? updateBean.inputer : null;
        devices.deviceModel = "手动输入";
        devices.deviceTitle = "手动输入";

        Items items = new Items();

        // The item serial comes from the cached item type with this name; if none is cached, the
        // Items is not attached and the device is posted without it.
        ItemTypeBean item = CacheManager.getInstance().getItemTypeBeanByName(mContext, "血氧饱和度");

        if (item != null) {
            items.itemSn = item.sn;
            items.itemTitle = "血氧饱和度";
            items.measureValue = value + "";
            items.lower = StandardValueUtils.getStandardOxygenLower(mContext);
            items.measureTip = StandardValueUtils.getOxygenStatus(mContext, value);
            items.measureUnits = "%";

            devices.setItem(items);
        }

        // With no cached upload bean the method returns silently: nothing is posted and the save
        // button stays enabled, because postData is never reached.
        if (updateBean == null) {
            return;
        }

        // updateBean is shared through CacheManager, so its devices are cleared before this one is
        // set; doInBackground later walks all of updateBean's devices.
        updateBean.clearDevice();
        updateBean.setDevice(devices);
        postData();


    }

    /**
     * Same flow as checkXueyang, but with weight parsed as a float; it adds height and BMI items
     * when a height is stored.
     */
    private void checkTizhong() {

        TextView date = (TextView) getActivity().$(R.id.bpenter_date);
        TextView time = (TextView) getActivity().$(R.id.bpenter_time);
        EditText enterTizhong = (EditText) getActivity().$(R.id.enter_tizhong);

        String string = enterTizhong.getText().toString().trim();
        if (TextUtils.isEmpty(string)) {
            getActivity().showToast("请填写完整哦～");
            return;
        }

        String dateTime = date.getText().toString() + " " + time.getText().toString() + ":00";

        if (!isBeforeNowDate(dateTime)) {

            getActivity().showToast("不能选择未来时间哦～");
            return;
        }

        float value = Float.parseFloat(enterTizhong.getText().toString());

        // Inclusive bounds: 0 and 120 pass, while 120.5 is rejected.
        if (value < 0 || value > 120) {
            getActivity().showToast("体重要在0-120之间哦～");
            return;
        }


        monitorDataBean = new MonitorDataBean();
        monitorDataBean.meter_type = 10;
        monitorDataBean.source = 1;
        monitorDataBean.date = dateTime;
        // Category 4 matches the weight view code in init.
        monitorDataBean.category = 4;
        monitorDataBean.value = value + "";


        Devices devices = new Devices();
        devices.deviceSn = "00";
        devices.measureDate = dateTime;
        devices.inputer = updateBean != null ? updateBean.inputer : null;
        devices.deviceModel = "手动输入";
        devices.deviceTitle = "手动输入";

        Items items = new Items();

        ItemTypeBean item = CacheManager.getInstance().getItemTypeBeanByName(mContext, "体重");

        if (item != null) {
            items.itemSn = item.sn;
            items.itemTitle = "体重";
            items.measureValue = value + "";
            items.upper = StandardValueUtils.getStandardWeightUpper(mContext);
            items.lower = StandardValueUtils.getStandardWeightLower(mContext);
            items.measureTip = StandardValueUtils.getWeightStatus(mContext, value);
            items.measureUnits = "kg";
            devices.setItem(items);
        }

        Items itemsHeight = new Items();

        ItemTypeBean itemHeight = CacheManager.getInstance().getItemTypeBeanByName(mContext, "身高");

        // The height item is added only when its item type is cached and getHeight is nonzero; a
        // zero height also leaves out the BMI item below.
        if (itemHeight != null && StandardValueUtils.getHeight(mContext) != 0) {
            itemsHeight.itemSn = itemHeight.sn;
            itemsHeight.itemTitle = "身高";
            itemsHeight.measureValue = String.valueOf(StandardValueUtils.getHeight(mContext));
            itemsHeight.measureUnits = "cm";
            devices.setItem(itemsHeight);
        }

        Items itemsBMI = new Items();


        ItemTypeBean itemBMI = CacheManager.getInstance().getItemTypeBeanByName(mContext, "BMI");


        if (itemBMI != null && StandardValueUtils.getHeight(mContext) != 0) {
            itemsBMI.itemSn = itemBMI.sn;
            itemsBMI.itemTitle = "BMI";
            // BMI is derived by getBMI from the stored height and the entered weight, and is sent
            // as its string form.
            itemsBMI.measureValue = String.valueOf(StandardValueUtils.getBMI(StandardValueUtils.getHeight(mContext), value));
            itemsBMI.upper = StandardValueUtils.getStandardBMIUpper(mContext);
            itemsBMI.lower = StandardValueUtils.getStandardBMILower(mContext);

            itemsBMI.measureTip = StandardValueUtils.getBMIStatus(mContext, value);
            devices.setItem(itemsBMI);
        }

        if (updateBean == null) {
            return;
        }

        updateBean.clearDevice();
        updateBean.setDevice(devices);
        postData();


    }

    /**
     * Validates sugar as text from getTextString, checking emptiness, then time, then a range of
     * 2–30 before building the record.
     */
    private void checkBloodSugar() {

        String string = getActivity().getTextString(R.id.enter_bloodsugar);

        if (TextUtils.isEmpty(string)) {
            getActivity().showToast("请输入血糖哦～");
            return;
        }
        TextView date = (TextView) getActivity().$(R.id.bpenter_date);
        TextView time = (TextView) getActivity().$(R.id.bpenter_time);


        String dateTime = date.getText().toString() + " " + time.getText().toString() + ":00";

        if (!isBeforeNowDate(dateTime)) {

            getActivity().showToast("不能选择未来时间哦～");
            return;
        }


        // The parsed number is used only for the range check; the value is stored and posted as
        // the typed text, so "5.60" stays "5.60".
        Double value = Double.parseDouble(getActivity().getTextString(R.id.enter_bloodsugar));

        // Inclusive bounds: 2 and 30 pass, while 1.9 and 30.1 are rejected.
        if (value < 2 || value > 30) {
            getActivity().showToast("血糖要在2-30之间哦～");
            return;
        }


        monitorDataBean = new MonitorDataBean();
        monitorDataBean.meter_type = 10;
        monitorDataBean.source = 1;
        monitorDataBean.date = dateTime;
        monitorDataBean.category = 5;
        getActivity().getTextString(R.id.bloodsugar_changestate);
        monitorDataBean.value = getActivity().getTextString(R.id.enter_bloodsugar);


        Devices devices = new Devices();
        devices.deviceSn = "00";
        devices.measureDate = dateTime;
        devices.inputer = updateBean != null ? updateBean.inputer : null;
        devices.deviceModel = "手动输入";
        devices.deviceTitle = "手动输入";

        Items items = new Items();

        // getIsAddFasting decides the item title, bounds and status, and whether fastingXT or
        // postprandialXT is filled; showSugar reads that same pair back.
        String itemTitle = StandardValueUtils.getIsAddFasting(mContext) ? "空腹血糖" : "餐后血糖";
        ItemTypeBean item = CacheManager.getInstance().getItemTypeBeanByName(mContext, itemTitle);

        if (item != null) {
            items.itemSn = item.sn;
            items.itemTitle = itemTitle;
            items.measureValue = getActivity().getTextString(R.id.enter_bloodsugar);


            if (StandardValueUtils.getIsAddFasting(mContext)) {
                items.upper = StandardValueUtils.getStandardFastingBloodUpper(mContext);
                items.lower = StandardValueUtils.getStandardFastingBloodLower(mContext);
                items.measureTip = StandardValueUtils.getFastingBloodStatus(mContext, items.measureValue);
                monitorDataBean.fastingXT = getActivity().getTextString(R.id.enter_bloodsugar);
            } else {
                items.upper = StandardValueUtils.getStandardPostprandialBloodUpper(mContext);
                items.lower = StandardValueUtils.getStandardPostprandialBloodLower(mContext);
                items.measureTip = StandardValueUtils.getPostprandialBloodStatus(mContext, items.measureValue);

                monitorDataBean.postprandialXT = getActivity().getTextString(R.id.enter_bloodsugar);
            }

            items.measureUnits = "mmol/L";

            devices.setItem(items);
        }

        if (updateBean == null) {
            return;
        }

        updateBean.clearDevice();
        updateBean.setDevice(devices);
        postData();


    }

    /**
     * Same flow as the other checks, with temperature as a float in 34–41 inclusive, e.g. 36.5
     * passes and 41.2 is rejected.
     */
    private void checkTiwen() {

        TextView date = (TextView) getActivity().$(R.id.bpenter_date);
        TextView time = (TextView) getActivity().$(R.id.bpenter_time);
        EditText enterTiwen = (EditText) getActivity().$(R.id.enter_tiwen);

        if (TextUtils.isEmpty(enterTiwen.getText().toString().trim())) {
            getActivity().showToast("请填写完整哦～");
            return;
        }

        String dateTime = date.getText().toString() + " " + time.getText().toString() + ":00";

        if (!isBeforeNowDate(dateTime)) {

            getActivity().showToast("不能选择未来时间哦～");
            return;
        }

        float value = Float.parseFloat(enterTiwen.getText().toString());

        if (value < 34 || value > 41) {
            getActivity().showToast("体温要在34-41之间哦～");
            return;
        }


        monitorDataBean = new MonitorDataBean();
        monitorDataBean.meter_type = 10;
        monitorDataBean.source = 1;
        monitorDataBean.date = dateTime;
        monitorDataBean.category = 2;
        monitorDataBean.value = value + "";


        Devices devices = new Devices();
        devices.deviceSn = "00";
        devices.measureDate = dateTime;
        devices.inputer = updateBean != null ? updateBean.inputer : null;
        devices.deviceModel = "手动输入";
        devices.deviceTitle = "手动输入";


        Items items = new Items();

        ItemTypeBean item = CacheManager.getInstance().getItemTypeBeanByName(mContext, "体温");

        if (item != null) {
            items.itemSn = item.sn;
            items.itemTitle = "体温";
            items.measureValue = value + "";
            items.upper = StandardValueUtils.getStandardTemperatureUpper(mContext);
            items.lower = StandardValueUtils.getStandardTemperatureLower(mContext);
            items.measureTip = StandardValueUtils.getTemperatureStatus(mContext, value);
            items.measureUnits = "℃";
            devices.setItem(items);
        }

        if (updateBean == null) {
            return;
        }

        updateBean.clearDevice();
        updateBean.setDevice(devices);
        postData();


    }


    /**
     * Requires both fields; each must be 20–200, and diastolic must be strictly below systolic, so
     * 120/80 passes while 80/80 and 90/100 are rejected.
     */
    private void checkBloodPressure() {

        EditText enterHeigh = (EditText) getActivity().$(R.id.enter_heigh);
        EditText enterLow = (EditText) getActivity().$(R.id.enter_low);
        TextView date = (TextView) getActivity().$(R.id.bpenter_date);
        TextView time = (TextView) getActivity().$(R.id.bpenter_time);

        if (TextUtils.isEmpty(enterHeigh.getText().toString().trim()) || TextUtils.isEmpty(enterLow.getText().toString().trim())) {

            getActivity().showToast("请填写完整哦～");
            return;
        }
        String dateTime = date.getText().toString() + " " + time.getText().toString() + ":00";

        if (!isBeforeNowDate(dateTime)) {

            getActivity().showToast("不能选择未来时间哦～");
            return;
        }

        int shousuo = Integer.parseInt(enterHeigh.getText().toString());

        // The systolic check runs before diastolic is parsed, so an out-of-range systolic value is
        // reported first.
        if (shousuo > 200 || shousuo < 20) {
            getActivity().showToast("收缩压要在20-200之间哦～");
            return;
        }


        int shuzhang = Integer.parseInt(enterLow.getText().toString());

        if (shuzhang < 20 || shuzhang > 200) {
            getActivity().showToast("舒张压要在20-200之间哦～");
            return;
        }

        if (shuzhang >= shousuo) {
            getActivity().showToast("舒张压不能大于等于收缩压哦～");
            return;
        }

        monitorDataBean = new MonitorDataBean();
        monitorDataBean.meter_type = 10;
        monitorDataBean.source = 10;
        monitorDataBean.date = dateTime;
        monitorDataBean.category = 0;

        // Keeps the typed text of both values rather than the parsed integers.
        monitorDataBean.systolic = enterHeigh.getText().toString();
        monitorDataBean.diastolic = enterLow.getText().toString();


        Devices devices = new Devices();
        devices.deviceSn = "00";
        devices.measureDate = dateTime;
        devices.inputer = updateBean != null ? updateBean.inputer : null;
        devices.deviceModel = "手动输入";
        devices.deviceTitle = "手动输入";


        Items items = new Items();

        // One device carries two items, and each is attached only if its item type is cached.
        ItemTypeBean item = CacheManager.getInstance().getItemTypeBeanByName(mContext, "收缩压");

        if (item != null) {
            items.itemSn = item.sn;
            items.itemTitle = "收缩压";
            items.measureValue = enterHeigh.getText().toString();
            items.upper = StandardValueUtils.getStandardSystolicUpper(mContext);
            items.lower = StandardValueUtils.getStandardSystolicLower(mContext);
            items.measureTip = StandardValueUtils.getSystolicStatus(mContext, items.measureValue);
            items.measureUnits = "mmHg";
            devices.setItem(items);
        }

        Items items2 = new Items();

        ItemTypeBean item2 = CacheManager.getInstance().getItemTypeBeanByName(mContext, "舒张压");

        if (item2 != null) {
            items2.itemSn = item2.sn;
            items2.itemTitle = "舒张压";
            items2.measureValue = enterLow.getText().toString();

            items2.upper = StandardValueUtils.getStandardDiastolicUpper(mContext);
            items2.lower = StandardValueUtils.getStandardDiastolicLower(mContext);
            items2.measureTip = StandardValueUtils.getDiastolicStatus(mContext, items2.measureValue);
            items2.measureUnits = "mmHg";

            devices.setItem(items2);
        }


        if (updateBean == null) {
            return;
        }


        updateBean.clearDevice();

        updateBean.setDevice(devices);
        postData();

    }


    /**
     * Disables the save button before the task starts, so a second tap cannot launch a parallel
     * upload; onPostExecute re-enables it on failure, and on success the activity finishes.
     */
    private void postData() {
        getActivity().$(R.id.bloodpressuredatasave).setEnabled(false);
        postDataTask = new PostDataTask();

        postDataTask.execute();
    }

    private class PostDataTask extends AsyncTask<Void, Void, ResultModel<ALDResult>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Maps updateBean's devices and items into NewDevices/NewItems under a single
         * NewUpdateBean; it runs off the main thread and reads updateBean directly.
         */
        @Override
        protected ResultModel<ALDResult> doInBackground(Void... params) {

            List<Object> data = new ArrayList<>();

            // The pattern gives at least one integer digit and exactly three decimals, e.g. 3.9
            // becomes "3.900" and 120 becomes "120.000".
            DecimalFormat df = new DecimalFormat("######0.000");

            NewUpdateBean s = new NewUpdateBean();
            s.cardNo = updateBean.cardNo;
            s.cardType = updateBean.cardType;
            s.id = "";
            // The record's measureSn is a fresh random UUID for each upload, while device and item
            // measureSn carry updateBean.merchantSn.
            s.measureSn = "" + UUID.randomUUID();
            s.merchantId = "";
            s.mobile = updateBean.mobile;
            s.name = updateBean.name;

            List<Devices> listDevices = updateBean.getDevices();
            ArrayList<NewDevices> stringDevicesArrayList = new ArrayList<>();
            NewDevices arrayList;

            for (int i = 0; i < listDevices.size(); i++) {
                arrayList = new NewDevices();
                Devices devices = listDevices.get(i);
                arrayList.deviceModel = devices.deviceModel;
                arrayList.deviceSn = devices.deviceSn;
                arrayList.deviceTitle = devices.deviceTitle;
                arrayList.id = "";
                arrayList.inputer = devices.inputer;
                arrayList.measureDate = devices.measureDate;
                // The record-level measureDate is overwritten on every device, so the last
                // device's date is kept.
                s.measureDate = devices.measureDate;

                arrayList.measureSn = updateBean.merchantSn;


                List<Items> items = devices.getItems();
                ArrayList<NewItems> itemsArrayList = new ArrayList<>();
                NewItems newItems;
                for (int j = 0; j < items.size(); j++) {

                    Items items_ = items.get(j);
                    newItems = new NewItems();

                    // classifySn is set only when the type field is 0 or 5; with the one-argument
                    // constructor, type is 0 and "001" is used.
                    if (type == 0) {
                        newItems.classifySn = "001";

                    } else if (type == 5) {

                        newItems.classifySn = "002";
                    }


                    newItems.deviceId = "";
                    newItems.id = "";
                    // blood pressure and blood sugar items use fixed item codes
                    if("空腹血糖".equals(items_.itemTitle)){
                        newItems.itemSn = "002001";
                    }else if("收缩压".equals(items_.itemTitle)){
                        newItems.itemSn = "001002";
                    }else if("舒张压".equals(items_.itemTitle)){
                        newItems.itemSn = "001001";
                    }else if("餐后血糖".equals(items_.itemTitle)){
                        newItems.itemSn = "002002";
                    }else{
                        newItems.itemSn = items_.itemSn;
                    }
                    newItems.itemTitle = items_.itemTitle;
                    // Both bounds pass through df, so they are sent with three decimals.
                    newItems.lower = "" + df.format(items_.lower);
                    newItems.measureDate = devices.measureDate;
                    newItems.measureSn = updateBean.merchantSn;

                    newItems.measureTip = items_.measureTip;
                    newItems.measureUnits = items_.measureUnits;
                    newItems.measureValue = items_.measureValue;

                    newItems.upper = "" + df.format(items_.upper);

                    itemsArrayList.add(newItems);
                }

                arrayList.items = itemsArrayList;


                stringDevicesArrayList.add(arrayList);
            }


            s.devices = stringDevicesArrayList;

            // The payload list holds exactly one NewUpdateBean.
            data.add(s);


            // Passes the payload to parserData for the "pcn.pcnHealthMonitorService" service and
            // its "saveHmRecord" method; whatever it returns goes to onPostExecute.
            return HttpApi2.parserData(ALDResult.class, "*.jsonRequest",
                    "pcn.pcnHealthMonitorService",
                    "saveHmRecord", data);
        }

        @Override
        protected void onPostExecute(ResultModel<ALDResult> result) {
            super.onPostExecute(result);
            // Only statue 1 counts as success. A null result or any other status leaves the screen
            // open and enables the save button again.
            if (result != null) {
                if (result.statue == 1) {
                    getActivity().showToast("保存成功");
                    // Two broadcasts go out before finish: the bare "bloodpressurelist" action
                    // with no extras, then "graph_work_get_data" carrying monitorDataBean under
                    // "data".
                    Intent intent = new Intent("bloodpressurelist");
                    getActivity().sendBroadcast(intent);

                    Intent intent_ = new Intent();
                    intent_.setAction("graph_work_get_data");

                    intent_.putExtra("data", monitorDataBean);
                    getActivity().sendBroadcast(intent_);
                    getActivity().finish();

                } else {
                    getActivity().showToast("保存失败");
                    getActivity().$(R.id.bloodpressuredatasave).setEnabled(true);
                }

            } else {
                getActivity().showToast("保存失败");
                getActivity().$(R.id.bloodpressuredatasave).setEnabled(true);
            }


        }
    }

    /**
     * Returns true when the parsed time is not after now, so the current minute is allowed: at
     * 10:15:30 an entry of 10:15 becomes 10:15:00 and passes, while 10:16 is rejected.
     */
    private boolean isBeforeNowDate(String start) {
        Calendar instance = Calendar.getInstance();
        Date dateTime2 = instance.getTime();
        Date dateTime1 = DateFormatUtils.formatStrToDate(start, "yyyy-MM-dd HH:mm:ss");
        boolean b = dateTime1.after(dateTime2);

        return !b;
    }


}
