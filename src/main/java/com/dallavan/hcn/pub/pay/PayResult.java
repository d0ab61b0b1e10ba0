/*
 * Parses an Alipay result string into resultStatus and result. It splits the string on semicolons
 * and cuts each value out of its braces.
 */
package com.dallavan.hcn.pub.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，形如 resultStatus={9000};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Empty or null input leaves both fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            // resultStatus must be tested first, because it also starts with "result" and would
            // otherwise be taken as result.
            if (item.startsWith("resultStatus")) {
                resultStatus = value(item, "resultStatus");
            } else if (item.startsWith("result")) {
                result = value(item, "result");
            }
        }
    }

    private String value(String content, String key) {
        String prefix = key + "={";
        // Takes the text between "key={" and the last "}". For "resultStatus={9000}" the prefix is
        // 14 characters long, so the method yields "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
