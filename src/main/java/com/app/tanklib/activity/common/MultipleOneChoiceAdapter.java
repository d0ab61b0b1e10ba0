/*
 * Renders ChoiceItem rows with a tick image and lets the user tick several of them. Among the ids
 * in conflictIds, ticking one unticks the rest. Taps change isChoice on items of the list shared
 * with the activity. setValue later copies the ticked items into the activity's result.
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

import java.util.ArrayList;
import java.util.List;

public class MultipleOneChoiceAdapter extends BaseAdapter{
	AbsMultipleOneChoiceActivity baseActivity;	
	List<ChoiceItem> dataList;
	private LayoutInflater mLayoutInflater;
	int index;
	ArrayList<String> conflictIds;
	/**
	 * Leaves conflictIds null, so every row toggles on its own.
	 */
	public MultipleOneChoiceAdapter(AbsMultipleOneChoiceActivity baseActivity,ArrayList<ChoiceItem> dataList,int index) {
		this.baseActivity=baseActivity;
		this.dataList=dataList;
		this.index=index;
		this.mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	};
	public MultipleOneChoiceAdapter(AbsMultipleOneChoiceActivity baseActivity,ArrayList<ChoiceItem> dataList,ArrayList<String> conflictIds) {
		this.baseActivity=baseActivity;
		this.dataList=dataList;
		this.conflictIds=conflictIds;
		this.mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	};
	/**
	 * Appends each ticked item, in list order, to the result from getResult; the activity clears
	 * that result first.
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
		// A new row is inflated only when no recycled row is offered; its views are cached in a
		// ViewHolder on the tag.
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
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				// Unticking changes only this row, so it swaps this row's image directly without a
				// full redraw.
				if (item.isChoice) {					
					finalHolder.ibCheck.setImageResource(R.drawable.btn_more_unchecked_n);
					item.isChoice = false;	
				} else {
					// among conflicting items only the clicked one stays checked
					if(conflictIds!=null&&conflictIds.contains(item.index)){
						// Example: with conflictIds [a, b, c] and b ticked, tapping a ticks a and
						// unticks b and c. Every other id must be present in dataList, since each
						// is found through indexOf on a ChoiceItem built from it.
						for(int i=0;i<conflictIds.size();i++){
							if(conflictIds.get(i).equals(item.index)){
								finalHolder.ibCheck.setImageResource(R.drawable.btn_more_checked_n);
								item.isChoice=true;								
							}else{
								ChoiceItem conflictItem = new ChoiceItem(conflictIds.get(i));
								int idx = dataList.indexOf(conflictItem);
								dataList.get(idx).isChoice = false;								
							}
						}
					}else{
						finalHolder.ibCheck.setImageResource(R.drawable.btn_more_checked_n);
						item.isChoice=true;
					}
					// Other conflicting rows may have changed, so the list is redrawn from the
					// flags.
					notifyDataSetChanged();
				}
			}
		});
        return view; 
	}

	public static class ViewHolder {
		public TextView tvName;
		public ImageView ibCheck;
	}

}
