/*
 * Runs the account-registration screen: the user enters a phone number, password and SMS code, can
 * add an invitation code by scanning a QR code or picking an image of one, and is then registered
 * through HttpApi. The code button's listener starts CheckTask, which asks for an SMS and, on
 * success, starts a 60-second countdown that keeps the button disabled until resetCheckcard runs.
 * The register button checks every field and then starts RegTask, which adds the invitation code
 * text and finishes the activity on success. QR results arrive in onActivityResult, are decoded
 * when needed, and fill et_welcome only when the payload carries the expected keys.
 */
package com.dallavan.hcn.pub.activity.accout;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.MD5;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.util.FilterEmoji;
import com.dallavan.hcn.pub.util.PwdCheckUtil;
import com.dallavan.hcn.pub.util.ScaleAnimation;
import com.dallavan.hcn.pub.util.SoftkeyboardIsShow;
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.util.ToastSingle;
import com.dallavan.hcn.pub.util.zxing.utils.RGBLuminanceSource;
import com.dallavan.hcn.pub.util.zxing.utils.Utils;
import com.dallavan.hcn.pub.view.AdjustSizeLinearLayout;
import com.example.annotation.PermissionDenied;
import com.example.annotation.PermissionGranted;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import zzj.library.PermissionRequest;

/**
 * 用户注册
 *
 */
