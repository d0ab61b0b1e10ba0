/*
 * Takes or picks one face photo and sends it for identity checking with the user's name, customer
 * number and certificate number. The button checks camera permission and shows the picker, either
 * directly or after the permission request with code 7 is granted. onActivityResult compresses the
 * chosen image, stores its whitespace-free Base64 text in faceBase64, and at once starts
 * BankFaceUploadTask; there is no separate submit step. When the reply carries the success code,
 * the task reads sid from it and opens BankOpenInfoActivity with that value.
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
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.ImageConversionUtil;
import com.dalroro.android.common.utils.ImageUtils;
import com.dallavan.hcn.pub.util.PhotoPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BankFacePicActivity extends BaseActivity {

    private BankFaceUploadTask bankFaceUploadTask;
    /**
     * Base64 text of the last chosen face photo. onActivityResult sets it just before starting the
     * upload task, and the task's background step reads it.
     */
    private String faceBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_facepic);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("人脸认证");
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

        ((TextView) $(R.id.tv_expalin)).setText("您已完成身份认证，继续完成人脸认证吧");

        $(R.id.start_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked at tap time. If it is already granted the picker opens at
                // once; otherwise the picker waits for onRequestPermissionsResult.
                int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.chooseAlertDialog(BankFacePicActivity.this);
                } else {
                    String[] PERMISSION_STORAGE = {
                            Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(BankFacePicActivity.this,
                            PERMISSION_STORAGE,
                            7
                    );
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera permission is requested under code 7, so grantResults[0] holds its
        // outcome. A denial only shows a toast.
        if (requestCode == 7) {
            // Request for camera permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.chooseAlertDialog(BankFacePicActivity.this);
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
        // Album results pass whatever the result code, while camera results need RESULT_OK. An
        // empty thumbnail path stops here, so no upload starts.
        if (requestCode == PhotoPicker.REQUEST_ALBUM
                || (requestCode == PhotoPicker.REQUEST_CAMERA && resultCode == Activity.RESULT_OK)) {
            String path = PhotoPicker.getPickerImagePath(this,
                    requestCode, data);
            newPath = ImageUtils.getThumbnails(path, "", 1);
            if (TextUtils.isEmpty(newPath)) {
                return;
            }
            Bitmap bg = BitmapFactory.decodeFile(newPath);
            Bitmap img = BitmapUtil.compressBitmap(bg, 40);
            // The pattern strips spaces, tabs and line breaks from the Base64 output, so the photo
            // is sent as one unbroken string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(ImageConversionUtil.imgToBase64(null, img, null));
            String dest = m.replaceAll("");
            faceBase64 = dest;
            // Every accepted photo starts a new upload, so choosing a photo again sends it again.
            bankFaceUploadTask = new BankFaceUploadTask();
            bankFaceUploadTask.execute();
        }
    }

    private class BankFaceUploadTask extends
            AsyncTask<Void, Void, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... params) {

            // The request body is a list holding one map. The name and certificate number come
            // from the stored user info, the customer number from the login record, and DidiType
            // is a fixed code.
            ArrayList<Object> list = new ArrayList<>();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("CnName", AppApplication.userInfoVo.personName);
            hashMap.put("CustNo", AppApplication.loginUserVo.userId);
            hashMap.put("DidiType", "110001");
            hashMap.put("Didi", AppApplication.userInfoVo.certificate.certificateNo);
            hashMap.put("filedPotoIndex", faceBase64);
            list.add(hashMap);
            return HttpApi.parserData(String.class,
                    "*.jsonRequest",
                    "hcn.payTradeSynService",
                    "checkuser", list);
        }

        @Override
        protected void onPostExecute(ResultModel<String> resultModel) {
            super.onPostExecute(resultModel);
            closeLoadingDialog();
            // A null reply, a status other than 1 and missing data all give the same failure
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
                // Only retCode "00000000" continues; any other code shows the server's retMsg. On
                // success, the reply's sid is passed on under the extra key "sid", the same key
                // BankCertPicActivity reads. A missing key throws JSONException and shows the
                // failure toast.
                jsonObject = new JSONObject(resultModel.data);
                String retCode = jsonObject.getString("retCode");
                if (!"00000000".equals(retCode)) {
                    String retMsg = jsonObject.getString("retMsg");
                    Toast.makeText(baseContext, retMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                String sid = jsonObject.getString("sid");
                //继续下一步
                Intent intent = new Intent(baseContext, BankOpenInfoActivity.class);
                intent.putExtra("sid", sid);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
