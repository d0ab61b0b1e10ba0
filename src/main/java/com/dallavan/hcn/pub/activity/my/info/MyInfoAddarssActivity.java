/*
 * Lets the user pick an address region one level at a time and type the detailed address, then
 * returns the result as a local broadcast. chosen holds the picked levels in order. Each tap adds
 * a level and calls load with its key, and GetRegionTask fetches the next level with sliceType set
 * to chosen.size() + 1. An empty answer after at least one pick marks the region complete and
 * hides the list. A region already fully known in vo is shown as complete without any request, and
 * save only sends the broadcast once the region is complete.
 */
package com.dallavan.hcn.pub.activity.my.info;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar.Action;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.ResponseVo;
import com.dallavan.hcn.pub.model.StreetVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息：地址（"vo" 为当前信息，"index" 默认 6）。按地区字典逐级选省、市、区、街道，再填详细地址；
 * 保存后以设置广播返回 index、value（地区与详细地址的文字）、detailadr、provinceid、cityid、
 * districtid、streetid 与 streetText。
 */
public class MyInfoAddarssActivity extends BaseActivity {
    int index;
    UserInfoVo vo;
    // 已选的各级地区：省、市、区、街道
    List<StreetVo> chosen = new ArrayList<StreetVo>();
    /**
     * Backs lv_region; positions in the list match positions here.
     */
    List<StreetVo> regionList = new ArrayList<StreetVo>();
    // 已选到没有下一级为止
    boolean complete;
    GetRegionTask getRegionTask;

    TextView tv_region;
    EditText et_address;
    ListView lv_region;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_address);
        // Echoed back unchanged in the broadcast.
        index = getIntent().getIntExtra("index", 6);
        vo = (UserInfoVo) getIntent().getSerializableExtra("vo");
        if (vo == null) {
            vo = new UserInfoVo();
        }
        findView();
        if (!StringUtil.isEmpty(vo.address)) {
            et_address.setText(vo.address);
        }
        // 已有完整的地区时直接显示，点地区可重新选择
        if (!StringUtil.isEmpty(vo.province) && !StringUtil.isEmpty(vo.city)
                && !StringUtil.isEmpty(vo.district) && !StringUtil.isEmpty(vo.street)) {
            // All four codes must be present; otherwise picking starts from the top level.
            chosen.add(new StreetVo(vo.province, vo.provinceText));
            chosen.add(new StreetVo(vo.city, vo.cityText));
            chosen.add(new StreetVo(vo.district, vo.districtText));
            chosen.add(new StreetVo(vo.street, vo.streetText));
            complete = true;
            showRegion();
        } else {
            // "" asks for the top level.
            load("");
        }
    }

    @Override
    public void findView() {
        setTitle("联系地址", true);
        actionBar.setRefreshTextView("保存", new Action() {
            @Override
            public void performAction(View view) {
                save();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        tv_region = (TextView) findViewById(R.id.tv_region);
        et_address = (EditText) findViewById(R.id.et_address);
        lv_region = (ListView) findViewById(R.id.lv_region);
        tv_region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the region text discards every pick and starts again from the top level.
                chosen.clear();
                complete = false;
                showRegion();
                load("");
            }
        });
        lv_region.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 下一级还在加载时，列表仍是上一级的地区
                if (getRegionTask != null && getRegionTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return;
                }
                // Example: with only a province chosen, tapping a city adds it, so chosen has two
                // entries and the next load asks for level 3 under that city.
                StreetVo region = regionList.get(position);
                chosen.add(region);
                showRegion();
                load(region.key);
            }
        });
    }

    /** 取 parentKey 的下一级地区（"" 为省一级） */
    void load(String parentKey) {
        // The previous task is handed to cancelTask before the new one starts.
        AsyncTaskUtil.cancelTask(getRegionTask);
        getRegionTask = new GetRegionTask();
        getRegionTask.execute(parentKey);
    }

    void showRegion() {
        StringBuilder text = new StringBuilder();
        for (StreetVo region : chosen) {
            // Levels without text are skipped; with no picks, the prompt is shown instead.
            if (region.text != null) {
                text.append(region.text);
            }
        }
        tv_region.setText(text.length() == 0 ? "请选择" : text.toString());
        // The list is hidden once the region is complete and shown while more levels remain.
        lv_region.setVisibility(complete ? View.GONE : View.VISIBLE);
    }

    void save() {
        // A complete region is required; the detailed address may be empty.
        if (!complete) {
            Toast.makeText(baseContext, "请选择所在地区", Toast.LENGTH_SHORT).show();
            return;
        }
        String detail = et_address.getText().toString().trim();
        Intent intent = new Intent("com.dallavan.hcn.pub.info.setting.action");
        intent.putExtra("index", index);
        // value is the region text followed by the trimmed detail.
        intent.putExtra("value", tv_region.getText().toString() + detail);
        intent.putExtra("detailadr", detail);
        String[] ids = {"provinceid", "cityid", "districtid", "streetid"};
        // Ids are sent only for the levels picked, so a region that ends above street level sends
        // fewer ids and no streetText.
        for (int i = 0; i < chosen.size() && i < ids.length; i++) {
            intent.putExtra(ids[i], chosen.get(i).key);
        }
        if (chosen.size() > 3) {
            intent.putExtra("streetText", chosen.get(3).text);
        }
        LocalBroadcastManager.getInstance(MyInfoAddarssActivity.this).sendBroadcast(intent);
        back();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getRegionTask);
    }

    class GetRegionTask extends AsyncTask<String, Object, List<StreetVo>> {

        @Override
        protected List<StreetVo> doInBackground(String... params) {
            try {
                // sliceType 为要取的级别：1 省 ... 4 街道
                ResponseVo result = HttpApi.get("hcn.base.dictionary.region.dic?parentKey=" + params[0]
                        + "&sliceType=" + (chosen.size() + 1), "", "");
                // A failed status, an empty body or a missing "items" field all end in null, which
                // onPostExecute reports.
                if (result.statue == 1 && !StringUtil.isEmpty(result.responseJson)) {
                    return JSON.parseArray(new JSONObject(result.responseJson).getString("items"), StreetVo.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<StreetVo> result) {
            // On failure the previous list and the complete flag stay as they were.
            if (result == null) {
                Toast.makeText(baseContext, "获取地区失败", Toast.LENGTH_SHORT).show();
                return;
            }
            regionList = result;
            // 没有下一级：地区已选完
            complete = !chosen.isEmpty() && result.isEmpty();
            List<String> names = new ArrayList<String>();
            for (StreetVo region : result) {
                names.add(region.text);
            }
            // A new adapter for each level holds only the names, in the same order as regionList.
            lv_region.setAdapter(new ArrayAdapter<String>(baseContext, android.R.layout.simple_list_item_1, names));
            showRegion();
        }
    }
}