public class RegisterActivity extends BaseActivity {
    private AdjustSizeLinearLayout asll_login;
    private View decorView;
    private EditText etUser, etCheckcard, etPwd;
    private ImageView ivUserclear, iv_scan, iv_logo, iv_goback;
    private ImageView ivPwdclear;
    private View mainView;//界面主view
    /**
     * Full-screen dialog offering scan, pick-photo and cancel; it stays null until the scan icon
     * is first tapped, which is why dismissDialog checks it.
     */
    private Dialog builder;
    /**
     * Kept in a field so onDestroy can cancel a registration still in flight.
     */
    public RegTask task;//注册异步任务
    private ProgressDialog progressDialog;
    private CountDownTimer countDownTimer;
    /**
     * Kept in a field so onDestroy can cancel an SMS request still in flight.
     */
    public CheckTask checkTask;
    private TextView tv_checkcard, protocol, secret_pro;
    private View viewDialog;
    private EditText et_welcome;
    private SoftkeyboardIsShow softkeyboardIsShow;
    private ScaleAnimation scaleAnimation;
    /**
     * Request code for CaptureActivity; onActivityResult reads the "result" extra for this code
     * even when resultCode is not RESULT_OK.
     */
    private int REQUEST_CODE = 0;
    /**
     * Request code for the image picker; this result is decoded locally with decode().
     */
    private int REQUEST_CODE_PHOTO = 1;
    private String photo_path = "";
    /**
     * Latest QR payload, from either the scanner or a decoded image; it is only parsed when an
     * activity result with data arrives.
     */
    private String codeResult = "";
    private RelativeLayout rl_secret_text;
    private CheckBox cb_ifcansee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        findView();
        setClick();

    }

    private void setClick() {
        // Counts down 60 seconds with a 1 ms tick interval, so the label updates as often as the
        // timer can fire. The +15 ms offset makes the first tick read 60 rather than 59: 59990 ms
        // gives 60005 / 1000 = 60 seconds shown. onFinish re-enables the button through
        // resetCheckcard.
        countDownTimer = new CountDownTimer(60 * 1000, 1) {
            public void onTick(long millisUntilFinished) {
                tv_checkcard.setText("(" + (millisUntilFinished + 15) / 1000 + "秒)");
            }

            public void onFinish() {
                resetCheckcard();
            }
        };
        tv_checkcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The phone number is checked here the same way as on the register button, so no
                // SMS request is ever sent for an empty or badly formed number.
                if (StringUtil.isEmpty(etUser.getText().toString())) {
                    etUser.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!StringUtil.isMobilPhoneNumber(etUser.getText().toString())) {
                    etUser.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                MobclickAgent.onEvent(baseContext,"register");

                // A new task is created on every tap because an AsyncTask can run only once. Its
                // onPreExecute disables the button, so it cannot be tapped again until the request
                // fails or the countdown ends.
                checkTask = new CheckTask();
                checkTask.execute(etUser.getText().toString());
            }
        });
        etUser.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the phone field has text. Clearing it through
                // ivUserclear also fires this watcher and hides the icon again.
                if (etUser.getText().toString().length() == 0) {
                    ivUserclear.setVisibility(View.INVISIBLE);
                } else {
                    ivUserclear.setVisibility(View.VISIBLE);
                }
            }
        });
        ivUserclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                etUser.setText("");
            }
        });

        findViewById(R.id.tv_reg).setOnClickListener(new View.OnClickListener() {//注册
            @Override
            public void onClick(View arg0) {

                MobclickAgent.onEvent(baseContext,"register");

                // Checks run in a fixed order and stop at the first failure, focusing the field at
                // fault. The password length must be 6 to 20 after trimming, so for example "
                // abc12 " has 5 characters and is rejected.
                if (StringUtil.isEmpty(etUser.getText().toString())) {
                    etUser.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!StringUtil.isMobilPhoneNumber(etUser.getText().toString())) {
                    etUser.requestFocus();
                    Toast.makeText(RegisterActivity.this, "手机号不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtil.isEmpty(etPwd.getText().toString())) {
                    etPwd.requestFocus();
                    Toast.makeText(RegisterActivity.this, "密码不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (etPwd.getText().toString().trim().length() < 6 || etPwd.getText().toString().trim().length() > 20) {
                    etPwd.requestFocus();
                    Toast.makeText(RegisterActivity.this, "密码不符合规则，请输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!PwdCheckUtil.isEglishCharacterAndNumber(etPwd.getText().toString().trim())) {
                    etPwd.requestFocus();
                    Toast.makeText(RegisterActivity.this, "密码中必须包含大小写字母及数字中的两种", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtil.isEmpty(etCheckcard.getText().toString())) {
                    etCheckcard.requestFocus();
                    Toast.makeText(RegisterActivity.this, "验证码不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (PwdCheckUtil.isContainChineseCharacters(etPwd.getText().toString().trim())) {
                    ToastSingle.showToast(RegisterActivity.this, "密码中不可以包含中文字符");
                    return;
                }

                // The hash is built from the untrimmed password text, while the checks above used
                // the trimmed text. The first argument is a fixed string passed to the server as
                // the first parameter, and RegTask adds the invitation code as a fifth parameter.
                task = new RegTask();
                task.execute("hcn.zhongshan", etUser.getText().toString(), MD5.getMD5(etPwd.getText().toString())
                        , etCheckcard.getText().toString());
            }
        });

        // Returning false leaves the touch unconsumed, so views under the main layout still
        // receive it after the keyboard is hidden.
        mainView.setOnTouchListener(new View.OnTouchListener() {//触摸空白区域隐藏软键盘
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                //隐藏软键盘
                if (RegisterActivity.this.getCurrentFocus() != null
                        && RegisterActivity.this.getCurrentFocus().getWindowToken() != null) {
                    // Runs only when a focused view with a window token exists, since the keyboard
                    // is hidden through that token.
                    InputMethodManager manager = (InputMethodManager) RegisterActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(RegisterActivity.this.getCurrentFocus()
                            .getWindowToken(), 0);
                }
                return false;
            }
        });

        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, ProtocolActivity.class);
                startActivity(intent);
            }
        });

        secret_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "old_man" and "url" carry the same address, so WebActivity gets the page
                // whichever key it reads.
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("show_close", false);
                intent.putExtra("old_man", "http://app.health-portal.example/hcn-web/appointprotocol.html#/usersecret");
                intent.putExtra("url", "http://app.health-portal.example/hcn-web/appointprotocol.html#/usersecret");
                startActivity(intent);
            }
        });
        addClickEffect(protocol);
        addClickEffect(secret_pro);

        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and shown before its content is set. Its
                // width is the screen width taken from AppApplication.
                builder = new Dialog(RegisterActivity.this, R.style.dialog_fullscreen);
                builder.show();// 自定义对话框

                viewDialog = LayoutInflater.from(RegisterActivity.this).inflate(
                        R.layout.dialog_photo, null);
                // 设置对话框显示内容
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
                builder.setContentView(viewDialog, params);

                ((Button) viewDialog.findViewById(R.id.btn_camera)).setText("扫一扫");
                ((Button) viewDialog.findViewById(R.id.tv_title)).setText("获取邀请码");
                viewDialog.findViewById(R.id.btn_camera).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Request code 12 ties this request to the methods annotated with
                                // PermissionGranted(12) and PermissionDenied(12) below, and the
                                // scanner opens only after the grant.
                                PermissionRequest.requestPermissions(RegisterActivity.this, 12, Manifest.permission.CAMERA);
                            }
                        });
                viewDialog.findViewById(R.id.btn_photo).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker is launched before the dialog is dismissed. Its
                                // result comes back through onActivityResult with
                                // REQUEST_CODE_PHOTO.
                                selectQCoder();
                                dismissDialog();
                            }
                        });
                viewDialog.findViewById(R.id.btn_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dismissDialog();
                            }
                        });
            }
        });

        // Posted so that it runs after layout, when the logo's height and width are measured
        // rather than zero. The animation object must exist before handlerAn builds
        // SoftkeyboardIsShow, which is why the message is sent only after it is created.
        iv_logo.post(new Runnable() {
            @Override
            public void run() {
                scaleAnimation = new ScaleAnimation(2f, iv_logo.getHeight(), iv_logo.getWidth(),
                        new AccelerateInterpolator(), 250);
                handlerAn.sendEmptyMessage(0);
            }
        });

        iv_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_secret_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the box fires the checked-change listener below, so tapping the row
                // switches password visibility just as tapping the box does.
                cb_ifcansee.setChecked(!cb_ifcansee.isChecked());
            }
        });

        cb_ifcansee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When checked, the field shows the password in clear text. When unchecked, the
                // text class and password variation are combined again to mask it.
                if (cb_ifcansee.isChecked()) {
                    etPwd
                            .setInputType(
                                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Setting the input type can move the caret, so it is put back at the end of the
                // current text.
                etPwd.setSelection(etPwd.getText().length());
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to PermissionRequest, which dispatches it to the annotated grant or deny
        // method for request code 12.
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGranted(12)
    public void permissiongranted() {
        // The "type" extra "02" is passed through to CaptureActivity unchanged. The chooser dialog
        // is dismissed only once the scanner has been launched.
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        openCameraIntent.putExtra("title", "扫一扫");
        openCameraIntent.putExtra("type", "02");
        startActivityForResult(openCameraIntent, REQUEST_CODE);
        dismissDialog();
    }

    @PermissionDenied(12)
    public void permissiondenied() {
        showPermissionRequest("相机");
    }

    /**
     * Created when the activity is constructed and bound to the main thread. It is only messaged
     * from the posted runnable, after scaleAnimation has been set.
     */
    private Handler handlerAn = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            softkeyboardIsShow = new SoftkeyboardIsShow(RegisterActivity.this,
                    scaleAnimation, decorView, iv_logo);
            softkeyboardIsShow.softkeyboardIsShow();
        }
    };

    private void scaleLogo() {
        if (scaleAnimation != null) {
            scaleAnimation.startAnimation(iv_logo);
        }
    }

    protected void selectQCoder() {
        Intent getImage = new Intent();
        // Before KitKat the picker uses GET_CONTENT, and from KitKat on it uses OPEN_DOCUMENT.
        // Either way only image types are offered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getImage.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            getImage.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        getImage.setType("image/*");
        startActivityForResult(Intent.createChooser(getImage, "选择二维码图片"), REQUEST_CODE_PHOTO);
    }


    @Override
    public void findView() {
        decorView = getWindow().getDecorView();
        etUser = (EditText) findViewById(R.id.et_user);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etCheckcard = (EditText) findViewById(R.id.et_checkcard);
        ivUserclear = (ImageView) findViewById(R.id.iv_userclear);
        ivPwdclear = (ImageView) findViewById(R.id.iv_pwdclear);
        tv_checkcard = (TextView) findViewById(R.id.tv_checkcard);
        protocol = (TextView) findViewById(R.id.protocol);
        secret_pro = (TextView) findViewById(R.id.secret_pro);
        mainView = findViewById(R.id.mainView);
        et_welcome = (EditText) findViewById(R.id.et_welcome);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_goback = (ImageView) findViewById(R.id.iv_goback);
        asll_login = (AdjustSizeLinearLayout) findViewById(R.id.asll_login);
        rl_secret_text = (RelativeLayout) findViewById(R.id.rl_secret_text);
        cb_ifcansee = (CheckBox) findViewById(R.id.cb_ifcansee);
        // Password text passes through FilterEmoji as it is typed, before the register-time checks
        // run.
        etPwd.addTextChangedListener(new FilterEmoji(etPwd, this));
    }

    /**
     * 重置验证
     */
    private void resetCheckcard() {
        // This is also called from the timer's own onFinish, where cancelling an ended timer has
        // no further effect.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tv_checkcard.setText("获取验证码");
        tv_checkcard.setEnabled(true);
        tv_checkcard.setBackgroundResource(R.drawable.btn_yellow);
    }

    class RegTask extends AsyncTask<String, Object, ResultModel<NullModel>> {
        /**
         * Read on the UI thread in onPreExecute, so the background step never touches the view.
         * getText().toString() never yields null, so the code is always appended, possibly as an
         * empty string.
         */
        private String barCode = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created lazily and set to null after dismissal, so each run after a
            // finished one builds a fresh dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(RegisterActivity.this);
                progressDialog.message("注册中...");
            }
            progressDialog.show();
            barCode = et_welcome.getText().toString();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            List<Object> requestData = new ArrayList<>();
            // The four strings from execute (the fixed first value, phone, password hash and SMS
            // code) are sent in that order, followed by the invitation code.
            for (int i = 0; i < params.length; i++) {
                requestData.add(params[i]);
            }
            if (barCode != null) {
                requestData.add(barCode);
            }
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.register",
                    "registerPatientWithInviteCode", requestData);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (data != null) {
                // A statue of 1 means success. The phone number is stored in AppApplication.phone
                // and the activity closes; any other status shows the server's own message through
                // showToast.
                if (data.statue == 1) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    AppApplication.phone = etUser.getText().toString();
                    finish();
                } else {
                    data.showToast(RegisterActivity.this);
                }
            } else {
                // A null result means no usable response was parsed, as opposed to a server
                // rejection.
                Toast.makeText(RegisterActivity.this, "请检查你输入的值是否正确", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class CheckTask extends AsyncTask<String, Object, ResultModel<NullModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_checkcard.setBackgroundResource(R.drawable.yellow_corners_p);
            tv_checkcard.setEnabled(false);
            tv_checkcard.setText("获取中...");
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            List<Object> requestData = new ArrayList<>();
            // The request is built as a fixed first value, "patient", the phone number and
            // "register", in that order. Only params[0] is read.
            requestData.add("hcn.zhongshan");
            requestData.add("patient");
            requestData.add(params[0]);
            requestData.add("register");
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.smsService",
                    "getIdentifyingCode", requestData);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> data) {
            if (data != null) {
                if (data.statue == 1) {
                    // The countdown starts only after the server accepts the request. On any
                    // failure the button is re-enabled at once through resetCheckcard.
                    countDownTimer.start();
                    Toast.makeText(RegisterActivity.this, "已成功发送短信", Toast.LENGTH_SHORT).show();
                } else {
                    data.showToast(RegisterActivity.this);
                    resetCheckcard();
                }
            } else {
                Toast.makeText(RegisterActivity.this, "请检查你的手机号", Toast.LENGTH_SHORT).show();
                resetCheckcard();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish do not touch views of a destroyed activity.
        // Both tasks are cancelled for the same reason.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AsyncTaskUtil.cancelTask(task);
        AsyncTaskUtil.cancelTask(checkTask);
    }

    @Override
    protected void onResume() {//umeng
        super.onResume();
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {//umeng
        super.onPause();
        MobclickAgent.onPause(baseContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or scanner usually returns no data, and then nothing happens.
        if (data != null) {
            if (requestCode == REQUEST_CODE)
                codeResult = data.getStringExtra("result");
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHOTO) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(), proj, null, null,
                        null);
                // Looks up the file path through the media DATA column first. When that column
                // holds null, the path is resolved from the URI with Utils.getPath.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    photo_path = cursor.getString(index);
                    if (photo_path == null) {
                        photo_path = Utils.getPath(getApplicationContext(), data.getData());
                    }
                }
                cursor.close();

                // An image with no readable code makes decode return null. The check covers both
                // null and empty and stops before any key lookup.
                codeResult = decode(photo_path);
                if ("".equals(codeResult) || codeResult == null) {
                    Toast.makeText(this, "未能识别...", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The invitation code is accepted only if type is "jmQRCode", qrVersion is "1.0" and
            // invitationcode is non-empty. Any other payload, including an ordinary QR code, shows
            // the "no invitation code" toast.
            if (StringUtils.getValueByKey(codeResult, "type").equals("jmQRCode")
                    && StringUtils.getValueByKey(codeResult, "qrVersion").equals("1.0")
                    && !StringUtils.isEmpty(StringUtils.getValueByKey(codeResult,
                    "invitationcode"))) {
                et_welcome.setText(StringUtils.getValueByKey(codeResult, "invitationcode"));
            } else {
                Toast.makeText(this, "没有发现邀请码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String decode(String imgPath) {
        String result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are loaded. Only outHeight and outWidth are
        // filled, which the scale step below needs.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);// 此时返回bm为空

        options.inJustDecodeBounds = false;
        // 计算缩放比
        int be = (int) (options.outHeight / (float) 200);
        if (be <= 0)
            be = 1;
        options.inSampleSize = be;
        // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为false
        bitmap = BitmapFactory.decodeFile(imgPath, options);
        // 利用RGBLuminanceSource来将bitmap图片转换成我们所需要的格式 然后就可以解析这张图片了
        // 获得图片中的二维码图像
        try {
            // Any failure while building the source or reading the code, including a bitmap that
            // could not be decoded, is caught and turns into a null result.
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
            // 将RGBLuminanceSource转换成BinaryBitmap
            BinaryBitmap bitmap2 = new BinaryBitmap(new HybridBinarizer(source));
            // 开始解析这张图片，返回Result对象
            Result re = new MultiFormatReader().decode(bitmap2, null);
            // 返回二维码中存放的数据,通常是字符串格式
            result = re.getText();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
    /**
     * Safe to call when no chooser dialog has been created yet, and when it has already been
     * dismissed.
     */
    private void dismissDialog()
    {
        if (builder!=null){
            builder.dismiss();
        }
    }
}
