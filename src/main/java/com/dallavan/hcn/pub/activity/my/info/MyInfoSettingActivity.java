/*
 * Edits one free-text personal field and closes. The field's kind comes from the "index" extra;
 * the old value is pre-filled, validated on save, then broadcast on the shared info-setting
 * action. onCreate reads index before findView, because findView picks the title, hint and
 * keyboard from it. Validation runs only for a non-empty entry: identity numbers when both
 * nationality and card type are "01", and phone numbers for index 5.
 */
package com.dallavan.hcn.pub.activity.my.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar.Action;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 个人信息：填写一项文字（"index" 1 姓名，2 证件号码，5 手机号码；"value" 为原值）。
 * 证件号码另带 "nationality"、"cardtype"（代码）、"type"（证件类型文字）与 "certificateno"。
 * 保存后以设置广播返回 index 与 value。
 */
public class MyInfoSettingActivity extends BaseActivity {
    int index;
    EditText et_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_setting);
        // Any index other than 2 or 5 is treated as the name field. That includes the default 1
        // used when the extra is missing.
        index = getIntent().getIntExtra("index", 1);
        findView();
        String value = getIntent().getStringExtra("value");
        if (StringUtil.isEmpty(value)) {
            // Falls back to the certificate number, so the ID field is pre-filled when no "value"
            // extra is given.
            value = getIntent().getStringExtra("certificateno");
        }
        if (!StringUtil.isEmpty(value)) {
            et_value.setText(value);
            // Puts the cursor after the existing text.
            et_value.setSelection(value.length());
        }
    }

    @Override
    public void findView() {
        String title;
        if (index == 2) {
            String type = getIntent().getStringExtra("type");
            // A given certificate type name becomes the title and, through the hint, "请填写"
            // followed by that name.
            title = StringUtil.isEmpty(type) ? "证件号码" : type;
        } else if (index == 5) {
            title = "手机号码";
        } else {
            title = "姓名";
        }
        setTitle(title, true);
        actionBar.setRefreshTextView("保存", new Action() {
            @Override
            public void performAction(View view) {
                save();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        et_value = (EditText) findViewById(R.id.et_value);
        et_value.setHint("请填写" + title);
        if (index == 5) {
            et_value.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    void save() {
        String value = et_value.getText().toString().trim();
        if (!StringUtil.isEmpty(value)) {
            // 大陆居民身份证按号码规则校验；手机号按手机号规则校验
            if (index == 2 && "01".equals(getIntent().getStringExtra("nationality"))
                    && "01".equals(getIntent().getStringExtra("cardtype"))) {
                // The number is upper-cased before checking, so lower-case letters are accepted. A
                // non-empty return is the message to show, and the save stops there.
                String error = IDCard.IDCardValidate(value.toUpperCase());
                if (!StringUtil.isEmpty(error)) {
                    Toast.makeText(baseContext, error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The upper-cased form is what gets broadcast.
                value = value.toUpperCase();
            } else if (index == 5 && !StringUtil.isMobilPhoneNumber(value)) {
                Toast.makeText(baseContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // An empty entry skips validation and is sent as an empty string.
        Intent intent = new Intent("com.dallavan.hcn.pub.info.setting.action");
        intent.putExtra("index", index);
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(MyInfoSettingActivity.this).sendBroadcast(intent);
        back();
    }
}
