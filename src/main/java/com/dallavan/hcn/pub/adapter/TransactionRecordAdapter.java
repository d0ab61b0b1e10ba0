/*
 * Shows transaction records in an Android list view, one row per record with finish time, amount,
 * trade type and a payment icon. The adapter reads straight from the list it was given. refresh
 * swaps in a new list and tells the view to redraw. getView reuses recycled rows through a tagged
 * ViewHolder, so child lookups happen once per inflated row.
 */
package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.my.TransactionRecordVo;

import java.util.List;

public class TransactionRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<TransactionRecordVo> list_transaction;

    public TransactionRecordAdapter(Context context,List<TransactionRecordVo> list_transaction){
        mContext = context;
        this.list_transaction = list_transaction;
    }

    /**
     * Replaces the held list reference without copying it, then notifies observers so the attached
     * view calls getCount and getView again.
     */
    public void refresh(List<TransactionRecordVo> list_transaction){
        this.list_transaction = list_transaction;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_transaction.size();
    }

    @Override
    public Object getItem(int i) {
        return list_transaction.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id refers to whichever record currently sits at
        // that position.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and searched for its child views; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transactionrecord, null);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_trade_type = (TextView) convertView.findViewById(R.id.tv_trade_type);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iv_pay_type = (ImageView) convertView.findViewById(R.id.iv_pay_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_time.setText(list_transaction.get(i).finishedTime);
        viewHolder.tv_money.setText(list_transaction.get(i).totalFee);
        viewHolder.tv_trade_type.setText(list_transaction.get(i).tradeTypeText);
        // The icon depends on the code: 02, 03 and 04 each select one drawable, and any other code
        // leaves the image unchanged.
        if (list_transaction.get(i).payType.equals("02")){
            viewHolder.iv_pay_type.setImageResource(R.drawable.icon_alipay);
        }else if (list_transaction.get(i).payType.equals("03")){
            viewHolder.iv_pay_type.setImageResource(R.drawable.icon_weixin);
        }else if (list_transaction.get(i).payType.equals("04")){
            viewHolder.iv_pay_type.setImageResource(R.drawable.icon_yinlian);
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row; it is stored as that row's tag.
     */
    public class ViewHolder {
        public TextView tv_trade_type;
        public TextView tv_time;
        public TextView tv_money;
        public ImageView iv_pay_type;
    }
}
