/*
 * Builds and shows ready-made dialogs. Two success prompts are inflated from the same alert layout
 * at 85% of the screen width. A full-width list dialog creates one clickable TextView per item.
 * Each dialog is made, wired and shown within one static call. Click handlers close the dialog
 * before calling back the listener.
 */
package com.dallavan.hcn.pub.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;

/**
 * 常用对话框
 */
public class XDialog {

    /**
     * Only confirm is called by the dialogs here.
     */
    public interface DialogClickListener {
        void cancel();

        void confirm();
    }

    public interface DialogItemClickListener {
        void confirm(String name);
    }

    /**
     * 认证成功：确定后关闭认证页
     */
    public static void ShowVarSucessDialog(Context context, final DialogClickListener listener, final Activity activity) {
        // The success layout must contain tv_content and tv_confirm.
        final Dialog dialog = new Dialog(context, R.style.alertDialogTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Back and outside touches cannot close it, so the only way out is the confirm button, and
        // the activity is finished on that path only.
        dialog.setCancelable(false);
        ((TextView) view.findViewById(R.id.tv_content)).setText("认证成功");
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: close the dialog, tell the listener, then finish the activity; the
                // listener runs while the activity has not yet finished. listener and activity
                // must not be null.
                dialog.dismiss();
                listener.confirm();
                activity.finish();
            }
        });
        dialog.show();
    }
    /**
     * 选择列表：点选一项后关闭并回传该项文字，color 为各项的文字颜色
     */
    public static void showListDialog(Context context, String title, String[] items, String color,
                                      final DialogItemClickListener listener) {
        // The list dialog spans the full screen width and uses the full-screen style.
        final Dialog dialog = new Dialog(context, R.style.dialog_fullscreen);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_alert_list_dialog, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(AppApplication.getWidthPixels(),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.dialogLayout);
        // Clears any children the layout already has before the items are added.
        list.removeAllViews();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding10);
        // Each item is captured by its own click handler, so the tapped row's text is what gets
        // passed back.
        for (final String item : items) {
            TextView tv = new TextView(context);
            tv.setText(item);
            tv.setTextSize(18);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padding, padding, padding, padding);
            // color is parsed with Color.parseColor, for example "#333333"; an unknown format
            // throws IllegalArgumentException.
            tv.setTextColor(Color.parseColor(color));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.confirm(item);
                }
            });
            list.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
    }

    /**
     * 认证成功的图片提示，点击关闭
     */
    public static void ShowPicDialog(Context context, final DialogClickListener listener) {
        // Unlike the dialog above, this one stays cancellable, so the back key can close it
        // without confirm being called.
        final Dialog dialog = new Dialog(context, R.style.alertDialogTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ((TextView) view.findViewById(R.id.tv_content)).setText("认证成功");
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.confirm();
            }
        });
        dialog.show();
    }
}
