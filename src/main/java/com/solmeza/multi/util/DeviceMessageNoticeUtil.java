/*
 * Cuts notification title, phone number and content to fixed lengths, and turns null into an empty
 * string.
 */
package com.solmeza.multi.util;

/**
 * 消息提醒的文字按手环能显示的长度截断
 */
public class DeviceMessageNoticeUtil {
    private static final int MAX_TITLE_LENGTH = 32;
    private static final int MAX_PHONE_NUMBER_LENGTH = 32;
    private static final int MAX_CONTENT_LENGTH = 250;

    public static String getTitle(String title) {
        return cut(title, MAX_TITLE_LENGTH);
    }

    public static String getPhoneNumber(String phoneNumber) {
        return cut(phoneNumber, MAX_PHONE_NUMBER_LENGTH);
    }

    public static String getContent(String content) {
        return cut(content, MAX_CONTENT_LENGTH);
    }

    /**
     * Length counts Java chars, not bytes; for example, a 40-char title keeps its first 32 chars,
     * and text at or under the limit is returned unchanged.
     */
    private static String cut(String text, int max) {
        if (text == null) {
            return "";
        }
        return text.length() > max ? text.substring(0, max) : text;
    }
}
