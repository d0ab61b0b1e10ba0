/*
 * Strips emoji from an EditText as the user types and shows a toast when anything was removed.
 * afterTextChanged compares the text with the result of removeEmoji and writes the filtered text
 * back. removeEmoji is static so the subclass for name fields can reuse it.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框过滤表情：输入表情时去掉并提示
 */
public class FilterEmoji implements TextWatcher {
    private final EditText editText;
    private final Context context;
    /**
     * Set while this watcher writes text back, so the change it causes itself is ignored.
     */
    private boolean filtering;

    public FilterEmoji(EditText editText, Context context) {
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (filtering) {
            return;
        }
        String text = s.toString();
        String filtered = removeEmoji(text);
        if (!filtered.equals(text)) {
            // setText fires afterTextChanged again; the flag stops that nested call from filtering
            // a second time.
            filtering = true;
            editText.setText(filtered);
            // The cursor goes to the end, because setText would otherwise leave it at the start.
            editText.setSelection(filtered.length());
            filtering = false;
            ToastSingle.showToast(context, "不支持输入表情");
        }
    }

    /**
     * 去掉表情（补充平面字符与常见符号区的字符）
     */
    static String removeEmoji(String text) {
        // Walks the string by code point, not by char, so a surrogate pair is kept or dropped as a
        // whole. Example: "a😀b" gives the code point for 😀 a char count of 2, so it is dropped and
        // "ab" is returned.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // Drops every supplementary-plane character, the range 0x2600 to 0x27BF, and the
            // single code points 0xFE0F and 0x200D.
            boolean emoji = Character.charCount(codePoint) > 1
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF) || codePoint == 0xFE0F || codePoint == 0x200D;
            if (!emoji) {
                out.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return out.toString();
    }
}
