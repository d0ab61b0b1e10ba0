/*
 * Maps the default locale's language code to the numeric language id used by this app.
 */
package com.solmeza.multi.presenter;

import java.util.Locale;

public class SendCmdPresenter extends BasePresenter {

    public static int getLanguage() {
        int languagge = 2;
        String language = Locale.getDefault().getLanguage();
        // Only "zh" is compared case-sensitively; every other code ignores case.
        if (language.equals("zh")) {
            return 1;
        } else if (language.equalsIgnoreCase("en")) {
            return 2;
        } else if (language.equalsIgnoreCase("fr")) {
            return 3;
        } else if (language.equalsIgnoreCase("de")) {
            return 4;
        } else if (language.equalsIgnoreCase("it")) {
            return 5;
        } else if (language.equalsIgnoreCase("es")) {
            return 6;
        } else if (language.equalsIgnoreCase("ja")) {
            return 7;
        }
        // Any unlisted language, such as "ko", falls back to 2, the same id as English.
        return languagge;
    }
}
