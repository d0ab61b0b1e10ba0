/*
 * Renders ChoiceItem rows with a tick image and applies the tick rules when a row is tapped, by
 * editing isChoice flags in the dataList it shares with the activity. Items whose index is in
 * linkedIds are ticked and unticked as a group. Ticking an item that has an entry in relations
 * unticks each id in that entry's relationIds. setValue is called by the activity's done button
 * and copies the ticked items into the activity's result.
 */
package com.app.tanklib.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.R;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.sf.SFRelationVo;

import java.util.ArrayList;
import java.util.List;

public class MulChoiceAdapter extends BaseAdapter{
	AbsMulChoiceActivity baseActivity;	
	List<ChoiceItem> dataList;
	private LayoutInflater mLayoutInflater;
	int index;
	ArrayList<SFRelationVo> relations;
	ArrayList<String> linkedIds;
	public MulChoiceAdapter(AbsMulChoiceActivity baseActivity,ArrayList<ChoiceItem> dataList,ArrayList<SFRelationVo> relations,ArrayList<String> linkedIds) {
		this.baseActivity=baseActivity;
		this.dataList=dataList;
		this.relations=relations;
		this.linkedIds=linkedIds;
		this.mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	};
	/**
	 * Appends ticked items in list order to the result from getResult; the caller clears that
	 * result first.
	 */
	public void setValue(){
		for(ChoiceItem item:dataList){
			if(item.isChoice){
				baseActivity.getResult().addResult(item);
			}
		}
	}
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
		View view = null;
		ViewHolder holder = null;
		// Rows are recycled: a row is inflated only when none is offered, and its views are kept
		// in a ViewHolder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.item_multiplechoice, null);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);			
			holder.ibCheck = (ImageView) view.findViewById(R.id.ib_check);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}	
		final ChoiceItem item=dataList.get(position);
		holder.tvName.setText(item.itemName);
		holder.ibCheck.setImageResource(item.isChoice ? R.drawable.btn_more_checked_n : R.drawable.btn_more_unchecked_n);
		final ViewHolder finalHolder=holder;
		// The listener is set again on every bind so that it captures the item now at this
		// position, not one from the row's earlier use.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				if (item.isChoice) {					
					// linked items are unchecked together
					if(linkedIds!=null&&linkedIds.contains(item.index)){
						// Each linked id must be present in dataList, because it is found with
						// indexOf on a ChoiceItem built from it, and a result of -1 would make get
						// throw.
						for(String index:linkedIds){
							ChoiceItem item = new ChoiceItem(index);
							int idx = dataList.indexOf(item);
							dataList.get(idx).isChoice = false;
						}
					}else{
						finalHolder.ibCheck.setImageResource(R.drawable.btn_more_unchecked_n);
						item.isChoice = false;	
					}
				} else {
					// linked items are checked together
					if(linkedIds!=null&&linkedIds.contains(item.index)){
						for(String index:linkedIds){
							ChoiceItem item = new ChoiceItem(index);
							int idx = dataList.indexOf(item);
							dataList.get(idx).isChoice = true;
						}
					}else{
						finalHolder.ibCheck.setImageResource(R.drawable.btn_more_unchecked_n);
						item.isChoice = true;
					}
					// checking an item clears the items related to it
					SFRelationVo model=new SFRelationVo(item.index);
					ArrayList<String> relationIds=null;
					if(relations!=null&&relations.contains(model)){
						relationIds=relations.get(relations.indexOf(model)).relationIds;
						if(relationIds!=null&&relationIds.size()>0){
							for(int i=0;i<relationIds.size();i++){
								ChoiceItem item = new ChoiceItem(relationIds.get(i));
								int idx = dataList.indexOf(item);
								dataList.get(idx).isChoice = false;
							}
						}
					}else{
						finalHolder.ibCheck.setImageResource(R.drawable.btn_more_checked_n);
						item.isChoice=true;
					}
				}
				// Group changes touch rows other than the tapped one, so the whole list is redrawn
				// from the flags.
				notifyDataSetChanged();
			}
		});
        return view; 
	}

	public static class ViewHolder {
		public TextView tvName;
		public ImageView ibCheck;
	}

}
