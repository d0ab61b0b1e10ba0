/*
 * Searches appointment records that the calling screen passes in the "list" extra, without any
 * network request. Each text change trims the query and hands it to AppointHistoryAdapter.filter,
 * and tapping a result opens AppointDetailActivity with that record under "vo".
 */
package com.dallavan.hcn.pub.activity.app.appoint.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.AppointDetailActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointHistoryAdapter;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;

import java.util.List;

/**
 * 搜索预约记录：在预约记录页已取到的记录（list）中按医院、科室、就诊人、医生找，选中看详情
 */
public class SearchAppointHistoryActivity extends BaseActivity {
    private EditText edt_appoint_search;
    private ListView lv_result;
    private AppointHistoryAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_appoint_history);
        findView();
        // findView has to run first, because it creates the adapter that receives the passed
        // records.
        adapter.addData((List<AppointHistoryVo>) getIntent().getSerializableExtra("list"));
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("搜索预约记录");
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
        edt_appoint_search = (EditText) findViewById(R.id.edt_appoint_search);
        lv_result = (ListView) findViewById(R.id.lv_result);
        adapter = new AppointHistoryAdapter(baseContext, null);
        lv_result.setAdapter(adapter);
        edt_appoint_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke using the trimmed text, so leading and
                // trailing spaces do not change the result; what an empty query shows is up to the
                // adapter's filter.
                adapter.filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(baseContext, AppointDetailActivity.class);
                // The record is taken from the adapter at the tapped position, so it is the row
                // shown after filtering.
                intent.putExtra("vo", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }
}
