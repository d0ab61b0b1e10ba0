/*
 * Callback pair: success carries no data, while fail carries a string.
 */
package com.brarivik.base_module.http;

public interface LoginServerListener {

    void success();
    void fail(String failData);

}
