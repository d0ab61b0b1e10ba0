/*
 * Shows a full-screen dialog that previews a visit card. It shows the name, sex with birth text,
 * the spaced-out card number, a barcode image and a card background bitmap. All setup happens in
 * the constructor. Tapping the card area dismisses the dialog and recycles its background bitmap,
 * while the dialog's window runs at full screen brightness.
 */
package com.dallavan.hcn.pub.activity.my.card;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.util.CommonUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 就诊卡预览
 *
 */
public class CardCodePreViewDialog extends Dialog {
    private TextView tv_name;
    private TextView tv_sex_age;
    private ImageView iv_sex;
    private Date currentDate;

    /**
     * @param context
     * @param cardNum  就诊卡号
     * @param barcode  就诊卡二维码
     * @param windowBg 窗口背景图片
     * @param bmp_bg   就诊卡背景图片
     * @param name     姓名
     * @param sex      性别
     * @param birth    生日
     */
    public CardCodePreViewDialog(Activity context, String cardNum, Bitmap barcode,
                                 Bitmap windowBg, Bitmap bmp_bg, String name, String sex, String birth) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_barcode_preview);

        ImageView iv_sweepcode = (ImageView) findViewById(R.id.iv_sweepcode);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        TextView tv_cardnumber = (TextView) findViewById(R.id.tv_cardnumber);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex_age = (TextView) findViewById(R.id.tv_sex_age);
        // Only the string "1" counts as male. Any other value, null included, shows "女" and the
        // female icon.
        if ("1".equals(sex)) {
            tv_sex_age.setText("男" + "  " + birth);
            iv_sex.setImageResource(R.drawable.payment_man);
        } else {
            tv_sex_age.setText("女" + "  " + birth);
            iv_sex.setImageResource(R.drawable.payment_women);
        }
        tv_name.setText(name);

        // The formatted number is split into pieces and each piece is followed by two spaces,
        // which spreads the characters out across the card.
        String cardNum1 = CommonUtil.getIdcardStr(cardNum);
        String[] strings = cardNum1.split("");
        if (strings != null && strings.length > 0) {
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < strings.length; i++) {
                strBuilder.append(strings[i] + "  ");
            }
            tv_cardnumber.setText(strBuilder.toString());
        }

        final RelativeLayout rl_barcode1 = (RelativeLayout) findViewById(R.id.rl_barcode1);
        final RelativeLayout rl_barcode = (RelativeLayout) findViewById(R.id.rl_barcode);
        // The same drawable is kept in a final local so the tap handler can recycle exactly this
        // background bitmap.
        final BitmapDrawable drawable = new BitmapDrawable(bmp_bg);
        rl_barcode.setBackgroundDrawable(drawable);

        // Setting an empty listener makes this view clickable, so taps on it are handled and do
        // nothing.
        rl_barcode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rl_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The background is detached before recycling so the view no longer holds the
                // recycled bitmap when it draws.
                rl_barcode.setBackgroundDrawable(null);
                recyleBitmap(drawable.getBitmap());
            }
        });

        iv_sweepcode.setImageBitmap(barcode);

        Window dialogWindow = getWindow();
        // windowBg is optional. Without it, the window falls back to the transparent color
        // resource.
        if (windowBg != null) {
            dialogWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), windowBg));
        } else {
            dialogWindow.setBackgroundDrawableResource(R.color.transparent1);
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        lp.alpha = 1.0f; // 透明度
        lp.screenBrightness = 1.0f; // >0.0f修改屏幕亮度,否则二维码亮度不够
        dialogWindow.setAttributes(lp);
        // A touch outside the dialog or the back key also closes it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "出生时间大于当前时间!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayNow < dayBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * 安全释放Bitmap
     *
     * @param bitmap
     */
    private void recyleBitmap(Bitmap bitmap) {
        // The checks skip a null bitmap or one already recycled, so a second call does nothing.
        // System.gc() only asks the runtime to collect.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }
}
