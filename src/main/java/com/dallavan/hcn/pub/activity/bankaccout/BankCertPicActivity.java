/*
 * Lets the user photograph or pick the back and the front of an identity card, then submits both
 * images with account and verification details from the starting intent. Each image view records
 * its slot in clickFlag before it checks camera permission and shows the picker. onActivityResult
 * uses that slot to store a compressed bitmap in imgIds and its Base64 text in base64s, and to
 * show the preview. The submit button requires both slots to be filled, then runs
 * BankCertInfoUploadTask, which moves on to BankProtocolActivity when the reply carries the
 * success code.
 */
package com.dallavan.hcn.pub.activity.bankaccout;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.utils.ImageUtils;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.ImageConversionUtil;
import com.dallavan.hcn.pub.util.PhotoPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCertPicActivity extends BaseActivity {

    private BankCertInfoUploadTask bankCertInfoUploadTask;
    /**
     * Read from the starting intent in onCreate and forwarded in the upload request, with varNo
     * sent as MsgVerNum. phone and acc are also passed to the next screen.
     */
    private String acc, varNo, sid, DidiStartTime, DidiEndTime, msgVerLog, phone;
    /**
     * Slot 0 holds the back side (certBg) and slot 1 the front (certFt). imgIds keeps the
     * compressed bitmaps for the previews, and base64s keeps the encoded text that is sent.
     */
    private Bitmap[] imgIds = new Bitmap[2];
    private String[] base64s = new String[2];
    /**
     * Slot of the card side last tapped, or -1 before any tap. It decides which array entries
     * onActivityResult fills.
     */
    private int clickFlag = -1;
    private ImageView certFt, certBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_certpic);
        findView();
        acc = getIntent().getStringExtra("Acc");
        varNo = getIntent().getStringExtra("varNo");
        sid = getIntent().getStringExtra("sid");
        DidiStartTime = getIntent().getStringExtra("DidiStartTime");
        DidiEndTime = getIntent().getStringExtra("DidiEndTime");
        msgVerLog = getIntent().getStringExtra("MsgVerLog");
        phone = getIntent().getStringExtra("phone");
        // The slot is restored when the activity is recreated, which Android may do while the
        // camera or album screen is in front. The returned photo therefore still lands in the slot
        // the user chose.
        if (savedInstanceState != null) {
            clickFlag = savedInstanceState.getInt("clickFlag", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("clickFlag", clickFlag);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("上传身份证");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        certFt = (ImageView) findViewById(R.id.cert_ft);
        certBg = (ImageView) findViewById(R.id.cert_bg);

        ((TextView) $(R.id.tv_expalin)).setText("根据相关规定申请钱包需要上传相关证件");

        certBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back side uses slot 0. The picker may open here or later from the permission
                // callback, so the slot is set before either path.
                clickFlag = 0;
                int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.chooseAlertDialog(BankCertPicActivity.this);
                } else {
                    String[] PERMISSION_STORAGE = {
                            Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(BankCertPicActivity.this,
                            PERMISSION_STORAGE,
                            7
                    );
                }
            }
        });

        certFt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFlag = 1;
                int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.chooseAlertDialog(BankCertPicActivity.this);
                } else {
                    String[] PERMISSION_STORAGE = {
                            Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(BankCertPicActivity.this,
                            PERMISSION_STORAGE,
                            7
                    );
                }
            }
        });
        $(R.id.sumbit_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (varSumbitInfo()) {
                    bankCertInfoUploadTask = new BankCertInfoUploadTask();
                    bankCertInfoUploadTask.execute();
                }
            }
        });
    }

    /**
     * Returns true only when both slots hold non-empty text. Slot 0 is checked first, so if both
     * are empty the user is asked for the back side.
     */
    private boolean varSumbitInfo() {
        if (TextUtils.isEmpty(base64s[0])) {
            showToast("请上传身份证反面备份");
            return false;
        }
        if (TextUtils.isEmpty(base64s[1])) {
            showToast("请上传身份证正面备份");
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera permission is requested under code 7, so grantResults[0] is its outcome.
        // If it is granted, the picker opens for the slot already stored in clickFlag.
        if (requestCode == 7) {
            // Request for camera permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.chooseAlertDialog(BankCertPicActivity.this);
            } else {
                String text = "Permission Denied";
                Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                toast.show();
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    String newPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album results are accepted whatever the result code, while camera results need
        // RESULT_OK. The picked path is first turned into a thumbnail, and an empty thumbnail path
        // ends here with nothing stored.
        if (requestCode == PhotoPicker.REQUEST_ALBUM
                || (requestCode == PhotoPicker.REQUEST_CAMERA && resultCode == Activity.RESULT_OK)) {
            String path = PhotoPicker.getPickerImagePath(this,
                    requestCode, data);
            newPath = ImageUtils.getThumbnails(path, "", 1);
            if (TextUtils.isEmpty(newPath)) {
                return;
            }
            Bitmap bg = BitmapFactory.decodeFile(newPath);
            // The decoded thumbnail is compressed and kept for the tapped slot. Its Base64 form
            // has all spaces, tabs and line breaks removed before it is stored, so the text sent
            // is one unbroken string.
            imgIds[clickFlag] = BitmapUtil.compressBitmap(bg, 40);
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(ImageConversionUtil.imgToBase64(null, imgIds[clickFlag], null));
            String dest = m.replaceAll("");
            base64s[clickFlag] = dest;
            // Only the preview of the side that was tapped is replaced.
            if (clickFlag == 0)
                certBg.setImageBitmap(imgIds[0]);
            if (clickFlag == 1)
                certFt.setImageBitmap(imgIds[1]);
        }
    }

    /**
     * 提交信息
     */
    private class BankCertInfoUploadTask extends
            AsyncTask<Void, Void, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... params) {

            // The request body is a list holding one map. The name and certificate number come
            // from the stored user info, the customer number from the login record, the two images
            // from base64s, and the remaining values from the intent extras.
            ArrayList<Object> list = new ArrayList<>();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("Acc", acc);//银行卡号
            hashMap.put("CustNo", AppApplication.loginUserVo.userId);//客户号
            hashMap.put("AccBank", "");//银行
            hashMap.put("EAccType", "2");
            hashMap.put("DidiStartTime", DidiStartTime);//证件有限期
            hashMap.put("DidiEndTime", DidiEndTime);
            hashMap.put("Nation", "");
            hashMap.put("Occupation", "");
            hashMap.put("idPotoIndex1", base64s[0]);//证件图片
            hashMap.put("idPotoIndex2", base64s[1]);//证件图片
            hashMap.put("sid", sid);
            hashMap.put("MsgVerLog", msgVerLog);
            hashMap.put("MsgVerNum", varNo);
            hashMap.put("CnName", AppApplication.userInfoVo.personName);
            hashMap.put("DidiType", "110001");
            hashMap.put("Didi", AppApplication.userInfoVo.certificate.certificateNo);
            list.add(hashMap);
            return HttpApi.parserData(String.class,
                    "*.jsonRequest",
                    "hcn.payTradeSynService",
                    "opencard", list);
        }

        @Override
        protected void onPostExecute(ResultModel<String> resultModel) {
            super.onPostExecute(resultModel);
            closeLoadingDialog();
            // A null reply, a status other than 1 and missing data all end with the same failure
            // toast.
            if (resultModel == null) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (resultModel.statue != 1) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (resultModel.data == null) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject;
            try {
                // data is a JSON string. Only retCode "00000000" continues; any other code shows
                // the server's retMsg instead. A missing retCode or retMsg throws JSONException,
                // which shows the failure toast.
                jsonObject = new JSONObject(resultModel.data);
                String retCode = jsonObject.getString("retCode");
                if (!"00000000".equals(retCode)) {
                    String retMsg = jsonObject.getString("retMsg");
                    Toast.makeText(baseContext, retMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                //继续下一步
                Intent intent = new Intent(baseContext, BankProtocolActivity.class);
                intent.putExtra("fromWhere", 3);
                intent.putExtra("phone", phone);
                intent.putExtra("Acc", acc);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
