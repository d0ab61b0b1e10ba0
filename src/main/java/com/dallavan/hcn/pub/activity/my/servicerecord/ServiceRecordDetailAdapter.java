/*
 * Fills each row of a service-record list with one ServiceRecordExeList entry: dates cut to ten
 * characters, an execution-way label chosen from a numeric code, the description, and up to six
 * attachment thumbnails loaded with Picasso from an upload URL built from each attachment's file
 * id. Rows are recycled through a ViewHolder kept in the view tag, so every visibility and
 * listener is set again on each getView call. Tapping a thumbnail opens ImageActivity with that
 * row's own path array. An evaluate link, shown only when enabled through setShowEvaluate and the
 * record's evaluateFalg is "0", starts ServiceEvaluateActivity for a result.
 */
package com.dallavan.hcn.pub.activity.my.servicerecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.dalroro.healthy.view.base.ImageActivity;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.servicerecord.ServiceEvaluateActivity;
import com.dallavan.hcn.pub.model.servicerecord.AttchmentVo;
import com.dallavan.hcn.pub.model.servicerecord.ServiceRecordExeList;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ServiceRecordDetailAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setData is called.
     */
    private List<ServiceRecordExeList> listData = new ArrayList<>();

    String[] paths;

    /**
     * Replaces the list reference only; the adapter does not call notifyDataSetChanged itself.
     */
    public void setData(List<ServiceRecordExeList> listData) {
        this.listData = listData;
    }

    private Context mContext;

    private boolean showEvaluate;

    /**
     * Read on every getView call, so a change shows once the rows are drawn again.
     */
    public void setShowEvaluate(boolean showEvaluate) {
        this.showEvaluate = showEvaluate;
    }

    public ServiceRecordDetailAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A fresh row inflates the layout once and caches every child lookup in a ViewHolder
            // stored as the tag; recycled rows read the holder back instead.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_service_record_detail, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvPeople = (TextView) convertView.findViewById(R.id.tv_people);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tvWay = (TextView) convertView.findViewById(R.id.tv_way);
            viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
            viewHolder.tvEvaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
            viewHolder.service_input_man = (TextView) convertView.findViewById(R.id.service_input_man);
            viewHolder.service_input_time = (TextView) convertView.findViewById(R.id.service_input_time);
            viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rel);
            viewHolder.lineV = convertView.findViewById(R.id.line_v);
            viewHolder.imageLinear1 = (LinearLayout) convertView.findViewById(R.id.linear_image1);
            viewHolder.imageLinear2 = (LinearLayout) convertView.findViewById(R.id.linear_image2);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            viewHolder.image4 = (ImageView) convertView.findViewById(R.id.image4);
            viewHolder.image5 = (ImageView) convertView.findViewById(R.id.image5);
            viewHolder.image6 = (ImageView) convertView.findViewById(R.id.image6);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Indexed by attachment position, so attachment i always lands in the i-th thumbnail.
        ImageView[] imageViewsss={viewHolder.image1,viewHolder.image2,viewHolder.image3,viewHolder.image4,viewHolder.image5,viewHolder.image6};

        // Final copies let the anonymous listeners below capture the row view, the holder and the
        // record.
        final View finalConvertView = convertView;
        final ViewHolder finalViewHolder = viewHolder;
        final ServiceRecordExeList bean = listData.get(position);
        if (bean.exeDt != null) {
            // Strings of 10 or more characters keep only their first 10, so a 19-character
            // timestamp shows 10 characters; strings of 9 or fewer appear whole.
            viewHolder.tvTime.setText(bean.exeDt.length()>9?bean.exeDt.substring(0,10):bean.exeDt);
        }
        viewHolder.tvPeople.setText(bean.exeUserName);
        viewHolder.tvAddress.setText(bean.exeAddr);
        // Codes 1, 2 and 5 each get a fixed label; every other code, including 0, falls back to
        // the last label.
        if (bean.exeWay == 1) {
            viewHolder.tvWay.setText("上门服务");
        }else if(bean.exeWay == 2){
            viewHolder.tvWay.setText("电话服务");
        } else if(bean.exeWay == 5){
            viewHolder.tvWay.setText("在线服务");
        }else{
            viewHolder.tvWay.setText("未知");
        }

        viewHolder.service_input_man.setText(bean.createUserName);

        if (bean.createDt != null) {
            viewHolder.service_input_time.setText(bean.createDt.length()>9?bean.createDt.substring(0,10):bean.createDt);
        }

        viewHolder.tvMsg.setText(bean.exeDesc);

        // The else branch hides the link again, which matters when a recycled row last showed a
        // record that had it.
        if (showEvaluate&&bean.evaluateFalg.equals("0")) {
            viewHolder.tvEvaluate.setVisibility(View.VISIBLE);
            viewHolder.tvEvaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Key1", bean);
                    bundle.putString("Key2", bean.exeId+"");
                    // Starts the evaluation screen with request code 111, passing the record
                    // itself under Key1 and its exeId as a string under Key2.
                    IntentHelper.openClassResult(mContext, ServiceEvaluateActivity.class, 111, bundle);

                }
            });
        } else {
            viewHolder.tvEvaluate.setVisibility(View.GONE);
        }
        // A new array on each call, captured by this row's click listeners, so a tap on one row
        // opens only that row's images.
        final String[] itemPaths=new String[listData.get(position).attas.size()];
        paths=itemPaths;
        // Everything is hidden first because a recycled row may still show thumbnails from an
        // earlier record.
        viewHolder.imageLinear1.setVisibility(View.GONE);
        viewHolder.imageLinear2.setVisibility(View.GONE);
        for (ImageView imageView : imageViewsss) {
            imageView.setVisibility(View.GONE);
        }

        for(int i=0;i<listData.get(position).attas.size();i++){
            // The first attachment reveals the top row of thumbnails and the fourth reveals the
            // second; with 4 attachments both rows show, images 1 to 4 are visible and 5 and 6
            // stay hidden.
            if(i==0){
                viewHolder.imageLinear1.setVisibility(View.VISIBLE);
            }
            if(i==3){
                viewHolder.imageLinear2.setVisibility(View.VISIBLE);
            }
            imageViewsss[i].setVisibility(View.VISIBLE);
        AttchmentVo attchmentVo=listData.get(position).attas.get(i);
        // The same platform URL is loaded into the thumbnail and stored in itemPaths for the
        // full-size viewer.
        Picasso.with(mContext).load(BitmapUtil.platformUrl("http://files.portal.example/hcn-web/upload/" + attchmentVo.attaFileId)).into(imageViewsss[i]);
        itemPaths[i]=BitmapUtil.platformUrl("http://files.portal.example/hcn-web/upload/" + attchmentVo.attaFileId);
        }

        // Each thumbnail passes its own index so the viewer opens on the tapped image.
        viewHolder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImage(itemPaths,0);
            }
        });
        viewHolder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImage(itemPaths,1);
            }
        });
        viewHolder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImage(itemPaths,2);
            }
        });
        viewHolder.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImage(itemPaths,3);
            }
        });
        viewHolder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImage(itemPaths,0);
            }
        });
        viewHolder.image5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImage(itemPaths,4);
            }
        });
        viewHolder.image6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImage(itemPaths,5);
            }
        });

        // stretch the vertical line to the measured height of the item
        convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes it run once; getView adds a new
                // one on every call, recycled rows included.
                finalConvertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int i = finalConvertView.getMeasuredHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finalViewHolder.lineV.getLayoutParams();
                params.height = i;
                finalViewHolder.lineV.setLayoutParams(params);
            }
        });

        return convertView;
    }

    /**
     * With two or more paths the whole array goes under key1 and the tapped index under key3; with
     * one path only that string goes under key1 and the index is forced to 0.
     */
    public void showBigImage(String[] paths, int position){
        Intent intent=new Intent(mContext, ImageActivity.class);
        if(paths.length>1){
            intent.putExtra("key1",paths);
            intent.putExtra("key3",position);
        }else{
            intent.putExtra("key1",paths[0]);
            intent.putExtra("key3",0);
        }
        mContext.startActivity(intent);
    }

    /**
     * Holds one row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvPeople;
        TextView tvAddress;
        TextView tvWay;
        TextView tvMsg;
        TextView tvEvaluate;
        TextView service_input_man;
        TextView service_input_time;
        RelativeLayout rl;
        View lineV;
        LinearLayout imageLinear1;
        LinearLayout imageLinear2;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView image5;
        ImageView image6;
    }
}
