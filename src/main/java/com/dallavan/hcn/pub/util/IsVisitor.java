/*
 * Holds one shared prompt dialog for the app. Call initDialog to build it from a layout, then
 * showDialog to show it. initDialog first closes any dialog that is still showing, so there is
 * only one at a time. Each view named in viewMap gets its text set, its id stored as its tag and
 * the given click listener, so a single listener can tell the views apart by tag.
 */
package com.dallavan.hcn.pub.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;

import java.util.Map;

/**
 * 提示对话框（游客登录提示、缺少权限提示等）。
 * viewMap 的键是 "控件id:控件名"，值是该控件显示的文字；每个控件的 tag 设为它的 id，点击交给 listener。
 */
public class IsVisitor {
    private static IsVisitor isVisitor;
    /**
     * Replaced on each initDialog; showDialog does nothing until initDialog has run once.
     */
    private Dialog dialog;

    public static synchronized IsVisitor getIsVisitroInstance() {
        if (isVisitor == null) {
            isVisitor = new IsVisitor();
        }
        return isVisitor;
    }

    public void initDialog(Context context, int layoutId, Map<String, String> viewMap, View.OnClickListener listener) {
        dimissDialog();
        dialog = new Dialog(context, R.style.alertDialogTheme);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        for (Map.Entry<String, String> entry : viewMap.entrySet()) {
            // Only the text before the first ':' is used, as the view id. Example: "123:btnOk"
            // gives id 123. A key with no ':' makes substring throw.
            int id = Integer.parseInt(entry.getKey().substring(0, entry.getKey().indexOf(':')));
            // Every id in viewMap must exist in the layout: a missing view returns null, and
            // setTag then throws.
            View child = view.findViewById(id);
            if (child instanceof TextView) {
                ((TextView) child).setText(entry.getValue());
            }
            child.setTag(id);
            child.setOnClickListener(listener);
        }
        // The dialog is 85% of the screen width. Example: 1080 px gives 918 px.
        dialog.setContentView(view, new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dimissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
