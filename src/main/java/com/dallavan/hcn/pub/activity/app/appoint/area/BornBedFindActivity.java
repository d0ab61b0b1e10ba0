/*
 * Lists hospitals' delivery beds from queryBornBedList, which is sent the user's stored longitude
 * and latitude, and opens a hospital's page when a row is tapped. GetBedTask fills the shared beds
 * list, which BedAdapter renders and the click handler reads by position. Each row shows free beds
 * against total beds, the address with the distance in kilometres, and the update time. A tap
 * builds a HotHospitalVo from the row's ids and name and passes it to HospitalActivity.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dallavan.hcn.pub.activity.app.map.HospitalActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.map.BornBedVo;
import com.dallavan.hcn.pub.model.app.map.HotHospitalVo;
import com.ralvomex.xlibs.core.cache.SessionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 产床查询：各医院产科的空床数（离我近的在前），选一家到医院主页
 */
public class BornBedFindActivity extends BaseActivity {
    /**
     * Read by the adapter and the click handler; it is replaced only in onPostExecute on the main
     * thread, which then calls notifyDataSetChanged.
     */
    private final List<BornBedVo> beds = new ArrayList<>();
    private BedAdapter adapter;
    private GetBedTask getBedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_born_bed);
        findView();
        getBedTask = new GetBedTask();
        getBedTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("产床查询");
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
        ListView lv_beds = (ListView) findViewById(R.id.lv_beds);
        adapter = new BedAdapter();
        lv_beds.setAdapter(adapter);
        lv_beds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BornBedVo bed = beds.get(position);
                // Only orgId, hosOrgCode and fullName are filled in, and the bed row's localOrgId
                // is used as hosOrgCode.
                HotHospitalVo vo = new HotHospitalVo();
                vo.orgId = bed.orgId;
                vo.hosOrgCode = bed.localOrgId;
                vo.fullName = bed.fullName;
                Intent intent = new Intent(baseContext, HospitalActivity.class);
                intent.putExtra("vo", vo);
                startActivity(intent);
            }
        });
    }

    private class BedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return beds.size();
        }

        @Override
        public Object getItem(int position) {
            return beds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(baseContext).inflate(R.layout.item_born_bed, parent, false);
            }
            BornBedVo bed = beds.get(position);
            ((TextView) convertView.findViewById(R.id.tv_hospital)).setText(bed.fullName);
            TextView free = (TextView) convertView.findViewById(R.id.tv_free);
            // For example, freeCount 3 and bedCount 20 give 空床 3/20; a freeCount of 0 or less
            // shows 已满 (full) instead.
            free.setText(bed.freeCount > 0 ? "空床 " + bed.freeCount + "/" + bed.bedCount : "已满");
            // The view is enabled only when freeCount is positive, matching the text set just
            // above.
            free.setEnabled(bed.freeCount > 0);
            // distance is text holding metres, so it is divided by 1000 and shown with two
            // decimals; for example, "1534" gives "  1.53km". An empty or null value adds nothing
            // after the address.
            String distance = TextUtils.isEmpty(bed.distance) ? ""
                    : "  " + String.format("%.2f", Float.valueOf(bed.distance) / 1000) + "km";
            ((TextView) convertView.findViewById(R.id.tv_address)).setText(bed.address + distance);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText("更新于 " + bed.updateTime);
            return convertView;
        }
    }

    private class GetBedTask extends AsyncTask<Void, Void, ResultModel<ArrayList<BornBedVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<BornBedVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            // Coordinates are sent as text, or as an empty string when none is stored, unlike
            // AppointByHosActivity, which sends 0 in that case.
            list.add(SessionData.getObject(baseContext, "SP_LONGITUDE", "").toString());
            list.add(SessionData.getObject(baseContext, "SP_LATITUDE", "").toString());
            return HttpApi.parserArray(BornBedVo.class, "*.jsonRequest", "hcn.bedService", "queryBornBedList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<BornBedVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result != null && result.statue == 1) {
                // The list is replaced rather than appended to, and a null list counts as empty,
                // so the toast below still appears.
                beds.clear();
                if (result.list != null) {
                    beds.addAll(result.list);
                }
                adapter.notifyDataSetChanged();
                if (beds.isEmpty()) {
                    Toast.makeText(baseContext, "暂无产床信息", Toast.LENGTH_SHORT).show();
                }
            } else if (result != null) {
                result.showToast(baseContext);
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bed request when the screen is destroyed, since its callback closes the dialog
        // and changes the list.
        AsyncTaskUtil.cancelTask(getBedTask);
    }
}
