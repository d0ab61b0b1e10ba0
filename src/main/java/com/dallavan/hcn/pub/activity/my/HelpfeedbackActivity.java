/*
 * Shows the help-and-feedback screen: a server-loaded list of FAQ titles above two fixed entries,
 * one that asks before dialling a helpline and one that opens the feedback form.
 * onPullDownToRefresh builds the FAQ request, and autoRefresh returns true. Each bound row is
 * registered with its item and position, and a tap opens the detail screen with that item's id.
 * The dialog field holds the single confirmation dialog, which both of its buttons dismiss.
 */
package com.dallavan.hcn.pub.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.utils.ViewHolder;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.base.MyBaseRecycleActivity;
import com.dallavan.hcn.pub.model.my.HelpListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpfeedbackActivity extends MyBaseRecycleActivity<HelpListBean> implements View.OnClickListener {
    /**
     * Holds the dialog last built by showDialog. A second tap while it is visible reuses nothing
     * and opens nothing, and the button listeners dismiss it through this field.
     */
    public Dialog dialog;
    @Override
    protected void initUI() {
        addActionBar("帮助与反馈");
        // Both fixed entries share this activity's onClick, which switches on the clicked view's
        // id.
        $(R.id.lin_call).setOnClickListener(this);
        $(R.id.lin_feedback).setOnClickListener(this);
    }

    @Override
    protected BaseAdapter initAdapter() {
        // Each row shows only the FAQ title. The whole item goes with the click, so the detail
        // screen can be opened by its id.
        return new BaseAdapter<HelpListBean>(mContext) {
            @Override
            public void bindView(View convertView, int position, HelpListBean item) {
                setText(convertView, R.id.tv_question, item.title);
                ViewHolder.get(convertView,R.id.line);
                setOnClick(convertView, item, position);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_helpfeedback;
            }
        };
    }

    @Override
    public void onListItemPartClick(View view, Object value, int position) {
        HelpListBean bean = (HelpListBean)value;
        Intent intent = new Intent(mContext, HelpfeedbackInfoActivity.class);
        intent.putExtra("id", bean.id);
        startActivity(intent);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Always asks for page 1 with a page size of 100, so the whole list is reloaded in one
     * request. The service receives a single positional argument: the map holding pageNo and
     * pageSize.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        List<Object> list = new ArrayList<>();
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("pageNo", 1);
        map.put("pageSize", 100);
        list.add(map);
        getData(HelpListBean.class,"*.jsonRequest","pcn.baseFaqService","findBaseFaqs",list,API_PCN,false);
    }

    @Override
    protected boolean autoRefresh() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_helpfeedback;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_call:
                showDialog();
                break;
            case R.id.lin_feedback:
                startActivity(new Intent(mContext,FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    public void showDialog() {
        // Returns early only while the previous dialog is still visible. A dismissed dialog is
        // replaced by a freshly built one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(mContext, R.style.alertDialogTheme);
        View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.layout_alert_dialog, null);
        // Width is 85% of the screen, with the multiplication done first so integer division does
        // not truncate: a 1080 px screen gives 1080*85/100 = 918 px. Height wraps the content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Touches outside do not close it, so only the two buttons end the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialog_view, lp);
        TextView btn_positive = (TextView) dialog_view.findViewById(R.id.tv_confirm);
        TextView btn_negative = (TextView) dialog_view.findViewById(R.id.tv_cancel);
        dialog_view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
        btn_positive.setBackgroundResource(R.drawable.dialog_right_item_selector);
        btn_negative.setBackgroundResource(R.drawable.dialog_left_item_selector);
        btn_positive.setText("确定");
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:12320");
                intent.setData(data);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        btn_negative.setVisibility(View.VISIBLE);
        btn_negative.setText("取消");
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Looked up through the dialog after setContentView, so these come from the same inflated
        // layout as the buttons.
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("提示信息");
        content.setText("是否拨打12320？");
        dialog.show();
    }

}
