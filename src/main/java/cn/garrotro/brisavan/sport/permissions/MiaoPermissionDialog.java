/*
 * Builds the modal prompt that asks the user to open settings for a permission. Builder collects a
 * title, a message, button texts and listeners. create() inflates the layout, paints a rounded
 * background in the chosen color, fills in the texts and wires the buttons. The dialog itself only
 * carries a MiaoPermissionBean, which callers attach after create() so that button handlers can
 * read it back. dip2px converts the corner radius from dp to pixels.
 */
package cn.garrotro.brisavan.sport.permissions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miaopuls1.util.R;

public class MiaoPermissionDialog extends Dialog {

    /**
     * Set by callers after create(). The Builder reads a bean to build its message but never
     * stores it here.
     */
    private MiaoPermissionBean miaoPermissionBean;

    public MiaoPermissionDialog(Context context) {
        super(context);
    }

    public MiaoPermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public MiaoPermissionBean getMiaoPermissionBean() {
        return miaoPermissionBean;
    }

    public void setMiaoPermissionBean(MiaoPermissionBean miaoPermissionBean) {
        this.miaoPermissionBean = miaoPermissionBean;
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence content1;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private boolean canCancel;//是否可以点击其他地方取消

        /**
         * Looked up from the inflated layout in create(), and each create() call overwrites them.
         */
        private TextView tv_msg_dialog_title;
        private TextView tv_msg_dialog_content1;

        /**
         * Holds a color resource id, not a color value. create() resolves it through getColor
         * before use, and it defaults to white.
         */
        private int colorId = R.color.white;


        /**
         * Uses a fixed title and a message that ends with the bean's label. The bean is not kept,
         * so callers must attach it to the dialog themselves.
         */
        public Builder(Context context, MiaoPermissionBean miaoPermissionBean) {
            this.context = context;
            this.title = "权限提醒";
            this.content1 = "请在[应用信息-权限]选项中，允许妙健康访问你的" + miaoPermissionBean.getPermissionContent();
        }


        public Builder(Context context, CharSequence title, CharSequence content1) {
            this.context = context;
            this.title = title;
            this.content1 = content1;
        }


        /**
         * String arguments select this overload, which stores them the same way as the
         * CharSequence one.
         */
        public Builder(Context context, String title, String content1) {
            this.context = context;
            this.title = title;
            this.content1 = content1;
        }


        /**
         * 修改对话框背景颜色
         */
        public Builder setDialogBg(int colorId) {
            this.colorId = colorId;
            return this;
        }

        /**
         * 参数被忽略，对话框始终不可取消
         */
        public Builder setCanCancel(boolean canCancel) {
            return this;
        }


        /**
         * 设置正向按钮,以及监听
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // A null text hides this button in create(). A non-null text with a null listener
            // shows a button that does nothing when clicked.
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }


        /**
         * 设置反向按钮,以及监听
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Follows the same rules as the positive button, so a null text hides it.
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }


        /**
         * Copies the current Builder values into views at this point, so Builder changes made
         * after create() do not reach the returned dialog.
         */
        public MiaoPermissionDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final MiaoPermissionDialog dialog = new MiaoPermissionDialog(context,
                    R.style.mps_permission_dialog);


            View layout = inflater
                    .inflate(R.layout.mps_permission_dialog_msg_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            View ll_msg_dialog_bg = layout.findViewById(R.id.ll_msg_dialog_bg);
            GradientDrawable gd = new GradientDrawable();
            // The stroke has zero width and the fill color, so only the fill and the rounded
            // corners show. At density 3.0, for example, the 15dp radius becomes 45px.
            gd.setColor(getColor(colorId));   //颜色
            gd.setCornerRadius(dip2px(context, 15));
            gd.setStroke(dip2px(context, 0),
                    getColor(colorId));
            ll_msg_dialog_bg.setBackgroundDrawable(gd);
            // Because canCancel is never assigned, it stays false. Neither an outside touch nor
            // the back key closes the dialog, so only button handlers that call dismiss do.
            dialog.setCanceledOnTouchOutside(canCancel);//设置是否可以取消
            dialog.setCancelable(canCancel);

            tv_msg_dialog_title = (TextView) layout.findViewById(R.id.tv_msg_dialog_title);
            tv_msg_dialog_content1 = (TextView) layout.findViewById(R.id.tv_msg_dialog_content1);
            tv_msg_dialog_title.setText(title);
            tv_msg_dialog_content1.setText(content1);

            Button positiveButton = (Button) layout
                    .findViewById(R.id.btn_msg_dialog_positiveButton);
            Button negativeButton = (Button) layout
                    .findViewById(R.id.btn_msg_dialog_negativeButton);

            // Without a positive text, the positive button is removed and the negative button
            // alone takes the base background drawable.
            if (null != positiveButtonText) {
                positiveButton.setText(positiveButtonText);
                if (null != positiveButtonClickListener) {
                    positiveButton
                            .setOnClickListener(new View.OnClickListener() {
                                // The handler receives the dialog and BUTTON_POSITIVE, but the
                                // click does not dismiss the dialog. The listener has to call
                                // dismiss itself.
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setBackgroundResource(R.drawable.mps_permission_dialog_btn_base_bg);
            }


            if (null != negativeButtonText) {
                negativeButton.setText(negativeButtonText);
                if (null != negativeButtonClickListener) {
                    negativeButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // If the positive text was also null, both buttons end up hidden.
                negativeButton.setVisibility(View.GONE);
                positiveButton.setBackgroundResource(R.drawable.mps_permission_dialog_btn_base_bg);
            }

            dialog.setContentView(layout);

            return dialog;
        }


        /**
         * Turns a color resource id into an ARGB value using the Builder's context.
         */
        public int getColor(int colorId) {
            return context.getResources().getColor(colorId);
        }
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For example,
     * 15dp at density 2.625 gives 39.375 + 0.5 = 39.875, cast to 39, and 0dp gives 0.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
