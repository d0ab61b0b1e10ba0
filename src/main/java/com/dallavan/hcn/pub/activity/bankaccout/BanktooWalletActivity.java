/*
 * Moves money between the user's bank account and wallet. The TransferFlag intent extra picks both
 * the action-bar title and the direction that is sent to the server. Each tap on the button runs a
 * background task that posts the entered amount with the logged-in user's id and name. When the
 * server returns its success code, the task opens BankOpenInfoActivity with the returned sid.
 * transferFlag is read in onCreate before findView runs, so the title and every later request
 * depend on that order.
 */
package com.dallavan.hcn.pub.activity.bankaccout;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *提现充值
 */
public class BanktooWalletActivity extends BaseActivity {

    /**
     * Read once from the launching intent. When the extra is absent it defaults to -1, which takes
     * the non-zero branch for both the title and the request.
     */
    private int transferFlag;

    private EditText bank_money_input;

    private BanktoWalletTask banktoWalletTask;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_towallet);
        transferFlag = getIntent().getIntExtra("TransferFlag",-1); //0提现，其他充值
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(transferFlag == 0?"提现":"充值");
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

        bank_money_input = (EditText)findViewById(R.id.bank_money_input);
        $(R.id.bank_wallet_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is built on every tap because an AsyncTask instance can be executed
                // only once. The field keeps only the most recent one.
                banktoWalletTask = new BanktoWalletTask();
                banktoWalletTask.execute();
            }
        });
    }

    /**
     * 银行卡与钱包间转账
     * */
    private class BanktoWalletTask extends AsyncTask<Void,Void,ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... voids) {
            ArrayList<Object> params = new ArrayList<Object>();
            HashMap<String,Object> map = new HashMap<String,Object>();
            // Acc and BuyIP are always sent empty. Amt is the trimmed input text sent as a string,
            // and TransferFlag is turned into a string too, so 0 becomes "0".
            map.put("CustNo", AppApplication.loginUserVo.userId);
            map.put("Acc", "");
            map.put("Amt", bank_money_input.getText().toString().trim());
            map.put("TransferFlag", transferFlag+"");
            map.put("BuyIP", "");
            map.put("CnName", AppApplication.userInfoVo.personName);
            params.add(map);
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.payTradeSynService", "accTransferCmLow", params);
        }

        @Override
        protected void onPostExecute(ResultModel<String> stringResultModel) {
            super.onPostExecute(stringResultModel);
            closeLoadingDialog();
            // A null result, a statue other than 1 and null data all end in the same failure
            // toast. The JSON parse below therefore runs only on a status-1 reply that carries
            // data.
            if (stringResultModel == null) {
                Toast.makeText(baseContext,"加载失败",Toast.LENGTH_SHORT).show();
                return;
            }

            if (stringResultModel.statue != 1) {
                Toast.makeText(baseContext,"加载失败",Toast.LENGTH_SHORT).show();
                return;
            }

            if (stringResultModel.data == null) {
                Toast.makeText(baseContext,"加载失败",Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // data is itself a JSON string. getString throws JSONException when retCode,
                // retMsg or sid is missing, and that lands in the catch, which shows the generic
                // failure toast.
                JSONObject object = new JSONObject(stringResultModel.data);
                // Only the exact string "00000000" takes the success branch. Any other retCode
                // shows the server's retMsg and leaves the user on this screen.
                if (!"00000000".equals(object.getString("retCode"))) {
                    String retMsg = object.getString("retMsg");
                    Toast.makeText(baseContext, retMsg, Toast.LENGTH_SHORT).show();
                } else {

                    String sid = object.getString("sid");
                    Intent intent = new Intent(baseContext, BankOpenInfoActivity.class);
                    intent.putExtra("sid", sid);
                    startActivity(intent);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(baseContext,"加载失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
