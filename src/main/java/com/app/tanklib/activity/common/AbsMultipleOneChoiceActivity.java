/*
 * Follows the same flow as the multi choice screen: read extras, clear and re-tick flags from the
 * incoming result, then return the ticked items when done is pressed. Here the "hc" extra is read
 * as a list of id strings and given to a MultipleOneChoiceAdapter. In that adapter, ticking one of
 * those ids unticks the others. The adapter fills the result through getResult when setValue is
 * called from the done button.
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
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;

import java.util.ArrayList;

public abstract class AbsMultipleOneChoiceActivity extends BaseActivity {
	ListView listView;
	MultipleOneChoiceAdapter adapter;
	String title;	
	ChoiceResult choiceResult;
	int index;
	ArrayList<String> conflictIds;
	ArrayList<ChoiceItem> dataList;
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
        conflictIds=(ArrayList<String>) it.getSerializableExtra("hc");
        // Items may arrive with old ticks, so all flags are cleared before the ones that match
        // choiceResult.results by index are ticked again.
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
        adapter=new MultipleOneChoiceAdapter(this, dataList,conflictIds);
        listView.setAdapter(adapter);
    }
	public void findView(){
		listView=(ListView) findViewById(R.id.listView);
		findActionBar();
		actionBar.setTitle(title);		
		setActionBarBackAction();
		// Clearing before setValue keeps a second tap from duplicating entries. An empty getValue
		// keeps the screen open and shows a toast instead of returning. A missing result or one of
		// type 0 becomes a new ChoiceResult(2).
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
	 * Runs inside findView after findActionBar, so actionBar is ready for it.
	 */
	public abstract void setActionBarBackAction();
	public ChoiceResult getResult(){
		return choiceResult;
	}
}
