/*
 * Opens SettingActionActivity under Robolectric and checks its preference screen: the debug-mode
 * gate on the fixed-action switch, the action order lists that appear in fixed mode, and the range
 * checks on the threshold fields. Values go through the default SharedPreferences, so a second
 * activity built in the same test reads what the first one stored. Assertions read summaries,
 * toasts and stored strings, and every summary ends with three spaces.
 */
package com.example.asus.detectionandalign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.dallavan.hcn.pub.stub.ShadowTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The liveness-detection settings: debug gate, fixed action order and the thresholds' bounds, kept across starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextToast.class)
public class SettingActionActivityTest {

    /**
     * Builds and resumes a new instance on each call; stored preferences carry over between calls.
     */
    private static SettingActionActivity open() {
        return Robolectric.buildActivity(SettingActionActivity.class).setup().get();
    }

    @Test
    public void changesTheFixedActionOrderAndKeepsIt() {
        SettingActionActivity activity = open();
        // The warning appears as soon as the screen opens while debug mode is off.
        assertEquals("请先打开debug模式，设置才能生效", ShadowToast.getTextOfLatestToast());
        CheckBoxPreference fixAction = (CheckBoxPreference) activity.findPreference("pref_fix_action");
        assertFalse(fixAction.isEnabled());
        // random mode: the order is not on the screen
        assertNull(activity.findPreference("pref_action_one_list"));

        ((CheckBoxPreference) activity.findPreference("pref_action_debug_mode")).setChecked(true);
        // Checking debug mode enables the fixed-action switch.
        assertTrue(fixAction.isEnabled());
        fixAction.setChecked(true);
        ((ListPreference) activity.findPreference("pref_fix_frame_counts_list")).setValue("4");
        ListPreference two = (ListPreference) activity.findPreference("pref_action_two_list");
        // The second action's default is shown as its label plus three spaces; choosing headR
        // changes it to the matching label.
        assertEquals("张嘴   ", two.getSummary());
        two.setValue("headR");
        assertEquals("右转   ", two.getSummary());

        // A new instance rebuilds the screen from stored values only.
        SettingActionActivity again = open();
        PreferenceGroup sequence = (PreferenceGroup) again.findPreference("pref_action_sequence_category");
        // The frame count of 4 chosen above yields four action entries in the sequence category.
        assertEquals(4, sequence.getPreferenceCount());
        assertEquals("右转   ", again.findPreference("pref_action_two_list").getSummary());
        assertEquals("当前为固定动作   ", again.findPreference("pref_fix_action").getSummary());
        // The fourth action list exists and is enabled because the count is 4.
        assertTrue(again.findPreference("pref_action_four_list").isEnabled());
    }

    @Test
    public void resetsAThresholdOutsideItsBounds() {
        SettingActionActivity activity = open();
        EditTextPreference eye = (EditTextPreference) activity.findPreference("pref_eye_param");
        eye.setText("0.3");
        assertEquals("当前0.3   ", eye.getSummary());

        // 0.8 is above the 0.5 cap, so the value becomes the default 0.2, not the previous 0.3.
        eye.setText("0.8");
        assertEquals("眨眼阈值不能大于0.5,已设置为默认值", ShadowToast.getTextOfLatestToast());
        assertEquals("当前0.2   ", eye.getSummary());

        ((EditTextPreference) activity.findPreference("pref_headUp_param")).setText("0.05");
        // The lower bound is checked too: 0.05 is under 0.1.
        assertEquals("抬头阈值不能小于0.1,已设置为默认值", ShadowToast.getTextOfLatestToast());
        // The default 0.17 is stored, not only shown in the summary.
        assertEquals("0.17", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pref_headUp_param", null));
    }

    @Test
    public void keepsAThresholdWhenItsFieldIsLeftEmpty() {
        SettingActionActivity activity = open();
        EditTextPreference eye = (EditTextPreference) activity.findPreference("pref_eye_param");
        eye.setText("0.3");

        // the user opens the blink threshold, clears it and presses OK
        ReflectionHelpers.callInstanceMethod(eye, "onClick");
        // onClick is protected, so the reflective call above stands in for a tap; the dialog it
        // opened is then fetched.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        eye.getEditText().setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the OK click posted before the dialog state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("当前0.3   ", eye.getSummary());
        // An empty entry leaves both the summary and the stored value at the last accepted 0.3.
        assertEquals("0.3", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pref_eye_param", null));
    }
}
