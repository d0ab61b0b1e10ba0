/*
 * Shows the ChoiceItem list passed in the launching Intent and lets the user tick several entries,
 * then returns the ticked ones as a ChoiceResult. onCreate reads the extras and first clears every
 * item's isChoice flag. It then re-ticks the items whose index matches an entry in the incoming
 * result. Finally it hands the list, the "hc" relations and the "fx" linked ids to a
 * MulChoiceAdapter, which owns the tick rules. The done button on the action bar has the adapter
 * write the ticked items into the object that getResult returns.
 */
package com.app.tanklib.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.R;
import com.app.tanklib.activity.BaseActivity;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ChoiceResult;
import com.app.tanklib.model.sf.SFRelationVo;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;

import java.util.ArrayList;

public abstract class AbsMulChoiceActivity extends BaseActivity {
	ListView listView;
	MulChoiceAdapter adapter;
	String title;	
	ArrayList<ChoiceItem> dataList;
	ChoiceResult choiceResult;
	int index;
	ArrayList<SFRelationVo> relations;
	ArrayList<String> linkedIds;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list);
        Intent it=getIntent();
        title=it.getExtras().getString("title");
        dataList=(ArrayList<ChoiceItem>) it.getSerializableExtra("data");
        if(dataList==null){
        	dataList=new ArrayList<ChoiceItem>();
        }
        choiceResult=(ChoiceResult) it.getSerializableExtra("choiceResult");
        index=it.getIntExtra("index", -1);
        relations=(ArrayList<SFRelationVo>) it.getSerializableExtra("hc");
        linkedIds=(ArrayList<String>) it.getSerializableExtra("fx");
        // Flags are reset first because the items come from the caller and may still carry ticks
        // from earlier use; only items that match choiceResult.results are ticked again.
        for(ChoiceItem item:dataList){
        	item.isChoice=false;
        }
        if(choiceResult!=null&&choiceResult.results!=null&&choiceResult.results.size()>0){
        	for(ChoiceItem item:dataList){
        		for(ChoiceItem result:choiceResult.results){
        			if(item.index.equals(result.index)){
        				item.isChoice=true;
        				break;
        			}
        		}
        	}
        }
        findView();
        adapter=new MulChoiceAdapter(this, dataList,relations,linkedIds);
        listView.setAdapter(adapter);
    }
	public void findView(){
		listView=(ListView) findViewById(R.id.listView);
		findActionBar();
		actionBar.setTitle(title);		
		setActionBarBackAction();
		// The result is cleared before adapter.setValue refills it, so repeated taps never add an
		// item twice. The screen closes with RESULT_OK only when getValue is non-empty; otherwise
		// a short toast is shown and the screen stays open. A missing result, or one of type 0, is
		// first replaced by a new ChoiceResult(2).
		actionBar.setRefreshTextView("完成", new BsoftActionBar.Action() {
			public void performAction(View view) {
				if(choiceResult==null||choiceResult.type==0){
					choiceResult=new ChoiceResult(2);
				}
				choiceResult.clear();
				adapter.setValue();
				if(choiceResult!=null&&!StringUtil.isEmpty(choiceResult.getValue())){
					getIntent().putExtra("data", choiceResult);
					setResult(Activity.RESULT_OK,getIntent());
					finish();					
				}else{
					Toast.makeText(baseContext, "还未选择！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.scroll_c;
			}
		});
	}	
	/**
	 * Called from findView after findActionBar, so implementations can already use actionBar.
	 */
	public abstract void setActionBarBackAction();
	public ChoiceResult getResult(){
		return choiceResult;
	}
}
