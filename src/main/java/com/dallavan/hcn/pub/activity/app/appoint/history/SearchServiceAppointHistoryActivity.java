package com.dallavan.hcn.pub.activity.app.appoint.history;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索家医服务预约记录：在服务预约记录页已取到的记录（list）中按文字找
 */
public class SearchServiceAppointHistoryActivity extends BaseActivity {
    private final List<Object> all = new ArrayList<>();
    private ArrayAdapter<Object> adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_appoint_history);
        List<Object> list = (List<Object>) getIntent().getSerializableExtra("list");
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
        adapter = new ArrayAdapter<>(baseContext, R.layout.item_filter_string, R.id.tv_filter, new ArrayList<>(all));
        ((ListView) findViewById(R.id.lv_result)).setAdapter(adapter);
        ((EditText) findViewById(R.id.edt_appoint_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString().trim();
                adapter.clear();
                for (Object item : all) {
                    if (String.valueOf(item).contains(key)) {
                        adapter.add(item);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
