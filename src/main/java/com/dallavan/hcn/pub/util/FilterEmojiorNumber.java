/*
 * Filters a name field down to letters, middle dots and whitespace, after stripping emoji the same
 * way as the parent, and shows a toast when anything was removed.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

/**
 * 姓名输入框：去掉表情、数字和特殊字符并提示
 */
public class FilterEmojiorNumber extends FilterEmoji {
    private final EditText editText;
    private final Context context;
    /**
     * This class keeps its own fields and re-entry flag, and its afterTextChanged replaces the
     * parent's.
     */
    private boolean filtering;

    public FilterEmojiorNumber(EditText editText, Context context) {
        super(editText, context);
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (filtering) {
            return;
        }
        String text = s.toString();
        // 只留下文字（汉字、字母）与姓名中的间隔号
        String filtered = removeEmoji(text).replaceAll("[^\\p{L}·•\\s]", "");
        if (!filtered.equals(text)) {
            filtering = true;
            editText.setText(filtered);
            editText.setSelection(filtered.length());
            filtering = false;
            ToastSingle.showToast(context, "姓名不能包含数字、表情或特殊字符");
        }
    }
}
