/*
 * Backs a swipeable message list: each MessageVo becomes one row wrapped in a FlingLeftView that
 * shows the message's category name, icon, latest notification text, its time and an unread badge.
 * getView first runs setMessageType, which writes businessName and iconId onto the item itself,
 * and then binds those fields to the row. Tapping a row clears all push notifications and opens a
 * screen chosen by businessType: a web page for some types, and a detail activity that receives
 * the item for the rest. Tapping the row's holder view passes the item to the DeleClick callback,
 * which must be registered with setDeleClick before such a tap.
 */
package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.app.tanklib.view.BadgeView;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.message.MessageDetailActivity;
import com.dallavan.hcn.pub.activity.message.MessageDetailJKHDActivity;
import com.dallavan.hcn.pub.activity.webview.WebMessageFWJLActivity;
import com.dallavan.hcn.pub.activity.webview.WebMessageJKJCActivity;
import com.dallavan.hcn.pub.activity.webview.WebMessageJKPGctivity;
import com.dallavan.hcn.pub.fragment.MessageFragment;
import com.dallavan.hcn.pub.model.message.MessageVo;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.DeviceUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.view.FlingLeftView;
import com.dallavan.hcn.pub.view.FlingWaterDropListView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so getCount returns 0 before any data arrives; addData later swaps
     * in the caller's list itself.
     */
    private List<MessageVo> dataList = new ArrayList<MessageVo>();

    Context baseActivity;

    private LayoutInflater mLayoutInflater;
    public MessageFragment messageFragment;
    private FlingWaterDropListView flingWaterDropListView;

    /**
     * The context inflates rows, builds each FlingLeftView and starts the target activities, so it
     * has to be able to start activities.
     */
    public MessageAdapter(Context baseActivity, MessageFragment messageFragment, FlingWaterDropListView flingWaterDropListView) {
        super();
        this.baseActivity = baseActivity;
        this.messageFragment = messageFragment;
        mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.flingWaterDropListView = flingWaterDropListView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }


    @Override
    public MessageVo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not stay with a message when the list changes.
        return position;
    }

    /**
     * Replaces the whole list rather than appending, then tells the list to redraw.
     */
    public void addData(List<MessageVo> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // A recycled row is cast straight back to FlingLeftView, which holds because every row
        // this method returns is a FlingLeftView.
        FlingLeftView flingLeftView = (FlingLeftView) convertView;
        ViewHolder holder = null;

        // A new row is inflated once and its child views are cached in a ViewHolder stored as the
        // tag. Reused rows skip the findViewById lookups.
        if (flingLeftView == null) {
            holder = new ViewHolder();
            View contentView = mLayoutInflater.inflate(R.layout.message_item, null);
            flingLeftView = new FlingLeftView(baseActivity);
            holder.name = (TextView) contentView.findViewById(R.id.name);
            holder.text = (TextView) contentView.findViewById(R.id.text);
            holder.time = (TextView) contentView.findViewById(R.id.time);
            holder.count = (BadgeView) contentView.findViewById(R.id.count);
            holder.header = (ImageView) contentView.findViewById(R.id.header);
            flingLeftView.setContentView(contentView);
            flingLeftView.setTag(holder);
        } else {
            holder = (ViewHolder) flingLeftView.getTag();
        }

        final MessageVo item = dataList.get(position);
        holder.text.setText(item.lastNotification.content);
        // sendTime is parsed by DateUtil.getTimeByString and then formatted again for display.
        holder.time.setText(DateUtil.getDateTime(DateUtil.getTimeByString(item.lastNotification.sendTime)));
        // The badge appears only for a positive count. For 0 it gets the text "1" but stays
        // INVISIBLE, so it still takes up its space and the row layout does not shift.
        if (item.count > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(item.count + "");
        } else {
            holder.count.setText("1");
            holder.count.setVisibility(View.INVISIBLE);
        }
        // Must run before the name and icon are bound, since it is what fills businessName and
        // iconId on the item.
        setMessageType(item);
        holder.name.setText(item.businessName);
        holder.header.setImageResource(item.iconId);

        // The listener is replaced on every bind, so a recycled row always opens its current item.
        // The item sent as "vo" already carries the name and icon set above.
        flingLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every pending notification from the push library, not only those for this
                // message.
                JPushInterface.clearAllNotifications(baseActivity);
                if (item.businessType.equals("611")) {//健康监测
                    Intent intent = new Intent(baseActivity, WebMessageJKJCActivity.class);
                    // The page URL carries the device uuid, the stored access token and the
                    // business type as query parameters.
                    String url = Constants.HTTP_SERVER + "/pcn-core/h5/views/resident/residenthmonitor.html?devicetoken=" + DeviceUtil.getDeviceInfo(baseActivity).uuid +
                            "&token=" + LocalDataUtil.getInstance().getAccessToken() + "&type=" + item.businessType;
                    intent.putExtra("url", url);
                    intent.putExtra("title", "健康监测");
                    baseActivity.startActivity(intent);
                } else if(item.businessType.equals("613")){//服务记录
                    Intent intent = new Intent(baseActivity, WebMessageFWJLActivity.class);
                    String url = Constants.HTTP_SERVER + "/pcn-core/h5/views/resident/servicehistory.html?devicetoken=" + DeviceUtil.getDeviceInfo(baseActivity).uuid +
                            "&token=" + LocalDataUtil.getInstance().getAccessToken() + "&type=" + item.businessType;
                    intent.putExtra("url", url);
                    intent.putExtra("title", "服务记录");
                    baseActivity.startActivity(intent);
                }else if(item.businessType.equals("617")){//健康评估
                    Intent intent = new Intent(baseActivity, WebMessageJKPGctivity.class);
                    // Unlike the 611 and 613 branches, this URL carries no type parameter.
                    String url = Constants.HTTP_SERVER + "/pcn-core/h5/views/resident/healthtesthistory.html?devicetoken=" + DeviceUtil.getDeviceInfo(baseActivity).uuid +
                            "&token=" + LocalDataUtil.getInstance().getAccessToken();
                    intent.putExtra("url", url);
                    intent.putExtra("title", "健康评估");
                    baseActivity.startActivity(intent);
                }else if(item.businessType.equals("612")||item.businessType.equals("615")){//健康活动和健康商城
                    Intent intent = new Intent(baseActivity, MessageDetailJKHDActivity.class);
                    intent.putExtra("vo", item);
                    baseActivity.startActivity(intent);
                }else {
                    Intent intent = new Intent(baseActivity, MessageDetailActivity.class);
                    intent.putExtra("vo", item);
                    baseActivity.startActivity(intent);
                }
            }
        });
        // Reads dataList at the moment of the tap, not at bind time, so after addData swaps the
        // list the callback gets whatever item now sits at this position.
        flingLeftView.findViewById(R.id.holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleClick.deleClick(dataList.get(position));
            }
        });
        // Called for both new and recycled rows, so every row is returned in its shrunk state
        // whatever its previous item left it in.
        flingLeftView.shrink();
        return flingLeftView;
    }
    /**
     * Holds the child views found once per inflated row, so rebinding avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView text;
        public TextView time;
        public BadgeView count;
        public ImageView header;
    }

    /**
     * Callback for the row's delete action; it receives the MessageVo behind the tapped row.
     */
    public interface DeleClick {
        public void deleClick(MessageVo vo);
    }

    private DeleClick deleClick;

    public void setDeleClick(DeleClick deleClick) {
        this.deleClick = deleClick;
    }

    /**
     * Turns null into an empty string. A string of 20 or fewer characters comes back unchanged,
     * and a longer one is cut to its first 20, e.g. 25 characters become 20.
     */
    public static String text(String str) {
        if (str == null) {
            return "";
        }
        if (str.length() > 19) {
            return str.substring(0, 20);
        } else {
            return str;
        }
    }
    /**
     * Maps each known businessType code to a display name and drawable and writes both onto vo.
     * Each code must match exactly as a string, e.g. "611" sets the health-monitoring name and
     * icon.
     */
    public void setMessageType(MessageVo vo){
		if(vo.businessType.equals("001")){//数据完善:001
			vo.businessName = "数据完善";
			vo.iconId = R.drawable.ic_msg_sjws;
		}else if(vo.businessType.equals("002")){//家庭管理:002   
			vo.businessName = "家庭管理";
			vo.iconId = R.drawable.ic_msg_jtgl;
    }else if(vo.businessType.equals("003")){//预约挂号:003  
    	vo.businessName = "预约挂号";
		vo.iconId = R.drawable.ic_msg_yygh;
    }else if(vo.businessType.equals("004")){//排队叫号:004
    	vo.businessName = "排队叫号";
		vo.iconId = R.drawable.ic_msg_pdjh;
    }else if(vo.businessType.equals("007")){//报告提醒:007
    	vo.businessName = "报告提醒";
		vo.iconId = R.drawable.ic_msg_zxbg;
    }else if(vo.businessType.equals("014")){//报告历史查询:014   
    	vo.businessName = "报告历史查询";
		vo.iconId = R.drawable.ic_msg_pllsbg;
    }else if(vo.businessType.equals("088")){//家医签约:088   
    	vo.businessName = "家医签约";
		vo.iconId = R.drawable.ic_msg_jyqy;
    }else if(vo.businessType.equals("520")){//咨询互动:520   
    	vo.businessName = "咨询互动";
		vo.iconId = R.drawable.ic_msg_zxhd;
    }else if(vo.businessType.equals("612")){//健康活动:612  
    	vo.businessName = "健康活动";
		vo.iconId = R.drawable.ic_msg_jkhd;
    }else if(vo.businessType.equals("611")){//健康监测:611
    	vo.businessName = "健康监测";
		vo.iconId = R.drawable.ic_msg_jkjc;
    }else if(vo.businessType.equals("613")){//服务记录:613    
    	vo.businessName = "服务记录";
		vo.iconId = R.drawable.ic_msg_fwjl;
    }else if(vo.businessType.equals("615")){//健康商城:615   
    	vo.businessName = "健康商城";
		vo.iconId = R.drawable.ic_msg_jksc;
    }else if(vo.businessType.equals("616")){//家医通知:616
    	vo.businessName = "家医通知";
		vo.iconId = R.drawable.ic_msg_jytz;
    }else if(vo.businessType.equals("617")){//健康评估:617               
    	vo.businessName = "健康评估";
		vo.iconId = R.drawable.ic_msg_jkpg;
    }else {//系统通知    
    	vo.businessName = "系统通知";
		vo.iconId = R.drawable.ic_msg_xtgly;
    }
	}
}
