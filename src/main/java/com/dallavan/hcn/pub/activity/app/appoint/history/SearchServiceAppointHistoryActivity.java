/*
 * Searches the service-appointment records passed in by the caller, with no network call. The full
 * list is copied once into all, and each keystroke rebuilds shown and the adapter together so that
 * a list position maps to the same record in both. Tapping a row opens that record's details for a
 * result. Whatever comes back from the details screen, this screen marks its own result as
 * RESULT_OK so the caller can reload.
 */
package com.dallavan.hcn.pub.activity.app.appoint.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.OrderRecoedVo;
import com.dallavan.hcn.pub.activity.familydoctor.order.OrderDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索家医服务预约记录：在服务预约记录页已取到的记录（list）中按服务项、预约人、团队或服务时间找；
 * 点一条看预约详情，回来后以 RESULT_OK 返回（记录可能已取消，记录页重取）
 */
public class SearchServiceAppointHistoryActivity extends BaseActivity {
    /**
     * Every record received from the caller, filled once in onCreate and never changed after.
     */
    private final List<OrderRecoedVo> all = new ArrayList<>();
    /**
     * Records that match the current key, in the same order as the adapter's strings; the click
     * handler relies on index i here matching row i.
     */
    private final List<OrderRecoedVo> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_appoint_history);
        // A missing extra leaves all empty, so the list simply shows nothing.
        List<OrderRecoedVo> list = (List<OrderRecoedVo>) getIntent().getSerializableExtra("list");
        if (list != null) {
            all.addAll(list);
        }
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("搜索服务预约");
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
        // Starts empty and is filled only by filter(), which must not run before this line because
        // it clears and adds to the adapter.
        adapter = new ArrayAdapter<>(baseContext, R.layout.item_filter_string, R.id.tv_filter, new ArrayList<String>());
        ListView result = (ListView) findViewById(R.id.lv_result);
        result.setAdapter(adapter);
        result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is valid for shown because filter() adds to shown and the adapter in
                // the same step.
                startActivityForResult(new Intent(baseContext, OrderDetailsActivity.class)
                        .putExtra("OrderRecoedVo", shown.get(position)), 1);
            }
        });
        // An empty key matches every record, so the screen opens with the whole list before
        // anything is typed.
        filter("");
        ((EditText) findViewById(R.id.edt_appoint_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means a key made only of spaces also shows every record.
                filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rebuilds both lists from scratch on each call, keeping only records whose joined text
     * contains key as a substring. For example, with key "张" a record whose personName holds that
     * character is kept whatever its other fields are.
     */
    private void filter(String key) {
        shown.clear();
        adapter.clear();
        for (OrderRecoedVo vo : all) {
            String text = vo.serviceName + " " + vo.personName + " " + vo.teamName + " " + vo.servceDate;
            if (text.contains(key)) {
                shown.add(vo);
                adapter.add(text);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set on any return from the details screen, whatever its resultCode, so the caller always
        // learns that a record may have changed.
        setResult(RESULT_OK);
    }
}
