/*
 * Callback contract for a dialog button click, receiving the dialog and the triggered action.
 */
package com.rallavel.lib.customdialog;

import android.support.annotation.NonNull;

public interface CustomButtonCallback {
    void onClick(@NonNull CustomDialog dialog, @NonNull CustomDialogAction which);
}
