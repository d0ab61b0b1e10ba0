/*
 * Builds its children in code inside a RelativeLayout: a back button pinned left, a single-line
 * title centred on the whole bar, and two right-hand controls that start hidden. The screen takes
 * the back button to set its action. Each right-hand getter makes its control visible before
 * returning it, so asking for one shows it. Both right controls are pinned to the right edge, so
 * they overlap if both are shown.
 */
package com.ralvomex.ylibs.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar that BaseActivity.addActionBar puts above a screen: a back button, the title, and
 * on the right a text button and an image button that show once a screen asks for them.
 */
public class TitleBar extends RelativeLayout {

    private final ImageButton mBack;
    private final TextView mTitle;
    private final TextView mRight;
    private final ImageButton mRightBtn;

    public TitleBar(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#1E88E5"));
        // 10 dp of side padding for the right text button, e.g. 30 px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);

        mBack = new ImageButton(context);
        mBack.setImageResource(android.R.drawable.ic_media_previous);
        mBack.setBackgroundColor(Color.TRANSPARENT);
        mBack.setContentDescription("返回");
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(mBack, backParams);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than the space between the buttons, so a long title can
        // reach under them.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitle, titleParams);

        mRight = new TextView(context);
        mRight.setTextColor(Color.WHITE);
        mRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRight.setGravity(Gravity.CENTER);
        mRight.setPadding(padding, 0, padding, 0);
        // Hidden until getRight is called.
        mRight.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mRight, rightParams);

        mRightBtn = new ImageButton(context);
        mRightBtn.setBackgroundColor(Color.TRANSPARENT);
        // Hidden until getRightBtn is called; it has no image until the screen sets one.
        mRightBtn.setVisibility(GONE);
        LayoutParams rightBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightBtnParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightBtn, rightBtnParams);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public ImageButton getBack() {
        return mBack;
    }

    /**
     * The right text button, showing text.
     */
    public TextView getRight(String text) {
        mRight.setText(text);
        // Shown on every call, and nothing in this class hides it again.
        mRight.setVisibility(VISIBLE);
        return mRight;
    }

    /**
     * The right image button, shown; the screen sets its image.
     */
    public ImageButton getRightBtn() {
        mRightBtn.setVisibility(VISIBLE);
        return mRightBtn;
    }
}
