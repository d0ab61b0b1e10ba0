/*
 * Builder-made dialog. Builder collects the texts, style and button callbacks, and build passes
 * itself to the private constructor. The constructor sets the layout, shows either the two-button
 * row or the single positive button, and wires the clicks. A positive or negative callback, when
 * set, replaces the default dismiss, so it must close the dialog itself if that is wanted.
 */
package com.rallavel.lib.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;

/**
 * 自定义对话框：style 1 为取消、确认两个按钮，style 2 为一个确认按钮
 */
public class CustomDialog extends Dialog {

    private final TextView titleTv;
    private final TextView contentTv;

    private CustomDialog(final Builder builder) {
        super(builder.context);
        setContentView(R.layout.rl_custom_dialog);
        titleTv = findViewById(R.id.rl_custom_dialog_title);
        contentTv = findViewById(R.id.rl_custom_dialog_content);
        TextView negativeTv = findViewById(R.id.rl_custom_dialog_negative);
        TextView positiveTv = findViewById(R.id.rl_custom_dialog_positive);
        TextView onlyPositiveTv = findViewById(R.id.rl_custom_dialog_only_positive);

        titleTv.setText(builder.title);
        // An empty or null title hides the title view.
        titleTv.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        contentTv.setText(builder.content);
        // Only style 1 shows two buttons; any other value, including the default 2, shows the
        // single positive button.
        boolean twoButtons = builder.style == 1;
        negativeTv.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        positiveTv.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        onlyPositiveTv.setVisibility(twoButtons ? View.GONE : View.VISIBLE);
        negativeTv.setText(builder.negativeText);
        positiveTv.setText(builder.positiveText);
        onlyPositiveTv.setText(builder.onlyPositiveText);

        // Shared by both positive views, so the two-button and one-button layouts report the same
        // POSITIVE action.
        View.OnClickListener positive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a callback set, the dialog stays open unless the callback dismisses it.
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(CustomDialog.this, CustomDialogAction.POSITIVE);
                } else {
                    dismiss();
                }
            }
        };
        positiveTv.setOnClickListener(positive);
        onlyPositiveTv.setOnClickListener(positive);
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.onNegative != null) {
                    builder.onNegative.onClick(CustomDialog.this, CustomDialogAction.NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Lets callers change the content text after the dialog is built.
     */
    public TextView getContentTextView() {
        return contentTv;
    }

    public static class Builder {
        private final Context context;
        /**
         * The default is the one-button style.
         */
        private int style = 2;
        private CharSequence title;
        private CharSequence content;
        private CharSequence negativeText = "取消";
        private CharSequence positiveText = "确认";
        private CharSequence onlyPositiveText = "确认";
        private CustomButtonCallback onPositive;
        private CustomButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder onlyPositiveText(CharSequence onlyPositiveText) {
            this.onlyPositiveText = onlyPositiveText;
            return this;
        }

        public Builder onPositive(CustomButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(CustomButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values.
         */
        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
