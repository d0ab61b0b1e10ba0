/*
 * A centered modal dialog that shows a given layout over a half-dimmed background, with its window
 * size set in dp and converted to pixels. The two-argument constructor fixes the size at 300x300
 * dp and blocks cancelling; the four-argument one takes width and height in dp and allows
 * cancelling.
 */
package cn.garrotro.brisavan.sport.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.miaopuls1.util.R;

public class GpsDialog extends Dialog {
    private Context mContext;

    int mLayoutId;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;

    public GpsDialog(Context context, Integer layoutId) {
        super(context, R.style.mps_sport_dialog_c);
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.setContentView(mLayoutId);
        // Window attributes are edited after the content is set and then written back with
        // setAttributes.
        lp = this.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.50f;
        lp.alpha = 1.0f;
        lp.width = dip2px(300);
        lp.height = dip2px(300);
        this.getWindow().setAttributes(lp);

        this.setCancelable(false);
    }

    /*
     *
     *@params:context,layoutId,width,height (宽高单位为dp)
     * */
    public GpsDialog(Context context, Integer layoutId, float width, float height) {
        super(context, R.style.mps_sport_dialog_c);
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.setContentView(mLayoutId);
        lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.50f;
        lp.alpha = 1.0f;
        lp.width = dip2px(width);
        lp.height = dip2px(height);
        this.getWindow().setAttributes(lp);
        this.setCancelable(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating to round; e.g. 300 dp at density
     * 2.0 gives 600 px, and 1.5 dp at density 1.5 gives 2.75, truncated to 2.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
