/*
 * Searches encyclopedia entries and lists them by name and summary. onCreate starts one
 * GetListTask with kind() and the "key" extra. Subclasses narrow the search by overriding kind()
 * and title(), and both are read during onCreate. The task fills two parallel lists: items holds
 * each full CyclopediaVo, and rows holds the two displayed strings. A tapped position therefore
 * finds its entry in items and opens a dialog with its content.
 */
package com.dallavan.hcn.pub.activity.service.cyclopedia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.cyclopedia.CyclopediaVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康百科搜索：按关键字（extra "key"）查各类条目；药品、疾病、检查、检验百科是只查一类、不带关键字的同一页面。
 * 点一条看它的说明。
 */
public class CycloSearchMainActivity extends BaseActivity {
    /**
     * items and rows are filled in the same loop and the same order, so a row's position in the
     * list view is its index here.
     */
    private final List<CyclopediaVo> items = new ArrayList<>();
    /**
     * The SimpleAdapter holds this same list, so clearing it, refilling it and then calling
     * notifyDataSetChanged updates the view.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView tv_empty;
    private GetListTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyclopedia_list);
        findView();
        task = new GetListTask();
        // kind() is called here in onCreate, so an override may read the intent; a null kind and a
        // null key both go into the request map as null.
        task.execute(kind(), getIntent().getStringExtra("key"));
    }

    /** 只查这一类；null 为全部 */
    protected String kind() {
        return null;
    }

    /**
     * Action bar title; subclasses return their own.
     */
    protected String title() {
        return "百科搜索";
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(title());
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
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ListView lv_cyclopedia = (ListView) findViewById(R.id.lv_cyclopedia);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "summary"}, new int[]{android.R.id.text1, android.R.id.text2});
        lv_cyclopedia.setAdapter(adapter);
        lv_cyclopedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CyclopediaVo vo = items.get(position);
                // Only the "知道了" button is supplied, and it just dismisses the dialog.
                showDialog(vo.name, vo.content, "知道了", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, null);
            }
        });
    }

    private class GetListTask extends AsyncTask<String, Void, ResultModel<ArrayList<CyclopediaVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<CyclopediaVo>> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<>();
            map.put("kind", params[0]);
            map.put("keyword", params[1]);
            List<Object> list = new ArrayList<>();
            list.add(map);
            return HttpApi.parserArray(CyclopediaVo.class, "*.jsonRequest", "hcn.cyclopediaService", "findCyclopediaList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<CyclopediaVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // Both lists are cleared first, so a failed load shows an empty list rather than the
            // old rows.
            items.clear();
            rows.clear();
            if (result != null && result.statue == 1 && result.list != null) {
                for (CyclopediaVo vo : result.list) {
                    items.add(vo);
                    Map<String, String> row = new HashMap<>();
                    row.put("name", vo.name);
                    row.put("summary", vo.summary);
                    rows.add(row);
                }
                // This text appears only if the server returned no entries. A null result, a
                // status other than 1 or a null list all fall to 加载失败 instead.
                tv_empty.setText("暂无相关条目");
            } else {
                tv_empty.setText("加载失败");
            }
            // Visibility depends only on rows being empty, not on success, so a failed load always
            // shows its message.
            tv_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
    }
}
