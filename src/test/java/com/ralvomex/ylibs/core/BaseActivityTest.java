/*
 * Runs a minimal BaseActivity subclass under Robolectric and checks the base's field text, title
 * bar, error view and back button.
 */
package com.ralvomex.ylibs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the form and list screens take from their base: the title bar with back and a right button,
 * trimmed field text, and an error view whose tap retries.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class FormActivity extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			EditText name = new EditText(this);
			// getTextString(1) finds the field by this id; its text has spaces on both sides.
			name.setId(1);
			name.setText(" 张三 ");
			setContentView(name);
		}
	}

	@Test
	public void titleBarFieldsAndRetry() {
		FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
		assertEquals("张三", activity.getTextString(1));

		TextView right = activity.addActionBar("身份认证").getRight("确定");
		assertEquals(View.VISIBLE, right.getVisibility());
		// Adding the title bar leaves the field readable by the same id.
		assertEquals("张三", activity.getTextString(1));

		final int[] retries = new int[1];
		// Each tap of the returned view must reach this callback, and retries counts the taps.
		View error = activity.showEmptyView("加载错误", 0, false, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				retries[0]++;
				return false;
			}
		});
		error.performClick();
		assertEquals(1, retries[0]);
		// hideLoadView detaches the error view, so its parent becomes null.
		activity.hideLoadView();
		assertNull(error.getParent());

		// A second addActionBar call gives a bar whose back button finishes the activity.
		activity.addActionBar("身份认证").getBack().performClick();
		assertTrue(activity.isFinishing());
	}
}
