/*
 * Serves two flows on one screen, chosen by the record extra. In booking mode it lists check-up
 * packages, lets the user pick one and then a day among the next BOOK_DAYS, and submits the
 * booking with the person's identity from the intent. In record mode it lists the bookings made
 * under the person's certificate number. One adapter shows either list according to record, and a
 * single task field holds whichever request is running, so starting one cancels the one before.
 * Booking mode can switch to record mode through the action bar or after a successful booking, but
 * never back.
 */
package com.dallavan.hcn.pub.activity.app.medicalappointment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.medical.MedicalAppointmentVo;
import com.dallavan.hcn.pub.model.app.medical.MedicalPackageVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 体检预约：为一个人预约体检（openMedicalAppointment：选套餐、选日期），或看他的体检预约记录
 * （openMedicalAppointmentRecord）
 */
public class MedicalAppointmentAct extends BaseActivity {
    /** 可预约的日期：明天起的几天 */
    private static final int BOOK_DAYS = 7;
    /**
     * Indexed by the record's status code: status 1 shows 已预约, 2 shows 已体检 and 3 shows 已取消, while
     * index 0 has no label.
     */
    private static final String[] STATUS = {"", "已预约", "已体检", "已取消"};

    /**
     * Every value goes into the intent. SubmitTask later reads them back through getIntent, and
     * name and certificateNo also fill the person line.
     */
    public static void openMedicalAppointment(Context context, String userId, String certificateType, String name,
                                              String certificateNo, String phone, String sex) {
        Intent intent = new Intent(context, MedicalAppointmentAct.class);
        intent.putExtra("userId", userId);
        intent.putExtra("certificateType", certificateType);
        intent.putExtra("name", name);
        intent.putExtra("certificateNo", certificateNo);
        intent.putExtra("phone", phone);
        intent.putExtra("sex", sex);
        context.startActivity(intent);
    }

    /**
     * Only certificateNo is passed, because the record list is queried by it alone.
     */
    public static void openMedicalAppointmentRecord(Context context, String certificateNo) {
        Intent intent = new Intent(context, MedicalAppointmentAct.class);
        intent.putExtra("certificateNo", certificateNo);
        intent.putExtra("record", true);
        context.startActivity(intent);
    }

