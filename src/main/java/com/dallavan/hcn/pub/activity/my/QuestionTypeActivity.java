/*
 * Lets the user pick a feedback question type and hands it back to the calling screen. findView
 * starts GetTask, which downloads the type dictionary with a GET request and parses it into
 * QuestionTypeVo with fastjson. On success the items fill the list and are also kept in the items
 * field. Tapping a row puts that item in the result intent under "vo" and closes the screen.
 */
package com.dallavan.hcn.pub.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.my.QuestionTypeAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.ResponseVo;
import com.dallavan.hcn.pub.model.my.QuestionTypeItemsVo;
import com.dallavan.hcn.pub.model.my.QuestionTypeVo;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * 功    能：反馈问题类型选择
 */
public class QuestionTypeActivity extends BaseActivity {

	private ListView lv_listview;
	private QuestionTypeAdapter questionTypeAdapter;
	private GetTask task;
	private List<QuestionTypeItemsVo> items;
	/**
	 * Result code sent back together with the chosen item, and callers match on this value.
	 */
	private int RESUT_CODE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questiontype);
		findView();
		initID();
		initListener();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("问题类型");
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
		// Starts the request before initID has set lv_listview. This works because onPostExecute
		// runs later on the main thread, after onCreate has finished.
		task = new GetTask();
		task.execute("");
	}

	private void initID() {
		lv_listview = (ListView)findViewById(R.id.lv_listview);

	}

	private void initListener() {
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if(items!=null&items.size()>0){
					Intent intent = new Intent();
					// The item is cast to Serializable for the extra, so the cast fails at runtime
					// for an item type that does not implement it.
					intent.putExtra("vo",(Serializable) items.get(i));
					setResult(RESUT_CODE,intent);
					back();
				}
			}
		});
	}

	/**
	 * Maps the dictionary JSON onto QuestionTypeVo, and fastjson throws on malformed JSON.
	 */
	private QuestionTypeVo paseDate(String responseJson) {
		return JSON.parseObject(responseJson,QuestionTypeVo.class);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}

	class GetTask extends AsyncTask<String,Object,QuestionTypeVo>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected QuestionTypeVo doInBackground(String... params) {
			ResponseVo vo = null;
			// An IOException is only logged. vo then stays null and the task returns null, which
			// onPostExecute treats as no types.
			try {
				vo = HttpApi.get("http://app.portal.example/hcn-web/hcn.base.dictionary.HCN_feedbackClassify.dic",
						"","");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(vo!=null&&vo.responseJson!=null){
				return paseDate(vo.responseJson);
			}
			return null;
		}

		@Override
		protected void onPostExecute(QuestionTypeVo questionTypeVo){
			closeLoadingDialog();
			// A null result, missing items and an empty list all show the same "no types" toast
			// and leave the list without an adapter.
			if(questionTypeVo!=null&&questionTypeVo.items!=null&&questionTypeVo.items.size()>0){
				items = questionTypeVo.items;
				questionTypeAdapter = new QuestionTypeAdapter(QuestionTypeActivity.this,questionTypeVo.items);
				lv_listview.setAdapter(questionTypeAdapter);
			}else{
				Toast.makeText(QuestionTypeActivity.this, "暂无问题类型可以选择", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
