/*
 * Shows the full text of one FAQ entry. findView reads the id passed under the "id" extra, and
 * GetTask then sends it to the detailFaq service method in the background and renders the returned
 * HTML in a WebView. findView must run before the task starts, because doInBackground reads the id
 * field.
 */
package com.dallavan.hcn.pub.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.my.HelpListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功    能：帮助反馈图文详情
 */
public class HelpfeedbackInfoActivity extends BaseActivity {

    int id;
    WebView wv_content;
    GetTask task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_text);
        findView();
        task = new GetTask();
        task.execute();
    }

    @Override
    public void findView() {
        addActionBar("详情");
        // Defaults to 0 when the extra is missing, and the request is still sent with that id.
        id = getIntent().getIntExtra("id",0);
        wv_content = (WebView) findViewById(R.id.wv_content);
    }

    private class GetTask extends AsyncTask<Integer,Void,ResultModel<HelpListBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<HelpListBean> doInBackground(Integer... params) {
            // The service takes one positional argument: a map holding the FAQ id.
            List<Object> list = new ArrayList<Object>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            list.add(map);
            return HttpApi2.parserData(HelpListBean.class, "*.jsonRequest", "pcn.baseFaqService", "detailFaq",list);
        }

        @Override
        protected void onPostExecute(ResultModel<HelpListBean> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // A null result means the request failed. A statue other than 1 shows the result's own
            // message, and success without data shows a "no data" toast.
            if(null != result){
                if(result.statue == 1) {
                    if (result.data != null) {
                        HelpListBean vo = result.data;
                        // The content is loaded as HTML text in UTF-8 with no base URL.
                        wv_content.loadDataWithBaseURL(null, vo.content, "text/html", "utf-8",null);
                    } else {
                        Toast.makeText(baseContext, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
