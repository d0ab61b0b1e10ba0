/*
 * Pass-through activity. It launches a separate scanner activity once, turns that activity's
 * result into its own and finishes. Without a scan result it finishes with no result set, so the
 * caller sees RESULT_CANCELED.
 */
package com.brisavan.basewebview.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 扫码：由应用的扫一扫界面（相机预览，zxing 识别）扫描，识别到的设备号以 "device_no" 返回（resultCode 1）；
 * 取消或相机打不开时不带结果
 */
public class CaptureActivity extends Activity {

    /** 扫码成功的 resultCode */
    public static final int RESULT_SCAN_SUCCESS = 1;
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, so a restored instance does not open a second scanner.
        if (savedInstanceState == null) {
            Intent scan = new Intent(this, com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity.class);
            startActivityForResult(scan.putExtra("title", "扫一扫"), REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            // Copies the scanner's "result" extra into "device_no".
            setResult(RESULT_SCAN_SUCCESS, new Intent().putExtra("device_no", data.getStringExtra("result")));
        }
        finish();
    }
}
