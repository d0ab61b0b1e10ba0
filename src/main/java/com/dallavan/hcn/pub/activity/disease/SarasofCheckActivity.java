/*
 * Looks up a person's nucleic acid test results through a chain of three steps: the submit button
 * checks the name and ID number locally, IDCardVerifyTask asks the backend "valid" service to
 * verify them, and on success GetTokenTask fetches a token from the nucleic server and opens
 * WebActivity on a page URL built from that token. Each task starts the next from its
 * onPostExecute, so the steps always run in this order. Both tasks re-read the two EditText fields
 * when they run rather than keeping values from the click, and each shows the loading dialog
 * before its work and closes it afterwards.
 */
package com.dallavan.hcn.pub.activity.disease;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SarasofCheckActivity
 * 核酸检测结果查询
 */
public class SarasofCheckActivity extends BaseActivity {
    /**
     * The name and ID fields are read again by both tasks and by the URL builder, so edits made
     * after submit reach the later requests.
     */
    private EditText cardName;
    private EditText certNo;
    private GetTokenTask getTokenTask;
    private IDCardVerifyTask idCardVerifyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because findView looks up its views by id.
        setContentView(R.layout.activity_of_saras);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("核酸检测结果查询");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }
        });
        cardName = (EditText) findViewById(R.id.card_name);
        certNo = (EditText) findViewById(R.id.bank_cert_no);
        // The checks run in order (name, then ID present, then ID format), and each failing check
        // focuses its field, shows a toast and stops, so verification starts only when all three
        // pass.
        findViewById(R.id.sumbit_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = cardName.getText().toString().trim();
                if (StringUtil.isEmpty(name)) {
                    cardName.requestFocus();
                    Toast.makeText(baseContext, "姓名不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                String certNum = certNo.getText().toString().trim();
                if (StringUtil.isEmpty(certNum)) {
                    certNo.requestFocus();
                    Toast.makeText(baseContext, "身份证不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // IDCardValidate returns an error text, and an empty result means the number is
                // valid; any non-empty text is shown to the user as is.
                String errorMsg = IDCard.IDCardValidate(certNo.getText().toString().trim());
                if (!StringUtil.isEmpty(errorMsg)) {
                    certNo.requestFocus();
                    Toast.makeText(baseContext, errorMsg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new task is created on every click, because an AsyncTask instance can be
                // executed only once.
                idCardVerifyTask = new IDCardVerifyTask();
                idCardVerifyTask.execute();

            }
        });
    }

    private class IDCardVerifyTask extends AsyncTask<Void, Void, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... params) {
            // The request body is a one-element list holding the parameter map, and the bank card
            // and phone entries are sent as empty strings.
            ArrayList<Object> list = new ArrayList();
            Map<String, Object> map = new HashMap();
            map.put("idCardNo", certNo.getText().toString().trim());
            map.put("name",cardName.getText().toString().trim());
            map.put("bankCardNo", "");
            map.put("phoneNo", "");
            list.add(map);
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.familyMemberApplyService", "valid", list);
        }

        @Override
        protected void onPostExecute(ResultModel<String> resultMode) {
            super.onPostExecute(resultMode);
            closeLoadingDialog();
            // Failure is checked in three layers: a null result, a statue other than 1, and then
            // the status inside the returned JSON data.
            if (resultMode == null) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (resultMode.statue != 1) {
                Toast.makeText(baseContext, "请求身份证实名认证权限申请失败", Toast.LENGTH_SHORT).show();
                return;
            }


            try {
                JSONObject object = new JSONObject(resultMode.data);
                String status = object.getString("status");
                // For example, data {"status":"0","message":"..."} shows that message and stops,
                // while {"status":"1"} falls through to the success toast; a missing key or
                // unparsable data throws JSONException and shows the generic failure toast.
                if (!"1".equals(status)) {
                    String message = object.getString("message");
                    Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(baseContext, "认证成功", Toast.LENGTH_SHORT).show();
            // 验证通过

            getTokenTask = new GetTokenTask();
            // The token is requested only after verification has succeeded.
            getTokenTask.execute();
        }
    }

    /**
     * 获取核酸检测结果查询传递的token
     */
    class GetTokenTask extends AsyncTask<Void, Object, String> {
        @Override
        protected String doInBackground(Void... params) {
            String getTokenUrl = null;
            String https = Constants.NUCLEIC_SERVER + "/api/epidemic/nucleic/token/v2?";
            String channel = "YOUR_CHANNEL";
            String password = "YOUR_PASSWORD";
            String patientId = AppApplication.loginUserVo.userId + certNo.getText().toString().trim();
            String userId = AppApplication.loginUserVo.userId;
            String identityNo = certNo.getText().toString().trim();
            getTokenUrl = https + "channel=" + channel + "&password=" + password + "&patientId=" + patientId + "&userId=" + userId
                    + "&identityNo=" + identityNo;
            // 只记录地址，不记录密码和证件号
            LogUtil.i("url:"+https);
            // The raw JSON text of the response goes to onPostExecute, which does all the parsing.
            HttpApi.Response response = HttpApi.getToken(getTokenUrl);
            return response.responseJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            closeLoadingDialog();
            // Any exception here, including a null response or a missing field, is printed and
            // swallowed, so the user sees nothing beyond the closed loading dialog.
            try {
                JSONObject object = new JSONObject(s);
                int code = HttpApi.getCode(object);
                // Only code 1 with a non-null data object opens the page; code 1 without data, and
                // any code other than 0 or 10, does nothing visible.
                if (code == 1) {
                    if (!object.isNull("data")) {
                        JSONObject data = object.getJSONObject("data");
                        String nuclToken = data.getString("nuclToken");
                        Intent intent = new Intent(baseContext, WebActivity.class);
                        // The query is appended after the "#/" fragment, giving for example
                        // ".../index.html#/?name=A&sfzh=...&userId=...&nuclToken=...&patientId=...&t=...",
                        // so the parameters travel in the hash part for the web page to read.
                        String url = Constants.NUCLEIC_SERVER + "/web/nucleic/index.html#/";
                        String name = "?name=" + cardName.getText().toString().trim() ;
                        String sfzh = "&sfzh=" + certNo.getText().toString().trim();
                        String userId = "&userId=" + AppApplication.loginUserVo.userId;
                        String token = "&nuclToken=" + nuclToken;
                        String patientId = "&patientId=" + AppApplication.loginUserVo.userId+ certNo.getText().toString().trim();
                        String t = "&t=" + SystemClock.currentThreadTimeMillis();

                        url = url + name + sfzh + userId + token + patientId + t;
                        intent.putExtra("url", url);
                        intent.putExtra("title", "核酸检测结果查询");//传递一个title值到web Activity,更改标题
                        intent.putExtra("old_man", "SarasofCheckActivity");
                        startActivity(intent);
                    }
                }else if (code == 0) {// 用户查询今日次数已达上限
                    showDialog("提示", "该用户查询今日次数已达上限", "确定", "", null, null);
                }else if (code == 10){//查询人数已达上限
                    showDialog("提示", "查询人数已达上限", "确定", "", null, null);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
