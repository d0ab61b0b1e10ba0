/*
 * Shows the ChoiceItem list from the launching Intent and returns the first tapped item as a
 * ChoiceResult, closing the screen at once. The incoming result's single item is pre-ticked by
 * looking it up in the list, so it must compare equal to an entry in dataList to show as chosen.
 */
package com.app.tanklib.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.tanklib.R;
import com.app.tanklib.activity.BaseActivity;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ChoiceResult;

import java.util.ArrayList;

public abstract class AbsSingeChoiceActivity extends BaseActivity {
	ListView listView;
	SingeChoiceAdapter adapter;
	String title;	
	ArrayList<ChoiceItem> dataList;
	ChoiceResult choiceResult;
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
        for(ChoiceItem item:dataList){
        	item.isChoice=false;
        }
        // indexOf relies on ChoiceItem equality; a result of -1 leaves every item unticked.
        if(choiceResult!=null&&choiceResult.result!=null){
          int index=dataList.indexOf(choiceResult.result);
          if(index!=-1){
        	  dataList.get(index).isChoice=true;
          }
        }
        findView();
        adapter=new SingeChoiceAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }
	public void findView(){
		listView=(ListView) findViewById(R.id.listView);
		findActionBar();
		actionBar.setTitle(title);		
		setActionBarBackAction();
	}
	/**
	 * As a field initialiser, this listener exists before onCreate registers it on the list.
	 */
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() { 
		@Override
        public void onItemClick(AdapterView<?> parent, View clicked, int position,
                long id) {
			// The incoming result is reused unless it is missing or of type 0; in those cases a
			// new ChoiceResult(1) is made. The tapped item is added and the screen finishes with
			// RESULT_OK.
			if(choiceResult==null||choiceResult.type==0){
				choiceResult=new ChoiceResult(1);
			}
			choiceResult.addResult(dataList.get(position));
			getIntent().putExtra("data", choiceResult);
			setResult(Activity.RESULT_OK,getIntent());
			finish();
        }
    };
	
	/**
	 * Called from findView once findActionBar has set up actionBar.
	 */
	public abstract void setActionBarBackAction();
}
