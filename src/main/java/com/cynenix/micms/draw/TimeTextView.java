package com.cynenix.micms.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 回放波形上方显示当前一屏的起止时间
 */
public class TimeTextView extends TextView {

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param xPos      波形起点横坐标
	 * @param startTime 开始时间（秒）
	 * @param maxWidth  波形区宽度
	 * @param endTime   结束时间（秒）
	 */
	public void setPosAndTime(int xPos, float startTime, int maxWidth, float endTime) {
		setTranslationX(xPos);
		// The width is what remains to the right of the wave start.
		setMaxWidth(maxWidth - xPos);
		// A fixed locale keeps the decimal point, e.g. "0.0s - 8.5s".
		setText(String.format(Locale.CHINA, "%.1fs - %.1fs", startTime, endTime));
	}
}
