/*
 * Lets the user create or edit a medication reminder: whom it is for, drug name, doses per day,
 * one time per dose, amount per dose and its unit, whether to remind, and how far ahead. initData
 * fills the picker option lists. When a DrugNameVo extra is passed, it also prefills the form and
 * inflates one extra time row for each dose after the first. Row clicks open WheelDialog1 for list
 * choices or WheelDialog2 for a time, and each chosen time is stored in
 * stringSelectEatMedicineTime at the index of its dose slot. Save checks the form, builds a single
 * parameter map and runs SumbitMedRemindTask, which posts UpdateTodyRemindEvent and closes the
 * screen when the server reports success.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChangePatientActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.EffectUtil;
import com.dallavan.hcn.pub.view.SureOrCancel2;
import com.dallavan.hcn.pub.view.WheelDialog1;
import com.dallavan.hcn.pub.view.WheelDialog2;
import com.dallavan.hcn.pub.view.wheelview.MedSureOrCancel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Form screen and click handler for every row and button. The fixed row holds dose slot 0, and the
 * rows inside llEatMedicineTime hold slots 1 and up.
 */
public class AddMedicationReminderActivity extends BaseActivity implements View.OnClickListener {
    BsoftActionBar actionbar;
    ImageView ivWho;
    RelativeLayout rlEatMedicinePerson;
    TextView tvMedicineName;
    Button btnDrugStorage;
    EditText etMedicineName;
    ImageView ivSecond;
    TextView tvDaySecond;
    RelativeLayout rlSecond;
    ImageView ivEatMedicieTime;
    TextView tvEatMedicineTime;
    TextView tvPersonName;
    RelativeLayout rlEatMedicineTime;
    TextView tvEveTotal;
    EditText etEatMedicineTotal;
    RelativeLayout rlEatTotal;
    ImageView ivUnit;
    TextView tvUnit;
    RelativeLayout rlUnit;
    CheckBox cbSwitch;
    ImageView ivRemindTime;
    TextView tvRemindTime;
    RelativeLayout rlRemindTime;
    Button btnSave;
    LinearLayout llEatMedicineTime;
    /**
     * One dialog instance shared by the unit, remind-ahead and frequency pickers. Each click sets
     * its list, preselection and callback again, so a callback from an earlier picker never
     * applies to a later one.
     */
    private WheelDialog1 wheelDialog1;
    private List<String> stringDayTime;
    private List<String> stringEatMedicineTime;
    private List<String> stringRemindTime;
    private List<String> stringUnit;
    private List<String> stringHour;
    private List<String> stringMinute;
    private ArrayList<String> stringListHM;
    /**
     * Person currently chosen for the reminder. It is handed to the person picker so that screen
     * knows the current choice.
     */
    private UserInfoVo userInfoVo;
    /**
     * Patient id sent with the save request. It starts as the logged-in user's id and is replaced
     * when another person is picked.
     */
    private String mpiId;
    /**
     * Chosen times indexed by dose slot. Save requires its size to equal the daily frequency and
     * no entry to be empty.
     */
    private ArrayList<String> stringSelectEatMedicineTime;
    /**
     * Non-null only when editing an existing reminder. It decides whether the success toast says
     * modified or added.
     */
    private DrugNameVo drugNameVo;
    private SumbitMedRemindTask sumbitMedRemindTask;
    private LayoutInflater layoutInflater;
    /**
     * Set only when editing. It is sent only when non-empty, which is what separates an update
     * from a new record.
     */
    private String drugRemindId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before views are bound or looked up. findView must run before
        // initListener and initData, because both use the view fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medication_reminder);
        ButterKnife.bind(this);
        findView();
        initListener();
        initData();

    }

    private void initListener() {
        rlSecond.setOnClickListener(this);
        rlEatMedicinePerson.setOnClickListener(this);
        rlEatMedicineTime.setOnClickListener(this);
        rlEatTotal.setOnClickListener(this);
        rlUnit.setOnClickListener(this);
        rlRemindTime.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnDrugStorage.setOnClickListener(this);
        // Only the six selectable rows get the press effect; the two buttons do not.
        EffectUtil.addClickEffect(rlSecond);
        EffectUtil.addClickEffect(rlEatMedicinePerson);
        EffectUtil.addClickEffect(rlEatMedicineTime);
        EffectUtil.addClickEffect(rlEatTotal);
        EffectUtil.addClickEffect(rlUnit);
        EffectUtil.addClickEffect(rlRemindTime);
    }


    private void initData() {
        // Created once and reused by every list picker in onClick.
        wheelDialog1 = new WheelDialog1(this, null, 0);
        stringDayTime = new ArrayList<>();
        stringEatMedicineTime = new ArrayList<>();
        stringRemindTime = new ArrayList<>();
        stringUnit = new ArrayList<>();
        stringHour = new ArrayList<>();
        stringMinute = new ArrayList<>();
        stringListHM = new ArrayList<>();
        stringSelectEatMedicineTime = new ArrayList<>();
        layoutInflater = LayoutInflater.from(baseContext);

        // Defaults to the logged-in user, shown with the self label, until an existing reminder or
        // the person picker says otherwise.
        mpiId = AppApplication.userInfoVo.mpiId;

        tvPersonName.setText("自己");
        userInfoVo = AppApplication.userInfoVo;

        // Position k means k+1 doses a day. Both prefilling and saving convert between the two
        // with k = frequency - 1.
        stringDayTime.add("每日1次");
        stringDayTime.add("每日2次");
        stringDayTime.add("每日3次");
        stringDayTime.add("每日4次");
        stringDayTime.add("每日5次");
        stringDayTime.add("每日6次");
        stringDayTime.add("每日7次");
        stringDayTime.add("每日8次");
        stringDayTime.add("每日9次");
        stringDayTime.add("每日10次");

        stringEatMedicineTime.add("5分钟");
        stringEatMedicineTime.add("15分钟");
        stringEatMedicineTime.add("30分钟");

        // Position 0, 1 or 2 becomes remindAdvance "5", "15" or "30" minutes when saving.
        stringRemindTime.add("用药前5分钟");
        stringRemindTime.add("用药前15分钟");
        stringRemindTime.add("用药前30分钟");

        // Display labels only. ModelCache turns a label into the unit code for the request and a
        // code back into a label when prefilling.
        stringUnit.add("片");
        stringUnit.add("包");
        stringUnit.add("克");
        stringUnit.add("颗");
        stringUnit.add("粒");
        stringUnit.add("支");
        stringUnit.add("毫克");
        stringUnit.add("毫升");

        // Builds zero-padded two-digit strings, so 7 becomes "07" and 42 stays "42". Every value
        // goes into the minute list, while the hour list takes only those below 23.
        for (int i = 0; i < 60; i++) {
            String data;
            if (i < 10) {
                data = "0" + i;
            } else {
                data = String.valueOf(i);
            }
            if (i < 23) {
                stringHour.add(data);
            }
            stringMinute.add(data);
        }
        // Edit mode: an existing reminder passed by the caller prefills every field below.
        drugNameVo = (DrugNameVo) getIntent().getSerializableExtra("drugNameVo");
        if (drugNameVo != null) {
            // The self label is used when the reminder belongs to the logged-in user; otherwise
            // the stored person name is shown.
            if (TextUtils.equals(AppApplication.userInfoVo.mpiId, drugNameVo.mpiId)) {
                tvPersonName.setText("自己");
            } else {
                tvPersonName.setText(drugNameVo.personName);
            }
            etMedicineName.setText(drugNameVo.drugName);
            // everyDayFrequency "3" gives index 2, which is "每日3次". A non-numeric value throws
            // NumberFormatException, and a value outside 1–10 throws IndexOutOfBoundsException.
            tvDaySecond.setText(stringDayTime.get(Integer.parseInt(drugNameVo.everyDayFrequency) - 1));
            // Stored times fill the slots in the order the server returned them.
            for (DrugRemindTimes drugRemindTimes : drugNameVo.drugremindTimesList) {
                stringSelectEatMedicineTime.add(drugRemindTimes.remindTime);
            }
            etEatMedicineTotal.setText(drugNameVo.quantityEveryTime);
            // The stored unit code is turned back into its label so the unit picker can preselect
            // it.
            tvUnit.setText(ModelCache.getInstance().getEatMedicineUnit(drugNameVo.quantityUnitEveryTime));
            // Only the exact string "1" turns the switch on; any other value, including null,
            // leaves it off.
            if ("1".equals(drugNameVo.remindFlag)) {
                cbSwitch.setChecked(true);
            } else {
                cbSwitch.setChecked(false);
            }
            // The text is shown as stored. The remind picker and save can only match it if it
            // equals one of the three entries in stringRemindTime.
            tvRemindTime.setText(drugNameVo.remindAdvanceText);
            drugRemindId = drugNameVo.drugRemindId;
            // Throws if the reminder came back with no times, because slot 0 is read without a
            // size check.
            tvEatMedicineTime.setText(stringSelectEatMedicineTime.get(0));
            // one extra time row for every daily dose after the first
            for (int i = 1; i < Integer.parseInt(drugNameVo.everyDayFrequency); i++) {
                // Inflated with no parent, so layout params from the row XML's root are not
                // applied until addView.
                final View view = layoutInflater.inflate(R.layout.item_eat_medicine_time, null);
                final TextView textView = view.findViewById(R.id.tvEatMedicineTime);
                textView.setTag(i);
                // If the server returned fewer times than the frequency, the row stays blank and
                // its slot is missing until the user picks a time.
                if (i < stringSelectEatMedicineTime.size()) {
                    textView.setText(stringSelectEatMedicineTime.get(i));
                }
                llEatMedicineTime.addView(view);
                // A final copy of the loop index, so each row's listener writes to its own slot.
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh time dialog for each click, preloaded with the row's current
                        // text.
                        WheelDialog2 wheelDialog2 = new WheelDialog2(baseContext);
                        wheelDialog2.setDatas(textView.getText().toString().trim());
                        wheelDialog2.setSureOrCancel(new SureOrCancel2<String>() {
                            @Override
                            public void sure(String s) {
                                textView.setText(s);
                                // Replaces slot finalI in place so the list stays ordered by dose.
                                // Earlier slots that are still unfilled are first held by empty
                                // strings.
                                while (stringSelectEatMedicineTime.size() < finalI) {
                                    stringSelectEatMedicineTime.add("");
                                }
                                if (stringSelectEatMedicineTime.size() > finalI) {
                                    stringSelectEatMedicineTime.remove(finalI);
                                }
                                stringSelectEatMedicineTime.add(finalI, s);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        wheelDialog2.showDialog();
                    }
                });
            }

        }
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("手动添加用药记录");
        // The back arrow closes the screen without saving.
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        ivWho = (ImageView) findViewById(R.id.ivWho);
        rlEatMedicinePerson = (RelativeLayout) findViewById(R.id.rlEatMedicinePerson);
        tvMedicineName = (TextView) findViewById(R.id.tvMedicineName);
        btnDrugStorage = (Button) findViewById(R.id.btnDrugStorage);
        etMedicineName = (EditText) findViewById(R.id.etMedicineName);
        ivSecond = (ImageView) findViewById(R.id.ivSecond);
        tvDaySecond = (TextView) findViewById(R.id.tvDaySecond);
        rlSecond = (RelativeLayout) findViewById(R.id.rlSecond);
        ivEatMedicieTime = (ImageView) findViewById(R.id.ivEatMedicieTime);
        tvEatMedicineTime = (TextView) findViewById(R.id.tvEatMedicineTime);
        tvPersonName = (TextView) findViewById(R.id.tvPersonName);
        rlEatMedicineTime = (RelativeLayout) findViewById(R.id.rlEatMedicineTime);
        tvEveTotal = (TextView) findViewById(R.id.tvEveTotal);
        etEatMedicineTotal = (EditText) findViewById(R.id.etEatMedicineTotal);
        rlEatTotal = (RelativeLayout) findViewById(R.id.rlEatTotal);
        ivUnit = (ImageView) findViewById(R.id.ivUnit);
        tvUnit = (TextView) findViewById(R.id.tvUnit);
        rlUnit = (RelativeLayout) findViewById(R.id.rlUnit);
        cbSwitch = (CheckBox) findViewById(R.id.cbSwitch);
        ivRemindTime = (ImageView) findViewById(R.id.ivRemindTime);
        tvRemindTime = (TextView) findViewById(R.id.tvRemindTime);
        rlRemindTime = (RelativeLayout) findViewById(R.id.rlRemindTime);
        btnSave = (Button) findViewById(R.id.btnSave);
        llEatMedicineTime = (LinearLayout) findViewById(R.id.llEatMedicineTime);
    }

    @Override
    public void onClick(View view) {
        // Picks the handler by clicked view id. Every row listener set in initListener and the two
        // buttons end up here.
        switch (view.getId()) {
            case R.id.rlUnit:
                // Preselects the position of the unit currently shown, so the wheel opens on the
                // present choice.
                wheelDialog1.setDatas(stringUnit, stringUnit.indexOf(tvUnit.getText().toString().trim()));
                wheelDialog1.setSureOrCancel(new MedSureOrCancel() {
                    @Override
                    public void sure(String s) {
                        tvUnit.setText(s);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                wheelDialog1.showDialog();
                break;
            case R.id.rlRemindTime:
                // Preselects the current remind-ahead label. The picked text is later mapped to
                // minutes by its position in this list.
                wheelDialog1.setDatas(stringRemindTime, stringRemindTime.indexOf(tvRemindTime.getText().toString().trim()));
                wheelDialog1.setSureOrCancel(new MedSureOrCancel() {
                    @Override
                    public void sure(String s) {
                        tvRemindTime.setText(s);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                wheelDialog1.showDialog();
                break;
            case R.id.rlSecond:
                wheelDialog1.setDatas(stringDayTime, stringDayTime.indexOf(tvDaySecond.getText().toString().trim()));
                wheelDialog1.setSureOrCancel(new MedSureOrCancel() {
                    @Override
                    public void sure(String s) {
                        // Choosing the same frequency again changes nothing, so existing rows and
                        // their times are kept.
                        if (!TextUtils.equals(tvDaySecond.getText().toString().trim(), s)) {
                            tvDaySecond.setText(s);
                            // The new frequency minus one, which is also the number of extra rows
                            // the new frequency needs.
                            int index = stringDayTime.indexOf(s);
                            int count = llEatMedicineTime.getChildCount();
                            // shrink or grow the time rows to match the new daily frequency
                            if (index < count) {
                                // The first dose has its own fixed row, so child i is the row for
                                // slot i+1. With 5 rows and a new index of 1, this removes the 4
                                // children starting at position 1.
                                llEatMedicineTime.removeViews(index, count - index);
                                // Trims the list to index+1 entries, working from the end. With 5
                                // entries and a new index of 1, it removes positions 4, 3 and 2
                                // and leaves the first two times. The size check skips positions
                                // the list never reached.
                                for (int i = stringSelectEatMedicineTime.size() - 1; i > index; i--) {
                                    if (stringSelectEatMedicineTime.size() > i) {
                                        stringSelectEatMedicineTime.remove(i);
                                    }
                                }
                            } else {
                                // Adds rows for slots count+1 up to and including index. Going
                                // from 2 doses (1 row) to 4 doses (index 3) inflates the rows for
                                // slots 2 and 3; those slots stay empty in the list until the user
                                // picks a time.
                                for (int i = count + 1; i <= index; i++) {
                                    View view = layoutInflater.inflate(R.layout.item_eat_medicine_time, null);
                                    final TextView textView = view.findViewById(R.id.tvEatMedicineTime);
                                    textView.setTag(i);
                                    llEatMedicineTime.addView(view);
                                    final int finalI = i;
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            WheelDialog2 wheelDialog2 = new WheelDialog2(baseContext);
                                            wheelDialog2.setDatas(textView.getText().toString().trim());
                                            wheelDialog2.setSureOrCancel(new SureOrCancel2<String>() {
                                                @Override
                                                public void sure(String s) {
                                                    textView.setText(s);
                                                    // Same in-place replacement as the prefilled rows.
                                                    // Unfilled earlier slots are held by empty strings.
                                                    while (stringSelectEatMedicineTime.size() < finalI) {
                                                        stringSelectEatMedicineTime.add("");
                                                    }
                                                    if (stringSelectEatMedicineTime.size() > finalI) {
                                                        stringSelectEatMedicineTime.remove(finalI);
                                                    }
                                                    stringSelectEatMedicineTime.add(finalI, s);
                                                }

                                                @Override
                                                public void cancel() {

                                                }
                                            });
                                            wheelDialog2.showDialog();
                                        }
                                    });
                                }
                            }

                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                wheelDialog1.showDialog();
                break;
            case R.id.rlEatMedicineTime:
                // The fixed first-dose row always writes slot 0.
                WheelDialog2 wheelDialog2 = new WheelDialog2(baseContext);
                wheelDialog2.setDatas(tvEatMedicineTime.getText().toString().trim());
                wheelDialog2.setSureOrCancel(new SureOrCancel2<String>() {
                    @Override
                    public void sure(String s) {
                        tvEatMedicineTime.setText(s);
                        // Replaces slot 0 in place. On an empty list the add alone makes it the
                        // first entry.
                        if (stringSelectEatMedicineTime.size() > 0) {
                            stringSelectEatMedicineTime.remove(0);
                        }
                        stringSelectEatMedicineTime.add(0, s);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                wheelDialog2.showDialog();
                break;
            case R.id.rlEatMedicinePerson:
                // Opens the person picker with request code 1, which onActivityResult checks
                // before reading the result.
                Intent intent = new Intent(baseContext, AppointChangePatientActivity.class);
                intent.putExtra("userInfo", userInfoVo);
                startActivityForResult(intent, 1);
                break;
            case R.id.btnSave:
                // One map per reminder. The task sends each map in the list as one argument of the
                // save call.
                ArrayList<Map<String, Object>> array = new ArrayList<>();
                Map<String, Object> map = new HashMap<>();
                // Checks run in a fixed order (name, times, amount, unit). The first failure shows
                // its toast and returns, so nothing is sent.
                if (TextUtils.isEmpty(etMedicineName.getText().toString().trim())) {
                    showToast("请输入药品名称");
                    return;
                }
                // The selected-times list must hold exactly one entry per daily dose: "每日3次" is
                // index 2, so three chosen times are required. A row left unpicked either adds no
                // entry or leaves an empty one, and saving is refused.
                if (stringDayTime.indexOf(tvDaySecond.getText().toString().trim()) + 1 != stringSelectEatMedicineTime.size()
                        || stringSelectEatMedicineTime.contains("")) {
                    showToast("您还有用药时间没有选择");
                    return;
                }
                if (TextUtils.isEmpty(etEatMedicineTotal.getText().toString().trim())) {
                    showToast("请输入用量");
                    return;
                }
                if (TextUtils.isEmpty(tvUnit.getText().toString().trim())) {
                    showToast("请输入用量单位");
                    return;
                }
                map.put("productCode", "hcn.zhongshan.patient_android");
                map.put("mpiId", mpiId);
                if (!TextUtils.isEmpty(drugRemindId)) {
                    map.put("drugRemindId", drugRemindId);
                }
                map.put("drugName", etMedicineName.getText().toString().trim());
                // Sent as an Integer, not text. "每日4次" is index 3 and goes out as 4.
                map.put("everyDayFrequency", stringDayTime.indexOf(tvDaySecond.getText().toString().trim()) + 1);
                map.put("quantityEveryTime", etEatMedicineTotal.getText().toString().trim());
                // The shown unit label is converted to its code; the label itself is not sent.
                map.put("quantityUnitEveryTime", ModelCache.getInstance().getEatMedicineUnit(tvUnit.getText().toString().trim()));
                if (cbSwitch.isChecked()) {
                    map.put("remindFlag", "1");
                } else {
                    map.put("remindFlag", "0");
                }
                List<Map<String, Object>> times = new ArrayList<>();

                // Times go out in slot order, so the first dose's time is first.
                for (String time : stringSelectEatMedicineTime) {
                    Map<String, Object> timeMap = new HashMap<>();
                    timeMap.put("remindTime", time);
                    times.add(timeMap);
                }
                map.put("drugremindTimesList", times);
                // Maps the label's position to minutes. If the shown text matches none of the
                // three labels, indexOf returns -1 and no remindAdvance key is added.
                switch (stringRemindTime.indexOf(tvRemindTime.getText().toString().trim())) {
                    case 0:
                        map.put("remindAdvance", "5");
                        break;
                    case 1:
                        map.put("remindAdvance", "15");
                        break;
                    case 2:
                        map.put("remindAdvance", "30");
                        break;
                }
                map.put("remindStyle", "01");
                array.add(map);
                submitData(array);
                break;
            case R.id.btnDrugStorage:
                // Opens the drug lookup page with its title. A chosen drug name comes back through
                // the MedicalNameEvent subscriber below.
                Intent intentPager = new Intent(baseContext, MedicalSearchActivity.class);
                intentPager.putExtra("url", "https://druglookup.example/view/medication");
                intentPager.putExtra("title", "药品查询");
                startActivity(intentPager);
                break;
        }
    }

    private void submitData(ArrayList<Map<String, Object>> array) {
        // A new task for each save, because an AsyncTask instance can run only once.
        sumbitMedRemindTask = new SumbitMedRemindTask();
        sumbitMedRemindTask.execute(array);
    }

    /**
     * Runs on the main thread, so it can write the drug name field directly when a
     * MedicalNameEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMedicineName(MedicalNameEvent event) {
        etMedicineName.setText(event.medicineName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from the default EventBus when it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the person picker's request code. A cancelled pick with no data keeps the
        // current person.
        if (requestCode == 1 && data != null) {
            UserInfoVo userInfoVo = (UserInfoVo) data.getSerializableExtra("userInfo");
            if (userInfoVo != null) {
                this.userInfoVo = userInfoVo;
                // Same self-label rule as in initData. mpiId is also updated, so the next save is
                // made for the newly picked person.
                if (TextUtils.equals(AppApplication.userInfoVo.mpiId, userInfoVo.mpiId)) {
                    tvPersonName.setText("自己");
                } else {
                    tvPersonName.setText(userInfoVo.personName);
                }
                mpiId = userInfoVo.mpiId;
            }
        }
    }

    /**
     * Sends the save request off the UI thread. The pre- and post-steps run on the UI thread and
     * handle the loading dialog and the outcome.
     */
    class SumbitMedRemindTask extends AsyncTask<ArrayList<Map<String, Object>>, Void, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears before the request starts and is closed in onPostExecute
            // on success and on failure alike.
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(ArrayList<Map<String, Object>>... arrayLists) {
            // Only the first argument passed to execute is read. Each map in it becomes one
            // element of the parameter list for saveDrugRemind.
            List<Object> params = new ArrayList<>();
            ArrayList<Map<String, Object>> array = arrayLists[0];
            for (int i = 0; i < array.size(); i++) {
                params.add(array.get(i));
            }
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.drugRemindService", "saveDrugRemind", params);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            closeLoadingDialog();
            // A statue of 1 counts as success: the toast matches edit or add mode, and
            // UpdateTodyRemindEvent goes to the default EventBus before the screen closes.
            if (result.statue == 1) {
                if (drugNameVo != null) {
                    showToast("修改用药提醒成功");
                } else {
                    showToast("添加用药提醒成功");
                }
                EventBus.getDefault().post(new UpdateTodyRemindEvent());
                finish();
            } else {
                // On failure the result shows its own message and the error view is displayed. The
                // activity stays open with the form as filled in.
                result.showToast(baseContext);
                showErrorView();
            }
        }
    }
}
