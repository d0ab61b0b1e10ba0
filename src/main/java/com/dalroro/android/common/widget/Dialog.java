/*
 * Builds and at once shows a titled list dialog whose rows are drawn in a color the caller
 * chooses, and reports the chosen row's text back through DialogItemClickListener.
 */
package com.dalroro.android.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 常用对话框
 */
public class Dialog {

    /** 列表对话框选中一项 */
    public interface DialogItemClickListener {
        void confirm(String msg);
    }

    /**
     * 标题和一列选项，选项文字用 color；点一项时关闭并回调该项文字。
     */
    public static AlertDialog showListDialog(Context context, String title, final String[] items, final int color,
                                             final DialogItemClickListener listener) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The color is set on every call, not only for new rows, because a recycled
                // convertView would otherwise keep its old color; the cast holds because
                // simple_list_item_1 is a single TextView.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(color);
                return view;
            }
        };
        return new AlertDialog.Builder(context).setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the row's position in items, so tapping the third row passes
                        // items[2].
                        listener.confirm(items[which]);
                    }
                }).show();
    }
}
