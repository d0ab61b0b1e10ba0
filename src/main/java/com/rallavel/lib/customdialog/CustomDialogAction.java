/*
 * Which dialog button was clicked, passed to the button callback.
 */
package com.rallavel.lib.customdialog;

/**
 * 对话框按钮
 */
public enum CustomDialogAction {
    POSITIVE,
    NEGATIVE
}
