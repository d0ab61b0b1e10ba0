/*
 * Checks the overlay built by GuideBuilder around a target view. Showing the guide adds one mask
 * view to the window's decor view, holding the one added component, and fires onShown once. A tap
 * on the highlight keeps the guide open, while a tap far away removes the mask and fires onDismiss
 * once.
 */
package com.dallavan.hcn.pub.view.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.hcn.pub.view.guide.component.MyDoctorComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void overlayShowsTheComponentBesideTheTargetAndATapOutsideClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View target = new View(activity);
        // The fixed 200x100 size gives the target a non-empty area to highlight.
        activity.setContentView(target, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // events[0] counts onShown and events[1] counts onDismiss; an array is used because the
        // anonymous listener can only capture effectively final locals.
        final int[] events = new int[2];
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(target).setAlpha(150).setHighTargetCorner(20).setOverlayTarget(false).setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                events[0]++;
            }

            @Override
            public void onDismiss() {
                events[1]++;
            }
        });
        builder.addComponent(new MyDoctorComponent());
        Guide guide = builder.createGuide();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The child count before showing marks where the mask must appear: at index before, with
        // the count one higher.
        int before = decor.getChildCount();

        guide.show(activity);
        assertTrue(guide.isShowing());
        assertEquals(before + 1, decor.getChildCount());
        ViewGroup mask = (ViewGroup) decor.getChildAt(before);
        assertEquals(1, mask.getChildCount());
        assertEquals(1, events[0]);

        // 点在高亮区域上：不关闭（setOverlayTarget(false)）
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (10, 10) falls on the highlighted target.
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(guide.isShowing());
        // (5000, 5000) lies far outside the 200x100 target.
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5000, 5000, 0));
        assertFalse(guide.isShowing());
        assertEquals(before, decor.getChildCount());
        assertEquals(1, events[1]);
    }
}
