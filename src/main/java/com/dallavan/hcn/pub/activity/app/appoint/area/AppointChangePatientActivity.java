/*
 * Lets the user pick the person an appointment is for, from the user and their family members, and
 * returns the choice to the caller. The current person is read from the "vo" extra, falling back
 * to "userInfo". The list comes from "familyList" when the caller supplies it; otherwise
 * GetFamilyTask fetches it with getFamilyMemberList. FamilyAdapter renders the shared family list
 * and puts a tick on the row whose mpiId matches the current person, and tapping a row sets
 * RESULT_OK with the chosen member and its index, then closes the screen.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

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
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择就诊人：本人和家庭成员（调用方给出 familyList 时就在其中选），当前的（vo / userInfo）打勾；
 * 选中的人以 data（和 userInfo）、它在列表中的位置以 position 返回
 */
public class AppointChangePatientActivity extends BaseActivity {
    /**
     * Backs both the adapter and the click handler, so a row position is always an index into this
     * list; it is only filled in onCreate and onPostExecute, both on the main thread.
     */
    private final List<FamilyVo> family = new ArrayList<>();
    private UserInfoVo current;
    private ListView lv_family;
    private FamilyAdapter adapter;
    private GetFamilyTask getFamilyTask;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_patient);
        // vo takes priority, and userInfo is read only when vo is absent; current may stay null,
        // and then no row is ticked.
        current = (UserInfoVo) getIntent().getSerializableExtra("vo");
        if (current == null) {
            current = (UserInfoVo) getIntent().getSerializableExtra("userInfo");
        }
        findView();
        List<FamilyVo> given = (List<FamilyVo>) getIntent().getSerializableExtra("familyList");
        if (given != null) {
            // A supplied list is shown as it is, with no network call. The adapter reads family
            // whenever it draws, so members copied here in onCreate appear when the list is first
            // laid out.
            family.addAll(given);
        } else {
            getFamilyTask = new GetFamilyTask();
            getFamilyTask.execute();
        }
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("选择就诊人");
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
        lv_family = (ListView) findViewById(R.id.lv_family);
        adapter = new FamilyAdapter();
        lv_family.setAdapter(adapter);
        lv_family.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The same member goes out under both data and userInfo, and position is its index
                // in family, so a caller reading either key gets the same person.
                intent.putExtra("data", family.get(position));
                intent.putExtra("userInfo", family.get(position));
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private boolean isCurrent(FamilyVo vo) {
        // Matching is by mpiId only; a member whose mpiId is null is never marked as current.
        return current != null && vo.mpiId != null && vo.mpiId.equals(current.mpiId);
    }

    private class FamilyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return family.size();
        }

        @Override
        public Object getItem(int position) {
            return family.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(baseContext).inflate(R.layout.item_appoint_search, parent, false);
            }
            FamilyVo vo = family.get(position);
            // A relation of "0" shows as 本人 (self), and so does a null relation on the first row;
            // for example, row 0 with null gives 本人, row 2 with null gives no bracket at all, and
            // any other value is shown unchanged.
            String relation = (position == 0 && vo.relation == null) || "0".equals(vo.relation) ? "本人" : vo.relation;
            ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(vo.personName
                    + (relation == null ? "" : "（" + relation + "）") + (isCurrent(vo) ? "  ✓" : ""));
            ((TextView) convertView.findViewById(R.id.tv_search_hos)).setText(vo.certificate == null ? ""
                    : CommonUtil.getCardStr(vo.certificate.certificateNo));
            // The second line is empty for rows without a certificate; otherwise it shows the
            // certificate number as formatted by CommonUtil.getCardStr.
            return convertView;
        }
    }

    private class GetFamilyTask extends AsyncTask<Void, Void, ResultModel<ArrayList<FamilyVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<FamilyVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            list.add(true);
            return HttpApi.parserArray(FamilyVo.class, "*.jsonRequest", "hcn.person", "getFamilyMemberList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilyVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // On success the list is replaced, not appended to, and an empty list is accepted
            // without a message; on failure the existing rows stay as they were.
            if (result != null && result.statue == 1 && result.list != null) {
                family.clear();
                family.addAll(result.list);
                adapter.notifyDataSetChanged();
            } else if (result != null) {
                result.showToast(baseContext);
            } else {
                Toast.makeText(baseContext, "家庭成员获取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getFamilyTask stays null when the caller supplied familyList, because the fetch is
        // started only in the other branch of onCreate.
        AsyncTaskUtil.cancelTask(getFamilyTask);
    }
}
