/*
 * Walks the electronic wallet screens under Robolectric against a local PlatformServer, logging in
 * through LoginActivity instead of seeding a session. Server data is read back to supply what a
 * phone would receive, such as SMS codes, and to check the stored account fields after each step.
 * Helpers drive the platform parts the flows need: pickPhoto writes a real JPEG and returns it as
 * a gallery result, pickDate sets and confirms a DatePickerDialog, and typeCode enters a code and
 * clicks the confirm action. idle advances the main looper by 50 ms after each action so delayed
 * posts run too.
 */
package com.dallavan.hcn.pub.activity.bankaccout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.host.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * 电子钱包：没有界面打开它（首页“我的钱包”只提示还未开通），从 Intent 打开余额页；人脸认证页与设置支付密码
 * （不经签约验证码时）也没有界面打开，同样从 Intent 打开。
 * 平台替身不是银行：开户、签约与设密码不动资金，账户没有资金，充值未支付。
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // No session is opened here; each test calls logIn itself after the server is up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    private static void idle() {
        // idleFor also moves the paused clock forward by 50 ms, so messages posted with short
        // delays run too, unlike a plain idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void balanceLeadsToOpeningTheAccountWithAnSmsCodeAndRechargeIsRefusedAsUnpaid() {
        logIn();

        // 查余额：钱包还没开户，转到填写开户信息
        BankOverageActivity overage = Robolectric.buildActivity(BankOverageActivity.class).setup().get();
        idle();
        // With no wallet account yet, the balance screen starts the account-opening form and
        // passes it a sid.
        Intent toOpen = shadowOf(overage).getNextStartedActivity();
        assertEquals(BankOpenInfoActivity.class.getName(), toOpen.getComponent().getClassName());
        assertNotNull(toOpen.getStringExtra("sid"));
        // 开户信息页：给预留手机发验证码
        BankOpenInfoActivity open = Robolectric.buildActivity(BankOpenInfoActivity.class, toOpen).setup().get();
        ((EditText) open.findViewById(R.id.bank_phone_no)).setText("13800000001");
        // Requests the SMS code for the phone number typed above.
        open.findViewById(R.id.tv_get_var).performClick();
        idle();
        assertEquals("已成功发送短信", ShadowToast.getTextOfLatestToast());

        // 充值
        overage.findViewById(R.id.bank_to_wallet).performClick();
        Intent toRecharge = shadowOf(overage).getNextStartedActivity();
        // The recharge screen is started with TransferFlag 1.
        assertEquals(1, toRecharge.getIntExtra("TransferFlag", -1));
        BanktooWalletActivity recharge = Robolectric.buildActivity(BanktooWalletActivity.class, toRecharge).setup().get();
        ((EditText) recharge.findViewById(R.id.bank_money_input)).setText("100");
        recharge.findViewById(R.id.bank_wallet_bt).performClick();
        idle();
        // The recharge is refused with a toast saying it was not paid and the balance is
        // unchanged.
        assertEquals("充值未支付，钱包余额未变", ShadowToast.getTextOfLatestToast());
    }

    private static void logIn() {
        // Logs in through the real screen so the app keeps the session the server issues; the main
        // screen it starts is taken and discarded.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        shadowOf(login).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** 点 view 选图，从相册给回一张照片 */
    private static void pickPhoto(Activity screen, int view) throws Exception {
        // The view id in the file name keeps the two ID photos in separate files.
        File photo = new File(AppApplication.getAppContext().getFilesDir(), "photo" + view + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64×40 bitmap compressed to JPEG at quality 90 gives the app a decodable image
            // file.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Granted up front so a camera permission check on the tap does not hold back the chooser
        // dialog.
        shadowOf((Application) AppApplication.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // Returns the file as the data URI of the gallery result.
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    private static void pickDate(Activity screen, int row, int year, int month, int day) {
        screen.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePickerDialog, so 2 means the third month.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void typeCode(BankPayPassportActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_checknum)).setText(code);
        // The same screen serves SMS signing and password entry; this click submits whatever was
        // typed.
        screen.findViewById(R.id.tv_get_checkno).performClick();
        idle();
    }

    @Test
    public void opensTheWalletWithTheOwnersCardSignsQuickPayBySmsCodeAndSetsThePayPassword() throws Exception {
        logIn();
        BankOverageActivity overage = Robolectric.buildActivity(BankOverageActivity.class).setup().get();
        idle();
        BankOpenInfoActivity info = open(shadowOf(overage).getNextStartedActivity(), BankOpenInfoActivity.class);
        ((EditText) info.findViewById(R.id.bank_phone_no)).setText("13800000001");
        info.findViewById(R.id.tv_get_var).performClick();
        idle();
        // The SMS request created the account record; its stored code is typed as the user would
        // read it.
        JSONObject account = server.data().getJSONArray("walletAccounts").getJSONObject(0);
        ((EditText) info.findViewById(R.id.bank_card_no)).setText("6222021001000000011");
        ((EditText) info.findViewById(R.id.bank_phone_var)).setText(account.getString("msgVerNum"));
        pickDate(info, R.id.rl_cert_begindate, 2020, 2, 5);
        pickDate(info, R.id.rl_cert_enddate, 2040, 2, 5);
        // Submits the card, code and validity range, which leads to the ID photo screen.
        info.findViewById(R.id.sumbit_info).performClick();

        // 身份证正反面
        BankCertPicActivity cert = open(shadowOf(info).getNextStartedActivity(), BankCertPicActivity.class);
        pickPhoto(cert, R.id.cert_bg);
        pickPhoto(cert, R.id.cert_ft);
        cert.findViewById(R.id.sumbit_info).performClick();
        idle();
        BankProtocolActivity protocol = open(shadowOf(cert).getNextStartedActivity(), BankProtocolActivity.class);
        // The card number and a 0.00 balance are saved on the account.
        assertEquals("6222021001000000011", account.getString("card"));
        assertEquals("0.00", account.getString("Balance"));

        // 快捷支付签约：验证码发到卡的预留手机，重发后旧的作废
        protocol.findViewById(R.id.agree_to_go).performClick();
        idle();
        BankPayPassportActivity sms = open(shadowOf(protocol).getNextStartedActivity(), BankPayPassportActivity.class);
        JSONObject contract = server.data().getJSONArray("quickPayContracts").getJSONObject(0);
        String first = contract.getString("verifyCode");
        // Resends the code; the contract record then holds the current code.
        sms.findViewById(R.id.tv_bank_ps_tips).performClick();
        idle();
        assertEquals("已成功发送短信", ShadowToast.getTextOfLatestToast());
        // If the resend left the code unchanged, 999999 minus it is typed, which can never equal
        // it (123456 gives 876543); otherwise the old code is typed, so this attempt always uses a
        // wrong code.
        typeCode(sms, first.equals(contract.getString("verifyCode")) ? String.valueOf(999999 - Integer.parseInt(first)) : first);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        // The current code completes signing and leads to the result screen.
        typeCode(sms, contract.getString("verifyCode"));
        assertEquals(BankOpenResultActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", contract.getString("signed"));

        // 设置支付密码：输两次，须一致
        BankPayPassportActivity pwd = Robolectric.buildActivity(BankPayPassportActivity.class).setup().get();
        typeCode(pwd, "135790");
        // The first entry opens a second screen for the repeat entry.
        BankPayPassportActivity again = open(shadowOf(pwd).getNextStartedActivity(), BankPayPassportActivity.class);
        typeCode(again, "135791");
        assertEquals("两次密码输入不一样，请重新输入", ShadowToast.getTextOfLatestToast());
        typeCode(again, "135790");
        assertEquals(BankOpenResultActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The matching password is stored and the balance is still 0.00.
        assertEquals("135790", account.getString("payPwd"));
        assertEquals("0.00", account.getString("Balance"));
    }

    @Test
    public void theCameraAppIsGivenAContentUriOfTheAppsFileProviderForTheFacePhoto() {
        logIn();
        BankFacePicActivity face = Robolectric.buildActivity(BankFacePicActivity.class).setup().get();
        shadowOf((Application) AppApplication.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        face.findViewById(R.id.start_take_pic).performClick();
        // Chooses the camera button in the source dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // 相机是另一个应用：Android 7 起交给它的只能是 content 地址，不能是 file 地址
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The authority has to belong to a content provider the app registers, or the camera app
        // could not write the photo.
        assertNotNull(face.getPackageManager().resolveContentProvider(output.getAuthority(), 0));
    }

    @Test
    public void aFacePhotoOfTheAccountHolderStartsTheOpeningSession() throws Exception {
        logIn();
        BankFacePicActivity face = Robolectric.buildActivity(BankFacePicActivity.class).setup().get();
        // Choosing a gallery photo on the face screen submits it and starts the opening form.
        pickPhoto(face, R.id.start_take_pic);
        BankOpenInfoActivity info = open(shadowOf(face).getNextStartedActivity(), BankOpenInfoActivity.class);
        // The form receives the sid of the account the server created for the face photo.
        assertEquals(server.data().getJSONArray("walletAccounts").getJSONObject(0).getString("sid"), info.getIntent().getStringExtra("sid"));
        assertEquals("张三", ((TextView) info.findViewById(R.id.card_name)).getText().toString());
    }
}
