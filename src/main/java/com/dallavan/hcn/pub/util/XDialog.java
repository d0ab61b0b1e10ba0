package com.dallavan.hcn.pub.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

    public interface DialogClickListener {
        void cancel();

        void confirm();
    }

    /**
     * 认证成功：确定后关闭认证页
     */
    public static void ShowVarSucessDialog(Context context, final DialogClickListener listener, final Activity activity) {
        final Dialog dialog = new Dialog(context, R.style.alertDialogTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(false);
        ((TextView) view.findViewById(R.id.tv_content)).setText("认证成功");
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.confirm();
                activity.finish();
            }
        });
        dialog.show();
    }
}
