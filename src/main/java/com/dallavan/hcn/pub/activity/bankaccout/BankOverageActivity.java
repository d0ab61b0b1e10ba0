/*
 * Queries the logged-in user's account through hcn.payTradeSynService/qryAccount as soon as the
 * screen is created, showing a loading dialog meanwhile. If the reply has retCode "00000000", it
 * reads sid and opens BankOpenInfoActivity with it; any other retCode shows retMsg. Two buttons
 * open BanktooWalletActivity, with TransferFlag 0 for wallet_to_bank and 1 for bank_to_wallet.
 */
package com.dallavan.hcn.pub.activity.bankaccout;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankOverageActivity extends BaseActivity {

    private GetBankOverageTask getBankOverageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_overage);
        findView();
    }

    @Override
    public void findView() {
        $(R.id.wallet_to_bank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, BanktooWalletActivity.class);
                // TransferFlag tells BanktooWalletActivity which direction was chosen: 0 here, 1
                // for the other button.
                intent.putExtra("TransferFlag", 0);
                startActivity(intent);
            }
        });
        $(R.id.bank_to_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, BanktooWalletActivity.class);
                intent.putExtra("TransferFlag", 1);
                startActivity(intent);
            }
        });
        // The query runs on every creation of this activity, including when BankOpenResultActivity
        // starts it again.
        getBankOverageTask = new GetBankOverageTask();
        getBankOverageTask.execute();
    }

    private class GetBankOverageTask extends AsyncTask<Void, Void, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... voids) {
            ArrayList<Object> arrayList = new ArrayList<>();
            HashMap<String, Object> hashMap = new HashMap<>();
            // The request is keyed by the logged-in user's id, with Acc sent as an empty string.
            hashMap.put("CustNo", AppApplication.loginUserVo.userId);
            hashMap.put("Acc", "");
            arrayList.add(hashMap);
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.payTradeSynService", "qryAccount", arrayList);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // A null result, a statue other than 1, and null data each show the same "加载失败" toast
            // and stop.
            if (result == null) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.statue != 1) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.data == null) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            String message = null;
            try {
                JSONObject jsonObject = new JSONObject(result.data);
                // Any retCode other than "00000000" shows the server's retMsg; a missing retCode
                // or retMsg throws into the catch below.
                if (!"00000000".equals(jsonObject.getString("retCode"))) {
                    message = jsonObject.getString("retMsg");
                    Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the success path opens the info screen, passing sid as the extra
                // BankOpenInfoActivity reads in onCreate.
                String sid = jsonObject.getString("sid");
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
