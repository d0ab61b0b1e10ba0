/*
 * Shows a list of dictionary choices from the intent, ticks the current choice, and on a tap
 * broadcasts the chosen item and closes. The title, data, current selection and result delivery
 * each come from a protected method, so a subclass can read them elsewhere or return the choice
 * another way.
 */
package com.dallavan.hcn.pub.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ChoiceItem;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 从字典列表中选一项："title" 标题，"data" 可选项，"result" 当前选中项；
 * 点选后以 "action" 广播选中项（"result"）并关闭。
 */
public class DicActivity extends BaseActivity {
    ListView listView;
    ArrayList<ChoiceItem> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dic);
        dataList = getDataList();
        // A missing "data" extra gives an empty list instead of a null the adapter would fail on.
        if (dataList == null) {
            dataList = new ArrayList<ChoiceItem>();
        }
        // 当前选中项打勾（按 index 比较）
        ChoiceItem selected = getSelected();
        for (ChoiceItem item : dataList) {
            // Every item's flag is rewritten, so a stale isChoice in the passed data is cleared.
            // With no "result" extra, nothing is ticked.
            item.isChoice = item.equals(selected);
        }
        // findView must run before the adapter is set, because findView assigns listView.
        findView();
        listView.setAdapter(new DicAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is broadcast before finish, so the result is sent out before the
                // screen closes.
                onChoice(dataList.get(position));
                finish();
            }
        });
    }

    @Override
    public void findView() {
        setTitle(getTitleText(), true);
        listView = (ListView) findViewById(R.id.listView);
    }

    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    protected ArrayList<ChoiceItem> getDataList() {
        return (ArrayList<ChoiceItem>) getIntent().getSerializableExtra("data");
    }

    protected ChoiceItem getSelected() {
        return (ChoiceItem) getIntent().getSerializableExtra("result");
    }

    /**
     * 选中一项：以调用方给的 action 广播
     */
    protected void onChoice(ChoiceItem item) {
        // The action comes from the caller's "action" extra, so only receivers registered for that
        // action see the item under "result".
        Intent intent = new Intent(getIntent().getStringExtra("action"));
        intent.putExtra("result", item);
        sendBroadcast(intent);
    }

    class DicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ChoiceItem getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is reused when the list passes back a convertView. The name and tick are set
            // on every call, so a reused row shows its new item.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_multiplechoice, parent, false);
            }
            ChoiceItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.itemName);
            ((ImageView) convertView.findViewById(R.id.ib_check)).setImageResource(
                    item.isChoice ? R.drawable.btn_more_checked_n : R.drawable.btn_more_unchecked_n);
            return convertView;
        }
    }
}
