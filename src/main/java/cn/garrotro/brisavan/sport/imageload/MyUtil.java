/*
 * Gives a listener a view's size. When the view has not been measured yet, it hooks the view
 * tree's layout pass to wait for the size.
 */
package cn.garrotro.brisavan.sport.imageload;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 取控件布局后的宽高
 */
public class MyUtil {

    public interface OnViewListener {
        void onView(int weith, int hight);
    }

    /**
     * 控件已有尺寸时直接回调，否则在下一次布局后回调一次
     */
    public static void getViewWidth(final View view, final OnViewListener listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.onView(view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the callback so it fires only once; if it stayed
                // registered, it would run again on every later layout.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                listener.onView(view.getWidth(), view.getHeight());
            }
        });
    }
}
