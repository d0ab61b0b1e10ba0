/*
 * Binds a list of SignHistoryVo records to ListView rows. getCount reports the list size. getView
 * inflates aaa_item_signhistory only when no recycled row is given, caches its seven TextViews in
 * a ViewHold stored as the row's tag, and then fills them from the record at that position. The
 * record's status code picks both the status label and its text colour. The constructor keeps the
 * caller's list by reference, so the rows read whatever that list holds.
 */
package com.dallavan.hcn.pub.aaa.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.SignHistoryVo;

import java.util.ArrayList;

/**
 * 签约记录
 */
public class SignHistoryAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<SignHistoryVo> data;
    Context context;

    public SignHistoryAdapter(Context context, ArrayList<SignHistoryVo> data) {
        this.context = context;
        this.data = data;
        // The inflater is fetched once here and reused for every new row in getView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must be non-null. The activity always passes either a new empty list or the
        // loaded result.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        SignHistoryVo vo = data.get(position);
        ViewHold vh;
        // A recycled row already carries its ViewHold in the tag, so findViewById runs only once
        // per inflated row.
        if (contentView != null) {
            vh = (ViewHold) contentView.getTag();
        } else {
            vh = new ViewHold();
            contentView = inflater.inflate(
                    R.layout.aaa_item_signhistory, null);
            vh.tvName = (TextView) contentView.findViewById(R.id.tv_name);
            vh.tvTime = (TextView) contentView.findViewById(R.id.tv_time);
            vh.tvTeam = (TextView) contentView.findViewById(R.id.tv_team);
            vh.tvType = (TextView) contentView.findViewById(R.id.tv_type);
            vh.tvCommunity = (TextView) contentView.findViewById(R.id.tv_community);
            vh.tvResidentname = (TextView) contentView.findViewById(R.id.tv_residentname);
            vh.tvStatue = (TextView) contentView.findViewById(R.id.tv_statue);
            contentView.setTag(vh);
        }
        vh.tvName.setText(vo.getDoctorName());
        // The apply date is shown as stored, after a fixed "submitted time" label.
        vh.tvTime.setText("提交时间：" + vo.getApplyDt());
        vh.tvCommunity.setText(vo.getOrgName());
        vh.tvType.setText(vo.typeName);
        vh.tvTeam.setText(vo.getTeamName());
        vh.tvResidentname.setText(vo.getPersonName());
        // With a null status the switch is skipped and the status view keeps its current text and
        // colour.
        if (vo.getStatus() != null) {
            // Codes share labels in pairs: "1" or "6" means pending, "2" or "7" signed, "3" or "9"
            // rejected, and "10" or "4" cancelled. "5" (terminated) and "8" (expired) reuse the
            // cancelled colour signcolor_statue4. For example, status "7" shows 已签约 in
            // signcolor_statue2. Codes not listed leave the view untouched.
            switch (vo.getStatus()) {
                case "1":
                case "6":
                    vh.tvStatue.setText("待确认");
                    vh.tvStatue.setTextColor(context.getResources().getColor((R.color.signcolor_statue1)));
                    break;
                case "2":
                case "7":
                    vh.tvStatue.setText("已签约");
                    vh.tvStatue.setTextColor(context.getResources().getColor((R.color.signcolor_statue2)));
                    break;
                case "3":
                case "9":
                    vh.tvStatue.setText("未通过");
                    vh.tvStatue.setTextColor(context.getResources().getColor((R.color.signcolor_statue3)));
                    break;
                case "10":
                case "4":
                    vh.tvStatue.setText("已取消");
                    vh.tvStatue.setTextColor(context.getResources().getColor((R.color.signcolor_statue4)));
                    break;
                case "5":
                    vh.tvStatue.setText("已解约");
                    vh.tvStatue.setTextColor(context.getResources().getColor((R.color.signcolor_statue4)));
                    break;
                case "8":
                    vh.tvStatue.setText("已过期");
                    vh.tvStatue.setTextColor(context.getResources().getColor((R.color.signcolor_statue4)));
                    break;
            }
        }
        return contentView;
    }

    /**
     * Holds one row's view references so that rebinding a recycled row needs no lookups.
     */
    class ViewHold {
        TextView tvName, tvTime, tvType, tvTeam, tvCommunity, tvResidentname, tvStatue;
    }
}
