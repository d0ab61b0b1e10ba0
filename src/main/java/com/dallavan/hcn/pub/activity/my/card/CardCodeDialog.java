/*
 * Builds a dialog with no title bar showing a card number with its barcode and QR code bitmaps,
 * all supplied by the caller. Tapping the code area closes it.
 */
package com.dallavan.hcn.pub.activity.my.card;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;

/**
 * 出示健康卡：卡号、条形码与二维码，点击关闭
 */
public class CardCodeDialog extends Dialog {

    /**
     * @param background 对话框的背景，null 为默认
     */
    public CardCodeDialog(Activity context, String cardNum, Bitmap barcode, Bitmap qrCode, Bitmap background) {
        super(context);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // feature changes once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_card_code);
        ((TextView) findViewById(R.id.tv_card_no)).setText(cardNum);
        ((ImageView) findViewById(R.id.iv_barcode)).setImageBitmap(barcode);
        ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(qrCode);
        if (background != null) {
            // The bitmap is wrapped with the activity's resources, so the drawable takes the
            // screen density from them.
            getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), background));
        }
        // Only the ll_card_code view is given a click handler that dismisses the dialog.
        findViewById(R.id.ll_card_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
