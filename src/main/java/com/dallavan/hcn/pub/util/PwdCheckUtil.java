/*
 * Checks password rules with regular expressions; both checks throw on a null password.
 */
package com.dallavan.hcn.pub.util;

/**
 * 密码规则
 */
public class PwdCheckUtil {

    /**
     * 是否包含大写字母、小写字母、数字中的至少两种
     */
    public static boolean isEglishCharacterAndNumber(String pwd) {
        int kinds = 0;
        if (pwd.matches(".*[a-z].*")) kinds++;
        if (pwd.matches(".*[A-Z].*")) kinds++;
        if (pwd.matches(".*[0-9].*")) kinds++;
        // Example: "abc123" has lowercase and digits, so 2 kinds gives true; "abcdef" has 1 kind
        // and gives false.
        return kinds >= 2;
    }

    /**
     * 是否含有中文字符
     */
    public static boolean isContainChineseCharacters(String pwd) {
        // Tests the range U+4E00 to U+9FA5, the common CJK ideographs.
        return pwd.matches(".*[\\u4e00-\\u9fa5].*");
    }
}