    /**
     * Starts from the intent and only ever changes from false to true, in showRecords.
     */
    private boolean record;
    private TextView tv_person;
    private ListView lv_list;
    private final List<MedicalPackageVo> packages = new ArrayList<>();
    private final List<MedicalAppointmentVo> records = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Shared by the package, record and submit tasks; the one started last is what load,
     * chooseDate and onDestroy cancel.
     */
    private AsyncTask<?, ?, ?> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_appointment);
        record = getIntent().getBooleanExtra("record", false);
        findView();
        load();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        tv_person = (TextView) findViewById(R.id.tv_person);
        lv_list = (ListView) findViewById(R.id.lv_list);
        adapter = new ListAdapter();
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In record mode the rows are bookings, so taps are ignored.
                if (!record) {
                    chooseDate(packages.get(position));
                }
            }
        });
        // The person line and the records button exist only in booking mode; a screen opened as a
        // record list skips them.
        if (!record) {
            tv_person.setText("体检人：" + getIntent().getStringExtra("name") + "  "
                    + CommonUtil.getCardStr(getIntent().getStringExtra("certificateNo")));
            actionBar.setRefreshTextView("预约记录", new BsoftActionBar.Action() {
                @Override
                public void performAction(View view) {
                    // Checked again because the button stays on the action bar after the switch,
                    // so a second tap does nothing.
                    if (!record) {
                        showRecords();
                    }
                }

                @Override
                public int getDrawable() {
                    return 0;
                }
            });
        }
    }

    private void load() {
        actionBar.setTitle(record ? "体检预约记录" : "体检预约");
        tv_person.setVisibility(record ? View.GONE : View.VISIBLE);
        AsyncTaskUtil.cancelTask(task);
        // The running task is cancelled first so a late package result cannot refill the list
        // after the switch to records.
        task = record ? new GetRecordTask().execute() : new GetPackageTask().execute();
    }

    private void showRecords() {
        record = true;
        // getCount now reports the records list, so the ListView is told at once instead of
        // keeping the package count while drawing record rows.
        adapter.notifyDataSetChanged();
        load();
    }

    private void chooseDate(final MedicalPackageVo vo) {
        final List<String> dates = new ArrayList<>();
        // Each pass moves the calendar forward one day before formatting, so today is never
        // offered. For example, on the 10th the list runs from the 11th to the 17th, and Calendar
        // carries over month and year ends.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < BOOK_DAYS; i++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            dates.add(DateUtil.format3.format(day.getTime()));
        }
        showListDialog("选择体检日期", dates, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTaskUtil.cancelTask(task);
                // The dialog item's tag is the chosen position, which picks the date string; any
                // running load is cancelled before the booking is sent.
                task = new SubmitTask(vo).execute(dates.get((Integer) v.getTag()));
            }
        });
    }

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Count and items follow the current mode, so the adapter must be refreshed whenever
            // record changes.
            return record ? records.size() : packages.size();
        }

        @Override
        public Object getItem(int position) {
            return record ? records.get(position) : packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused, while the three text views are looked up on every
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(baseContext).inflate(R.layout.item_medical_appointment, parent, false);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_org = (TextView) convertView.findViewById(R.id.tv_org);
            TextView tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            if (record) {
                MedicalAppointmentVo vo = records.get(position);
                // status arrives as text and is parsed into an index into STATUS.
                tv_name.setText(vo.packageName + "  " + STATUS[Integer.parseInt(vo.status)]);
                tv_org.setText(vo.orgName);
                tv_detail.setText("体检日期：" + vo.examDate + "  体检人：" + vo.name);
            } else {
                MedicalPackageVo vo = packages.get(position);
                tv_name.setText(vo.name + "  ￥" + vo.price);
                tv_org.setText(vo.orgName);
                tv_detail.setText(vo.items);
            }
            return convertView;
        }
    }

    private class GetPackageTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MedicalPackageVo>>> {
        @Override
        protected ResultModel<ArrayList<MedicalPackageVo>> doInBackground(Void... params) {
            return HttpApi.parserArray(MedicalPackageVo.class, "*.jsonRequest", "hcn.medicalAppointment", "getPackageList", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<MedicalPackageVo>> result) {
            super.onPostExecute(result);
            // The list is cleared before the status check, so a failed request leaves an empty
            // list along with the error message.
            packages.clear();
            if (result.statue == 1 && result.list != null) {
                packages.addAll(result.list);
            } else {
                result.showToast(baseContext);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class GetRecordTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MedicalAppointmentVo>>> {
        @Override
        protected ResultModel<ArrayList<MedicalAppointmentVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            // The certificate number is the only query parameter.
            list.add(getIntent().getStringExtra("certificateNo"));
            return HttpApi.parserArray(MedicalAppointmentVo.class, "*.jsonRequest", "hcn.medicalAppointment", "getAppointmentList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<MedicalAppointmentVo>> result) {
            super.onPostExecute(result);
            records.clear();
            if (result.statue == 1 && result.list != null) {
                records.addAll(result.list);
                // Only an empty but successful answer gets the no-records toast; errors show the
                // server's message instead.
                if (records.isEmpty()) {
                    Toast.makeText(baseContext, "暂无体检预约记录", Toast.LENGTH_SHORT).show();
                }
            } else {
                result.showToast(baseContext);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 为这个人预约所选套餐在所选日期的体检
     */
    private class SubmitTask extends AsyncTask<String, Void, ResultModel<MedicalAppointmentVo>> {
        private final MedicalPackageVo vo;

        SubmitTask(MedicalPackageVo vo) {
            this.vo = vo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<MedicalAppointmentVo> doInBackground(String... params) {
            Intent intent = getIntent();
            // The booking is sent as one map, the only element of the parameter list, holding the
            // package id, the chosen date and the identity passed in when the screen was opened.
            Map<String, Object> map = new HashMap<>();
            map.put("packageId", vo.id);
            map.put("examDate", params[0]);
            map.put("certificateType", intent.getStringExtra("certificateType"));
            map.put("certificateNo", intent.getStringExtra("certificateNo"));
            map.put("name", intent.getStringExtra("name"));
            map.put("phone", intent.getStringExtra("phone"));
            map.put("sex", intent.getStringExtra("sex"));
            List<Object> list = new ArrayList<>();
            list.add(map);
            return HttpApi.parserData(MedicalAppointmentVo.class, "*.jsonRequest", "hcn.medicalAppointment", "saveAppointment", list);
        }

        @Override
        protected void onPostExecute(ResultModel<MedicalAppointmentVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1) {
                Toast.makeText(baseContext, "预约成功", Toast.LENGTH_SHORT).show();
                // After a booking the screen switches to record mode and reloads, so the new
                // booking appears in the list.
                showRecords();
            } else {
                result.showToast(baseContext);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever of the three tasks was started last.
        AsyncTaskUtil.cancelTask(task);
    }
}
