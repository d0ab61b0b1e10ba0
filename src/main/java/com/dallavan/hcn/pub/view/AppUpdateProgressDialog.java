/*
 * Non-cancellable full-screen dialog for update download progress. The constructor inflates the
 * layout and caches the bar and the text; setProgress moves the bar, and setCompleteText swaps the
 * label once the download ends.
 */
package com.dallavan.hcn.pub.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;

/**
 * 下载新版本时的进度框
 */
public class AppUpdateProgressDialog extends Dialog {

    private ProgressBar pb_update;
    private TextView tv_progress_text;

    public AppUpdateProgressDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        setContentView(R.layout.dialog_update_progress);
        // Neither the back key nor an outside tap closes it, so the caller must dismiss it.
        setCancelable(false);
        pb_update = (ProgressBar) findViewById(R.id.pb_update);
        tv_progress_text = (TextView) findViewById(R.id.tv_progress_text);
    }

    public void setProgress(int progress) {
        // The value is read against the ProgressBar's maximum, which is set in the layout.
        pb_update.setProgress(progress);
    }

    public void setCompleteText() {
        tv_progress_text.setText(R.string.update_complete);
    }
}
