/*
 * Shows a dialog built from one fixed layout with an optional title, message, custom content view
 * and either two side-by-side buttons or one centre button, sized as fractions of the screen and
 * placed at the top, centre or bottom. The window size and position are applied once in onCreate,
 * so width, height and attrShow must be set before the dialog is first created. The content
 * setters use view fields assigned in onCreate, so they work only after show() or create() has run
 * it. A click on any button dismisses the dialog and then reports which button through
 * ButtonClickListener.
 */
package com.brarivik.base_module.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarivik.base_module.R;

/**
 * @Description: 弹框控件
 */
public class MyDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView mTitleText;
    private TextView mMessageText;
    private TextView mLeftText;
    private TextView mRightText;
    private TextView mSingleText;
    private LinearLayout mLinear;
    /**
     * 左右按钮之间的分割线
     */
    private View mLineOnePx;
    /**
     * 宽度比例
     */
    private double width = 0.9;
    /**
     * 高度比例
     */
    private double height = 0;
    /**
     * 点击回调事件
     */
    private ButtonClickListener clickListener;

    private AttributesShow attrShow = AttributesShow.CENTER;


    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * @param context
     * @param theme
     * @param width   弹出框的宽度占屏幕的百分比，范围（0,1）
     */
    public MyDialog(Context context, int theme, double width, double height) {
        super(context, theme);
        this.width = width;
        this.height = height;
    }

    public MyDialog(Context context, int theme, AttributesShow attrShow) {
        super(context, theme);
        this.attrShow = attrShow;
    }

    /**
     * @param context
     * @param theme
     * @param attrShow
     * @param width    弹出框的宽度占屏幕的百分比，范围（0,1）
     * @param height
     */
    public MyDialog(Context context, int theme, AttributesShow attrShow, double width, double height) {
        super(context, theme);
        this.width = width;
        this.height = height;
        this.attrShow = attrShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_box);

        mTitleText = (TextView) findViewById(R.id.title);
        mMessageText = (TextView) findViewById(R.id.message);
        mLinear = (LinearLayout) findViewById(R.id.linear);
        mLeftText = (TextView) findViewById(R.id.left_text);
        mRightText = (TextView) findViewById(R.id.right_text);
        mSingleText = (TextView) findViewById(R.id.single_text);
        mLineOnePx = findViewById(R.id.line_onepx);
        mLeftText.setOnClickListener(this);
        mRightText.setOnClickListener(this);
        mSingleText.setOnClickListener(this);

        // 调整dialog背景大小
        Display d = this.getWindow().getWindowManager().getDefaultDisplay(); //新建获取屏幕宽高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The cast truncates: width 0.9 on a 1080 px wide display gives 972 px, and height 0.5 on
        // a 1920 px tall display gives 960 px.
        p.width = (int) (d.getWidth() * width); //宽度按比例设置
        if (height != 0) {
            p.height = (int) (d.getHeight() * height); //高度按比例设置
        }

        // The size is applied here; the x and y offsets set afterwards reach the window through
        // onWindowAttributesChanged below.
        this.getWindow().setAttributes(p);
        p.x = 0;
        if (attrShow == AttributesShow.TOP) {
            // TOP offsets by minus half the display height and BOTTOM by the full height, so on a
            // 1920 px tall display y is -960 or 1920, while CENTER keeps 0.
            p.y = -d.getHeight() / 2;
        } else if (attrShow == AttributesShow.CENTER) {
            p.y = 0;
        } else if (attrShow == AttributesShow.BOTTOM) {
            p.y = d.getHeight();
        }
        onWindowAttributesChanged(p);
    }

    /**
     * 标题
     *
     * @param message
     */
    public void setTitle(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
            this.findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(message);
        }
    }

    /**
     * 内容
     *
     * @param message
     */
    public void setMessage(String message) {
        // Null or empty text changes nothing; otherwise the message and the top area are made
        // visible.
        if (!TextUtils.isEmpty(message)) {
            this.findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
            this.findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
            mMessageText.setVisibility(View.VISIBLE);
            mMessageText.setText(message);
        }
    }

    /**
     * 按钮（确定、取消）
     */
    public void setPositiveButton() {
        // Nulls keep the button texts already in the layout.
        this.setPositiveButton(null, null);
    }

    /**
     * 按钮设置（确定、取消）
     *
     * @param right
     * @param left
     */
    public void setPositiveButton(String right, String left) {
        // Switches to the two-button row and hides the single button; the first argument sets the
        // right button and the second the left.
        this.findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
        this.findViewById(R.id.bottom_linear).setVisibility(View.VISIBLE);
        mSingleText.setVisibility(View.GONE);
        mRightText.setVisibility(View.VISIBLE);
        mLeftText.setVisibility(View.VISIBLE);
        mLineOnePx.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(right)) {
            mRightText.setText(right);
        }
        if (!TextUtils.isEmpty(left)) {
            mLeftText.setText(left);
        }
    }

    /**
     * 按钮（确定）
     */
    public void setCenterButton() {
        this.setCenterButton(null);
    }

    /**
     * 按钮设置（确定）
     *
     * @param center
     */
    public void setCenterButton(String center) {
        // Switches to the single button; unlike setPositiveButton it does not make line_onepx_1
        // visible.
        this.findViewById(R.id.bottom_linear).setVisibility(View.VISIBLE);
        mRightText.setVisibility(View.GONE);
        mLeftText.setVisibility(View.GONE);
        mLineOnePx.setVisibility(View.GONE);
        mSingleText.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(center)) {
            mSingleText.setText(center);
        }
    }

    /**
     * 自定义View
     *
     * @param view
     */
    public void setCustomView(View view) {
        // Replaces any earlier custom view; the passed view must not already have a parent, or
        // addView throws.
        mLinear.removeAllViews();
        mLinear.addView(view);
        mLinear.setVisibility(View.VISIBLE);
    }

    public AttributesShow getAttrShow() {
        return attrShow;
    }

    /**
     * attrShow is read only in onCreate, so changing it after the dialog has been created does not
     * move it.
     */
    public void setAttrShow(AttributesShow attrShow) {
        this.attrShow = attrShow;
    }

    public ButtonClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_text) {
            // Clicks arriving while the dialog is not showing are ignored; otherwise the dialog is
            // dismissed before the listener hears which button was pressed.
            if (isShowing()) {
                dismiss();
                if (clickListener != null) {
                    clickListener.click(ClickPosition.LEFT);
                }
            }
        } else if (id == R.id.right_text) {
            if (isShowing()) {
                dismiss();
                if (clickListener != null) {
                    clickListener.click(ClickPosition.RIGHT);
                }
            }
        } else if (id == R.id.single_text) {
            if (isShowing()) {
                dismiss();
                if (clickListener != null) {
                    clickListener.click(ClickPosition.CENTER);
                }
            }
        }
    }
}
