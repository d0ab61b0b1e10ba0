package com.dallavan.hcn.pub.stub;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host stand-in (test scope) for Android's text toast as an app that targets SDK 29 or lower gets it:
 * Toast.makeText's toast holds its text view (getView() is not null), where Robolectric's ShadowToast gives
 * none. Tests of code that styles a text toast's view take it with {@code @Config(shadows = ShadowTextToast.class)}.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // Unlike Android's layout-wrapped toast view, a bare TextView.
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
