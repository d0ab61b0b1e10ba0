package com.app.tanklib.bitmap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to a circle, used for avatars.
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clears the image a reused row still shows, before the next one is loaded.
	 */
	public void resertStates() {
		setImageDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on each draw so size changes are picked up; the path object itself is reused.
		clipPath.reset();
		// Radius is half the shorter side: a 120 by 80 view gives a circle of radius 40 centred at
		// 60,40.
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// restore removes the clip, so later drawing on this canvas is not clipped.
		canvas.restore();
	}
}
