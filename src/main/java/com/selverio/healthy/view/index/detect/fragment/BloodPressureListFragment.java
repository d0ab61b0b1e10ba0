/*
 * Lists monitoring records of one type. BloodPressureListWork supplies the swipe-menu creator
 * (INIT_SWIP), the records (INIT) and deletion (DELETE), each through an IWorkResult callback. The
 * records callback refills the shared records list and notifies RecordAdapter. A delete reloads
 * the whole list, and tapping a row opens DataEnterActivity with that record so it shows its
 * details.
 */
package com.selverio.healthy.view.index.detect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ralvomex.jkjc.R;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.view.base.BaseFragment;
import com.selverio.healthy.view.base.IWorkResult;
import com.selverio.healthy.view.index.detect.DataEnterActivity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 监测记录列表（参数 "key1" 为类型）：BloodPressureListWork 取记录，左滑出“删除”，点一条看详情。
 */
public class BloodPressureListFragment extends BaseFragment {

    /**
     * Shared by the adapter and both click handlers, whose positions index into it, so it changes
     * only together with notifyDataSetChanged.
     */
    private final List<MonitorDataBean> records = new ArrayList<>();
    private BloodPressureListWork work;
    private int type;
    private RecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.jkjc_fragment_blood_list, container, false);
        // The fragment needs arguments containing "key1", as BloodListActivity provides; without
        // arguments getArguments returns null.
        type = getArguments().getInt("key1");
        final SwipeMenuListView listView = $(R.id.blood_list);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        work = new BloodPressureListWork(this, type, "暂无记录");
        work.Execute(BloodPressureListWork.INIT_SWIP, new IWorkResult() {
            @Override
            public void OnPostResult(int what, Object result) {
                // The work's result must be a SwipeMenuCreator, or this cast throws.
                listView.setMenuCreator((SwipeMenuCreator) result);
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Passes the record's id and row position; on completion the list is fetched again
                // instead of removing the row locally.
                work.Execute(BloodPressureListWork.DELETE, new IWorkResult() {
                    @Override
                    public void OnPostResult(int what, Object result) {
                        load();
                    }
                }, records.get(position).id, position);
                // Returning false lets the list close the swipe menu after the tap.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DataEnterActivity.class);
                intent.putExtra("uiTag", 1);
                intent.putExtra("typeTag", type);
                // Passing the record under "data" is what makes DataEnterActivity show details
                // instead of an empty entry form.
                intent.putExtra("data", records.get(position));
                startActivity(intent);
            }
        });
        // The first load runs only after the adapter and listeners are in place.
        load();
        return mainView;
    }

    private void load() {
        work.Execute(BloodPressureListWork.INIT, new IWorkResult() {
            @SuppressWarnings("unchecked")
            @Override
            public void OnPostResult(int what, Object result) {
                // Clearing first means repeated loads replace the rows instead of appending
                // duplicates.
                records.clear();
                // Unchecked cast: the work must return a List of MonitorDataBean, or this throws.
                records.addAll((List<MonitorDataBean>) result);
                adapter.notifyDataSetChanged();
            }
        }, 1, 1000);
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change after a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list offers one, instead of inflating a new
            // view.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.jkjc_item_blood_record, parent, false);
            MonitorDataBean bean = records.get(position);
            String value;
            // Type 0 shows systolic/diastolic and type 5 shows blood sugar; any other type shows
            // value as it is.
            if (type == 0) {
                value = bean.systolic + "/" + bean.diastolic + " mmHg";
            } else if (type == 5) {
                // A fasting value counts when it is present and not "0": "5.2" shows as "5.2
                // mmol/L (餐前)", while null or "0" shows the postprandial value marked 餐后.
                boolean fasting = bean.fastingXT != null && !"0".equals(bean.fastingXT);
                value = (fasting ? bean.fastingXT + " mmol/L (餐前)" : bean.postprandialXT + " mmol/L (餐后)");
            } else {
                value = bean.value;
            }
            ((TextView) view.findViewById(R.id.record_date)).setText(bean.date);
            ((TextView) view.findViewById(R.id.record_value)).setText(value);
            return view;
        }
    }
}
