/*
 * Builds a progress dialog entirely in code: a spinner above a text label, centred in a padded
 * vertical layout.
 */
package cn.garrotro.brisavan.sport.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 保存中的等待框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Touches outside do not dismiss the dialog, but the back key can still cancel it because
        // setCancelable is left unchanged.
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 20 dp by hand; for example, density 3 gives 60 px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("正在保存…");
        layout.addView(text);
        setContentView(layout);
    }
}
