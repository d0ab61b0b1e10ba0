/*
 * Runs a settings screen for a detection flow that asks the user to perform head and face actions,
 * built from an XML preference layout and backed by the default shared preferences. onCreate looks
 * up every preference by key, fills each summary from its stored value, chooses between the
 * random-count layout and the fixed-sequence layout, and enables or disables the controls from the
 * debug switch. After that, an edit passes first through onPreferenceChange, which only screens
 * threshold text, and then, once saved, through onSharedPreferenceChanged, which refreshes
 * summaries, range-checks thresholds and rebuilds the layout. updateSequenceItems and
 * setControlsEnabled serve both paths, so the screen built at start matches the one rebuilt after
 * an edit.
 */
package com.example.asus.detectionandalign;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * Acts as its own listener in three roles: the shared-preference listener reacts to saved values,
 * the per-preference change listener can veto an edit before it is saved, and the click listener
 * simply reports clicks as handled.
 */
public class SettingActionActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener
        , Preference.OnPreferenceClickListener{
    public final static String TAG = "SettingActionActivity";
    /**
     * Root screen from which sequenceCategory is detached in random mode and to which it is
     * re-attached in fixed mode.
     */
    private PreferenceScreen detectionScreen;
    private CheckBoxPreference debugModePreference;//debug模式
    private CheckBoxPreference prepositionPreference;//是否前置摄像头
    private CheckBoxPreference livenessCheckPreference;
    private CheckBoxPreference cacheFailedLivenessPreference;
    private CheckBoxPreference kjnovaClipperPreference;
    private CheckBoxPreference verifyAnimationClipperPreference;
    private CheckBoxPreference logPreference;
    private CheckBoxPreference fixActionPreference;
    /**
     * Count picker for random mode; sequenceInstallCategory holds it only while the fixed-action
     * switch is off.
     */
    private ListPreference countsListPreference;
    /**
     * Count picker for fixed mode, stored as a string; its value decides how many action pickers
     * updateSequenceItems shows.
     */
    private ListPreference fixFrameCountsPreference;
    private ListPreference detectionOvertimePreference;//检测超时
    /**
     * Holds exactly one of the two count pickers at a time, swapped whenever the fixed-action
     * switch is read.
     */
    private PreferenceCategory sequenceInstallCategory;
    /**
     * Holds the log switch only while debug mode is on, because setControlsEnabled removes it
     * rather than disabling it.
     */
    private PreferenceCategory debugCategory;
    /**
     * Holds the action pickers of the fixed sequence and is itself shown only in fixed mode.
     */
    private PreferenceCategory sequenceCategory;
    /**
     * These nine references must be kept in fields: once a picker is removed from its category,
     * findPreference can no longer reach it, so it can only be re-added through these fields.
     */
    private ListPreference actionOnePreference;
    private ListPreference actionTwoPreference;
    private ListPreference actionThreePreference;
    private ListPreference actionFourPreference;
    private ListPreference actionFivePreference;
    private ListPreference actionSixPreference;
    private ListPreference actionSevenPreference;
    private ListPreference actionEightPreference;
    private ListPreference actionNinePreference;
    /**
     * Threshold editors store their value as text, and onSharedPreferenceChanged parses it with
     * Float.valueOf to range-check it.
     */
    private EditTextPreference livenessParamPreference;
    private EditTextPreference enfiladeParamPreference;
    private EditTextPreference eyeParamPreference;
    private EditTextPreference mouthParamPreference;
    private EditTextPreference headUpParamPreference;
    private EditTextPreference headLeftParamPreference;
    private EditTextPreference headRightParamPreference;
    /**
     * The default preferences file of this app; the listener reads values through this field
     * rather than its own parameter, which points at the same file because the listener is
     * registered only there.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Snapshots read once in onCreate; frameCountsValue is also refreshed whenever the fixed-frame
     * count changes.
     */
    private boolean debugModeOn;
    private boolean fixActionEnabled;
    private String frameCountsValue;

    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because every lookup below relies on the
        // preferences inflated here.
        addPreferencesFromResource(R.xml.preferences_action);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered on the default file so that every saved change, including the values this
        // class writes back itself, reaches onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Each cast below assumes the XML declares the key with the matching preference type; a
        // wrong type throws ClassCastException here, and a missing key leaves the field null.
        detectionScreen = (PreferenceScreen) findPreference("pref_action_dection");
        debugModePreference = (CheckBoxPreference) findPreference("pref_action_debug_mode");
        prepositionPreference = (CheckBoxPreference) findPreference("pre_action_is_preposition");
        livenessCheckPreference = (CheckBoxPreference) findPreference("pref_action_liveness_check");
        cacheFailedLivenessPreference = (CheckBoxPreference) findPreference("pre_action_is_cache_failed_liveness");
        kjnovaClipperPreference = (CheckBoxPreference) findPreference("pre_action_kjnova_clipper");
        verifyAnimationClipperPreference = (CheckBoxPreference) findPreference("pre_verify_animation_clipper");
        logPreference = (CheckBoxPreference) findPreference("pref_action_log");
        countsListPreference = (ListPreference) findPreference("pref_action_counts_list");
        detectionOvertimePreference = (ListPreference) findPreference("pref_action_detection_overtime_list");
        fixActionPreference = (CheckBoxPreference) findPreference("pref_fix_action");
        fixFrameCountsPreference = (ListPreference) findPreference("pref_fix_frame_counts_list");
        sequenceInstallCategory = (PreferenceCategory) findPreference("pref_action_sequence_install");
        debugCategory = (PreferenceCategory) findPreference("pref_action_debug_category");
        sequenceCategory = (PreferenceCategory) findPreference("pref_action_sequence_category");
        actionOnePreference = (ListPreference) findPreference("pref_action_one_list");
        actionTwoPreference = (ListPreference) findPreference("pref_action_two_list");
        actionThreePreference = (ListPreference) findPreference("pref_action_three_list");
        actionFourPreference = (ListPreference) findPreference("pref_action_four_list");
        actionFivePreference = (ListPreference) findPreference("pref_action_five_list");
        actionSixPreference = (ListPreference) findPreference("pref_action_six_list");
        actionSevenPreference = (ListPreference) findPreference("pref_action_seven_list");
        actionEightPreference = (ListPreference) findPreference("pref_action_eight_list");
        actionNinePreference = (ListPreference) findPreference("pref_action_nine_list");
        livenessParamPreference = (EditTextPreference) findPreference("pref_action_liveness_param");
        enfiladeParamPreference = (EditTextPreference) findPreference("pref_action_enfilade_param");
        eyeParamPreference = (EditTextPreference) findPreference("pref_eye_param");
        mouthParamPreference = (EditTextPreference) findPreference("pref_mouth_param");
        headUpParamPreference = (EditTextPreference) findPreference("pref_headUp_param");
        headLeftParamPreference = (EditTextPreference) findPreference("pref_headL_param");
        headRightParamPreference = (EditTextPreference) findPreference("pref_headR_param");
        // The per-preference listener below rejects threshold text that is not a number. Every
        // other edit is persisted and then handled in onSharedPreferenceChanged.
        debugModePreference.setOnPreferenceChangeListener(this);
        prepositionPreference.setOnPreferenceChangeListener(this);
        livenessCheckPreference.setOnPreferenceChangeListener(this);
        logPreference.setOnPreferenceChangeListener(this);
        countsListPreference.setOnPreferenceChangeListener(this);
        detectionOvertimePreference.setOnPreferenceChangeListener(this);
        fixActionPreference.setOnPreferenceChangeListener(this);
        fixFrameCountsPreference.setOnPreferenceChangeListener(this);
        actionOnePreference.setOnPreferenceChangeListener(this);
        actionTwoPreference.setOnPreferenceChangeListener(this);
        actionThreePreference.setOnPreferenceChangeListener(this);
        actionFourPreference.setOnPreferenceChangeListener(this);
        actionFivePreference.setOnPreferenceChangeListener(this);
        actionSixPreference.setOnPreferenceChangeListener(this);
        actionSevenPreference.setOnPreferenceChangeListener(this);
        actionEightPreference.setOnPreferenceChangeListener(this);
        actionNinePreference.setOnPreferenceChangeListener(this);
        livenessParamPreference.setOnPreferenceChangeListener(this);
        enfiladeParamPreference.setOnPreferenceChangeListener(this);
        eyeParamPreference.setOnPreferenceChangeListener(this);
        mouthParamPreference.setOnPreferenceChangeListener(this);
        headUpParamPreference.setOnPreferenceChangeListener(this);
        headLeftParamPreference.setOnPreferenceChangeListener(this);
        headRightParamPreference.setOnPreferenceChangeListener(this);
        // Fixed text naming the save folder on the SD card root; unlike the other summaries, it is
        // not read from a stored value.
        cacheFailedLivenessPreference.setSummary("保存路径：sd卡根目录/FailedLiveness    ");
        // Summaries read "current N" plus a unit (a count here, seconds for the timeout below); a
        // key never saved shows the literal fallback "default".
        countsListPreference.setSummary("当前"+sharedPreferences
                .getString("pref_action_counts_list","default")+"个   ");
        detectionOvertimePreference.setSummary("当前"+sharedPreferences
                .getString("pref_action_detection_overtime_list","default")+"秒   ");
        // With nothing stored, the camera reads as front-facing, so the front-camera summary is
        // the first-run text.
        if(sharedPreferences.getBoolean("pre_action_is_preposition",true)){
            prepositionPreference.setSummary("当前前置摄像头   ");
        }else{
            prepositionPreference.setSummary("当前后置摄像头   ");
        }
        fixFrameCountsPreference.setSummary("当前"+sharedPreferences.
                getString("pref_fix_frame_counts_list","default")+"个   ");
        // Values of the nine action pickers, each later turned into an entry index so that its
        // summary can show the readable label instead of the stored value.
        String one = sharedPreferences.getString("pref_action_one_list","default");
        String two = sharedPreferences.getString("pref_action_two_list","default");
        String three = sharedPreferences.getString("pref_action_three_list","default");
        String four = sharedPreferences.getString("pref_action_four_list","default");
        String five = sharedPreferences.getString("pref_action_five_list","default");
        String six = sharedPreferences.getString("pref_action_six_list","default");
        String seven = sharedPreferences.getString("pref_action_seven_list","default");
        String eight = sharedPreferences.getString("pref_action_eight_list","default");
        String nine = sharedPreferences.getString("pref_action_nine_list","default");
        // Labels for all nine pickers come from the first picker's entries, so all nine lists must
        // share one entry order.
        CharSequence[] name = actionOnePreference.getEntries();
        // findIndexOfValue gives the position of the stored value among the entry values, or -1 if
        // it is not there; a -1 would make the array access below throw, so each stored action
        // must be one of the list's values.
        int action_one = actionOnePreference.findIndexOfValue(one);
        int action_two = actionTwoPreference.findIndexOfValue(two);
        int action_three = actionThreePreference.findIndexOfValue(three);
        int action_four = actionFourPreference.findIndexOfValue(four);
        int action_five = actionFivePreference.findIndexOfValue(five);
        int action_six = actionSixPreference.findIndexOfValue(six);
        int action_seven = actionSevenPreference.findIndexOfValue(seven);
        int action_eight = actionEightPreference.findIndexOfValue(eight);
        int action_nine = actionThreePreference.findIndexOfValue(nine);
        actionOnePreference.setSummary(name[action_one]+"   ");
        actionTwoPreference.setSummary(name[action_two]+"   ");
        actionThreePreference.setSummary(name[action_three]+"   ");
        actionFourPreference.setSummary(name[action_four]+"   ");
        actionFivePreference.setSummary(name[action_five]+"   ");
        actionSixPreference.setSummary(name[action_six]+"   ");
        actionSevenPreference.setSummary(name[action_seven]+"   ");
        actionEightPreference.setSummary(name[action_eight]+"   ");
        actionNinePreference.setSummary(name[action_nine]+"   ");
        // Threshold summaries echo the raw stored text; no range check happens at start-up, only
        // after an edit.
        livenessParamPreference.setSummary("当前"+sharedPreferences.getString("pref_action_liveness_param","default")+"   ");
        enfiladeParamPreference.setSummary("当前"+sharedPreferences.getString("pref_action_enfilade_param","default")+"   ");
        eyeParamPreference.setSummary("当前"+sharedPreferences.getString("pref_eye_param","default")+"   ");
        mouthParamPreference.setSummary("当前"+sharedPreferences.getString("pref_mouth_param","default")+"   ");
        headUpParamPreference.setSummary("当前"+sharedPreferences.getString("pref_headUp_param","default")+"   ");
        headLeftParamPreference.setSummary("当前"+sharedPreferences.getString("pref_headL_param","default")+"   ");
        headRightParamPreference.setSummary("当前"+sharedPreferences.getString("pref_headR_param","default")+"   ");
        // Fixed mode swaps the random count picker for the fixed count picker and shows the
        // sequence category; random mode does the reverse. onSharedPreferenceChanged repeats the
        // same steps when the switch flips.
        fixActionEnabled = sharedPreferences.getBoolean("pref_fix_action",false);
        if(fixActionEnabled){
            fixActionPreference.setSummary("当前为固定动作   ");
            // Adding a preference a group already holds leaves it in place, and removing one it
            // lacks changes nothing, so both branches can run without checking the current layout.
            sequenceInstallCategory.removePreference(countsListPreference);
            sequenceInstallCategory.addPreference(fixFrameCountsPreference);
            detectionScreen.addPreference(sequenceCategory);
        }else{
            fixActionPreference.setSummary("当前为随机动作   ");
            sequenceInstallCategory.addPreference(countsListPreference);
            sequenceInstallCategory.removePreference(fixFrameCountsPreference);
            detectionScreen.removePreference(sequenceCategory);
        }
        // Populates the sequence category from the stored count even in random mode, when the
        // category is detached, so it is already correct if fixed mode is switched on.
        frameCountsValue = sharedPreferences.getString("pref_fix_frame_counts_list","default");
        updateSequenceItems(frameCountsValue);
        // Runs last so that enabling or disabling applies to the layout just built.
        debugModeOn = sharedPreferences.getBoolean("pref_action_debug_mode",false);
        setControlsEnabled(debugModeOn);
        if(!debugModeOn){
            // Warns that settings take effect only once debug mode is on; the debug switch itself
            // is never disabled, so the user can still turn it on.
            Toast.makeText(this,"请先打开debug模式，设置才能生效",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button closes the screen exactly as the back key does; any other item
        // goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    /**
     * Enables or disables every control except the debug switch itself, keeping the debug switch
     * reachable. The log switch is instead added to or removed from the debug category, so it is
     * hidden rather than greyed out when debug mode is off.
     */
    private void setControlsEnabled(boolean enabled){
        if(enabled){
            // Re-adding works because logPreference is kept in a field after being removed.
            debugCategory.addPreference(logPreference);
            prepositionPreference.setEnabled(true);
            detectionOvertimePreference.setEnabled(true);
            livenessCheckPreference.setEnabled(true);
            verifyAnimationClipperPreference.setEnabled(true);
            cacheFailedLivenessPreference.setEnabled(true);
            kjnovaClipperPreference.setEnabled(true);
            fixActionPreference.setEnabled(true);
            countsListPreference.setEnabled(true);
            fixFrameCountsPreference.setEnabled(true);
            livenessParamPreference.setEnabled(true);
            enfiladeParamPreference.setEnabled(true);
            eyeParamPreference.setEnabled(true);
            mouthParamPreference.setEnabled(true);
            headUpParamPreference.setEnabled(true);
            headLeftParamPreference.setEnabled(true);
            headRightParamPreference.setEnabled(true);
            actionOnePreference.setEnabled(true);
            actionTwoPreference.setEnabled(true);
            actionThreePreference.setEnabled(true);
            actionFourPreference.setEnabled(true);
            actionFivePreference.setEnabled(true);
            actionSixPreference.setEnabled(true);
            actionSevenPreference.setEnabled(true);
            actionEightPreference.setEnabled(true);
            actionNinePreference.setEnabled(true);
        }else{
            debugCategory.removePreference(logPreference);
            prepositionPreference.setEnabled(false);
            detectionOvertimePreference.setEnabled(false);
            livenessCheckPreference.setEnabled(false);
            verifyAnimationClipperPreference.setEnabled(false);
            cacheFailedLivenessPreference.setEnabled(false);
            kjnovaClipperPreference.setEnabled(false);
            fixActionPreference.setEnabled(false);
            countsListPreference.setEnabled(false);
            fixFrameCountsPreference.setEnabled(false);
            livenessParamPreference.setEnabled(false);
            enfiladeParamPreference.setEnabled(false);
            eyeParamPreference.setEnabled(false);
            mouthParamPreference.setEnabled(false);
            headUpParamPreference.setEnabled(false);
            headLeftParamPreference.setEnabled(false);
            headRightParamPreference.setEnabled(false);
            actionOnePreference.setEnabled(false);
            actionTwoPreference.setEnabled(false);
            actionThreePreference.setEnabled(false);
            actionFourPreference.setEnabled(false);
            actionFivePreference.setEnabled(false);
            actionSixPreference.setEnabled(false);
            actionSevenPreference.setEnabled(false);
            actionEightPreference.setEnabled(false);
            actionNinePreference.setEnabled(false);
        }
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        // Labels are taken from the first action picker for every action key, matching the
        // assumption in onCreate that all nine lists share entries.
        CharSequence[] name = actionOnePreference.getEntries();
        switch (key){
            // Flipping debug mode re-runs setControlsEnabled so that the enabled state follows the
            // saved value at once.
            case "pref_action_debug_mode":
                boolean debugMode = sharedPreferences.getBoolean("pref_action_debug_mode",false);
                setControlsEnabled(debugMode);
                break;
            case "pref_action_counts_list":
                countsListPreference.setSummary("当前"+sharedPreferences
                        .getString("pref_action_counts_list","default")+"个   ");
                break;
            case "pref_action_detection_overtime_list":
                detectionOvertimePreference.setSummary("当前"+sharedPreferences
                        .getString("pref_action_detection_overtime_list","default")+"秒   ");
                break;
            case "pre_action_is_preposition":
                if(sharedPreferences.getBoolean("pre_action_is_preposition",true)){
                    prepositionPreference.setSummary("当前前置摄像头   ");
                }else{
                    prepositionPreference.setSummary("当前后置摄像头   ");
                }
                break;
            // Same layout swap as in onCreate; without it, flipping the switch would leave the
            // wrong count picker and sequence visibility until the screen is reopened.
            case "pref_fix_action":
                boolean fixAction = sharedPreferences.getBoolean("pref_fix_action",false);
                if(fixAction){
                    fixActionPreference.setSummary("当前为固定动作   ");
                    sequenceInstallCategory.removePreference(countsListPreference);
                    sequenceInstallCategory.addPreference(fixFrameCountsPreference);
                    detectionScreen.addPreference(sequenceCategory);
                }else{
                    fixActionPreference.setSummary("当前为随机动作   ");
                    sequenceInstallCategory.addPreference(countsListPreference);
                    sequenceInstallCategory.removePreference(fixFrameCountsPreference);
                    detectionScreen.removePreference(sequenceCategory);
                }
                break;
            // Stores the new count in frameCountsValue and rebuilds the visible pickers; for
            // example, changing from "5" to "3" drops pickers four and five from the category.
            case "pref_fix_frame_counts_list":
                fixFrameCountsPreference.setSummary("当前"+sharedPreferences.
                        getString("pref_fix_frame_counts_list","default")+"个   ");
                frameCountsValue = sharedPreferences.getString("pref_fix_frame_counts_list","default");
                updateSequenceItems(frameCountsValue);
                break;
            // Each action case turns the saved value into its entry index and shows that label, so
            // a stored value outside the entry values would index at -1 and throw.
            case "pref_action_one_list":
                String one = sharedPreferences.getString("pref_action_one_list","default");
                int action_one = actionOnePreference.findIndexOfValue(one);
                actionOnePreference.setSummary(name[action_one]+"   ");
                break;
            case "pref_action_two_list":
                String two = sharedPreferences.getString("pref_action_two_list","default");
                int action_two = actionTwoPreference.findIndexOfValue(two);
                actionTwoPreference.setSummary(name[action_two]+"   ");
                break;
            case "pref_action_three_list":
                String three = sharedPreferences.getString("pref_action_three_list","default");
                int action_three = actionThreePreference.findIndexOfValue(three);
                actionThreePreference.setSummary(name[action_three]+"   ");
                break;
            case "pref_action_four_list":
                String four = sharedPreferences.getString("pref_action_four_list","default");
                int action_four = actionFourPreference.findIndexOfValue(four);
                actionFourPreference.setSummary(name[action_four]+"   ");
                break;
            case "pref_action_five_list":
                String five = sharedPreferences.getString("pref_action_five_list","default");
                int action_five = actionFivePreference.findIndexOfValue(five);
                actionFivePreference.setSummary(name[action_five]+"   ");
                break;
            case "pref_action_six_list":
                String six = sharedPreferences.getString("pref_action_six_list","default");
                int action_six = actionSixPreference.findIndexOfValue(six);
                actionSixPreference.setSummary(name[action_six]+"   ");
                break;
            case "pref_action_seven_list":
                String seven = sharedPreferences.getString("pref_action_seven_list","default");
                int action_seven = actionSevenPreference.findIndexOfValue(seven);
                actionSevenPreference.setSummary(name[action_seven]+"   ");
                break;
            case "pref_action_eight_list":
                String eight = sharedPreferences.getString("pref_action_eight_list","default");
                int action_eight = actionEightPreference.findIndexOfValue(eight);
                actionEightPreference.setSummary(name[action_eight]+"   ");
                break;
            case "pref_action_nine_list":
                String nine = sharedPreferences.getString("pref_action_nine_list","default");
                int action_nine = actionNinePreference.findIndexOfValue(nine);
                actionNinePreference.setSummary(name[action_nine]+"   ");
                break;
            // Parsing cannot fail for edits made on this screen, because onPreferenceChange
            // refuses non-numeric text before it is saved.
            case "pref_action_liveness_param":
                float liveness = Float.valueOf(sharedPreferences.getString("pref_action_liveness_param","default"));
                // Only the upper limit is tested here; for example, 1.2 triggers the warning and
                // is replaced by the default 0.5, while 0.8 is kept.
                if(liveness>1.0f){
                    Toast toast = Toast.makeText(this, "活体阈值不能大于1,已设置为默认值", Toast.LENGTH_SHORT);
                    // Shows the warning centred with an orange background; this styling is
                    // repeated in every threshold case below.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(android.R.color.holo_orange_light);
                    toast.setView(view);
                    toast.show();
                    liveness = 0.5f;
                }
                // setText saves the possibly corrected value, so a replaced value is persisted and
                // also shown. The stored text takes the float's own form, for example ".5" is
                // saved again as "0.5". When that saved string differs from the old one, this
                // listener fires again for the same key, finds the value in range, and writes
                // nothing new.
                livenessParamPreference.setText(String.valueOf(liveness));
                livenessParamPreference.setSummary("当前" + String.valueOf(liveness) + "   ");
                break;
            case "pref_action_enfilade_param":
                float enfilade = Float.valueOf(sharedPreferences.getString("pref_action_enfilade_param","default"));
                // Upper limit 1 again, but the replacement is 0.45; for example, 1.3 becomes 0.45.
                if(enfilade>1.0f){
                    Toast toast = Toast.makeText(this, "阈值不能大于1,已设置为默认值", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(android.R.color.holo_orange_light);
                    toast.setView(view);
                    toast.show();
                    enfilade = 0.45f;
                }
                enfiladeParamPreference.setText(String.valueOf(enfilade));
                enfiladeParamPreference.setSummary("当前" + String.valueOf(enfilade) + "   ");
                break;
            case "pref_eye_param":
                float eye = Float.valueOf(sharedPreferences.getString("pref_eye_param","default"));
                // Tighter upper limit of 0.5 with replacement 0.2; for example, 0.6 is replaced by
                // 0.2, and 0.5 itself is accepted because the test is strictly greater.
                if(eye>0.5f){
                    Toast toast = Toast.makeText(this, "眨眼阈值不能大于0.5,已设置为默认值", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(android.R.color.holo_orange_light);
                    toast.setView(view);
                    toast.show();
                    eye = 0.2f;
                }
                eyeParamPreference.setText(String.valueOf(eye));
                eyeParamPreference.setSummary("当前" + String.valueOf(eye) + "   ");
                break;
            case "pref_mouth_param":
                float mouth = Float.valueOf(sharedPreferences.getString("pref_mouth_param","default"));
                // Upper limit 1 with replacement 0.2; for example, 1.1 becomes 0.2.
                if(mouth>1.0f){
                    Toast toast = Toast.makeText(this, "张嘴阈值不能大于1,已设置为默认值", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(android.R.color.holo_orange_light);
                    toast.setView(view);
                    toast.show();
                    mouth = 0.2f;
                }
                mouthParamPreference.setText(String.valueOf(mouth));
                mouthParamPreference.setSummary("当前" + String.valueOf(mouth) + "   ");
                break;
            case "pref_headUp_param":
                float headUp = Float.valueOf(sharedPreferences.getString("pref_headUp_param","default"));
                // Two-sided range from 0.1 to 0.2 inclusive; for example, 0.25 and 0.05 both
                // become 0.17, while 0.1 and 0.2 are kept.
                if(headUp>0.2f||headUp < 0.1f){
                    // The message says which bound was broken: below 0.1 gives the lower-limit
                    // text, and anything else reaching this point is above 0.2.
                    Toast toast = headUp < 0.1f ? Toast.makeText(this, "抬头阈值不能小于0.1,已设置为默认值", Toast.LENGTH_SHORT):
                            Toast.makeText(this, "抬头阈值不能大于0.2,已设置为默认值", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(android.R.color.holo_orange_light);
                    toast.setView(view);
                    toast.show();
                    headUp = 0.17f;
                }
                headUpParamPreference.setText(String.valueOf(headUp));
                headUpParamPreference.setSummary("当前" + String.valueOf(headUp) + "   ");
                break;
            case "pref_headL_param":
                float headL = Float.valueOf(sharedPreferences.getString("pref_headL_param","default"));
                // Range from 0.3 to 0.7 inclusive with replacement 0.5; for example, 0.8 gives the
                // upper-limit message and is stored as 0.5.
                if(headL>0.7f||headL < 0.3f){
                    Toast toast = headL < 0.3f ? Toast.makeText(this, "左转阈值不能小于0.3,已设置为默认值", Toast.LENGTH_SHORT):
                            Toast.makeText(this, "左转阈值不能大于0.7,已设置为默认值", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(android.R.color.holo_orange_light);
                    toast.setView(view);
                    toast.show();
                    headL = 0.5f;
                }
                headLeftParamPreference.setText(String.valueOf(headL));
                headLeftParamPreference.setSummary("当前" + String.valueOf(headL) + "   ");
                break;
            case "pref_headR_param":
                float headR = Float.valueOf(sharedPreferences.getString("pref_headR_param","default"));
                // Same range and replacement as the left-turn threshold: values outside 0.3 to 0.7
                // become 0.5.
                if(headR>0.7f||headR < 0.3f){
                    Toast toast = headR < 0.3f ? Toast.makeText(this, "右转阈值不能小于0.3,已设置为默认值", Toast.LENGTH_SHORT):
                            Toast.makeText(this, "右转阈值不能大于0.7,已设置为默认值", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(android.R.color.holo_orange_light);
                    toast.setView(view);
                    toast.show();
                    headR = 0.5f;
                }
                headRightParamPreference.setText(String.valueOf(headR));
                headRightParamPreference.setSummary("当前" + String.valueOf(headR) + "   ");
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Reports every click as handled.
        return true;
    }

    /**
     * Threshold text that is not a number is refused before it is saved. Every other value is
     * accepted, and the shared-preference listener checks ranges after it has been saved.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only text editors are screened; check boxes and lists are always accepted.
        if(preference instanceof EditTextPreference){
            try{
                // The parsed value is discarded; only whether parsing throws matters. For example,
                // "abc" is refused, while "1.5" passes here and is later replaced by the range
                // check.
                Float.valueOf((String) newValue);
            }catch(NumberFormatException e){
                // Returning false stops the edit before it is saved, so the old value stays and
                // onSharedPreferenceChanged is not called.
                return false;
            }
        }
        return true;
    }

    /**
     * Shows only the first N action pickers in the fixed sequence, where N comes from the
     * fixed-frame-count setting. For example, "3" keeps actions one to three and removes four to
     * nine. "6" and "7" share one branch, which adds the seventh picker only for "7". Any value other
     * than "1" to "9", including the "default" fallback, returns without touching the category, so
     * it keeps whatever it already held.
     */
    private void updateSequenceItems(String frameCounts){
        // Each branch adds pickers one through N and removes N+1 through eight; picker nine is
        // removed once after the chain, at the end of the method.
        if(frameCounts.equals("1")){
            sequenceCategory.addPreference(actionOnePreference);

            sequenceCategory.removePreference(actionTwoPreference);
            sequenceCategory.removePreference(actionThreePreference);
            sequenceCategory.removePreference(actionFourPreference);
            sequenceCategory.removePreference(actionFivePreference);
            sequenceCategory.removePreference(actionSixPreference);
            sequenceCategory.removePreference(actionSevenPreference);
            sequenceCategory.removePreference(actionEightPreference);

        }else if(frameCounts.equals("2")){
            sequenceCategory.addPreference(actionOnePreference);
            sequenceCategory.addPreference(actionTwoPreference);

            sequenceCategory.removePreference(actionThreePreference);
            sequenceCategory.removePreference(actionFourPreference);
            sequenceCategory.removePreference(actionFivePreference);
            sequenceCategory.removePreference(actionSixPreference);
            sequenceCategory.removePreference(actionSevenPreference);
            sequenceCategory.removePreference(actionEightPreference);

        }else if(frameCounts.equals("3")){
            sequenceCategory.addPreference(actionOnePreference);
            sequenceCategory.addPreference(actionTwoPreference);
            sequenceCategory.addPreference(actionThreePreference);

            sequenceCategory.removePreference(actionFourPreference);
            sequenceCategory.removePreference(actionFivePreference);
            sequenceCategory.removePreference(actionSixPreference);
            sequenceCategory.removePreference(actionSevenPreference);
            sequenceCategory.removePreference(actionEightPreference);

        }else if(frameCounts.equals("4")){
            sequenceCategory.addPreference(actionOnePreference);
            sequenceCategory.addPreference(actionTwoPreference);
            sequenceCategory.addPreference(actionThreePreference);
            sequenceCategory.addPreference(actionFourPreference);

            sequenceCategory.removePreference(actionFivePreference);
            sequenceCategory.removePreference(actionSixPreference);
            sequenceCategory.removePreference(actionSevenPreference);
            sequenceCategory.removePreference(actionEightPreference);

        }else if(frameCounts.equals("5")){
            sequenceCategory.addPreference(actionOnePreference);
            sequenceCategory.addPreference(actionTwoPreference);
            sequenceCategory.addPreference(actionThreePreference);
            sequenceCategory.addPreference(actionFourPreference);
            sequenceCategory.addPreference(actionFivePreference);

            sequenceCategory.removePreference(actionSixPreference);
            sequenceCategory.removePreference(actionSevenPreference);
            sequenceCategory.removePreference(actionEightPreference);

        }else if(frameCounts.equals("6")||frameCounts.equals("7")){
            sequenceCategory.addPreference(actionOnePreference);
            sequenceCategory.addPreference(actionTwoPreference);
            sequenceCategory.addPreference(actionThreePreference);
            sequenceCategory.addPreference(actionFourPreference);
            sequenceCategory.addPreference(actionFivePreference);
            sequenceCategory.addPreference(actionSixPreference);

            if(frameCounts.equals("7")){
                sequenceCategory.addPreference(actionSevenPreference);
            }else{
                sequenceCategory.removePreference(actionSevenPreference);
            }
            sequenceCategory.removePreference(actionEightPreference);

        }else if(frameCounts.equals("8")){
            sequenceCategory.addPreference(actionOnePreference);
            sequenceCategory.addPreference(actionTwoPreference);
            sequenceCategory.addPreference(actionThreePreference);
            sequenceCategory.addPreference(actionFourPreference);
            sequenceCategory.addPreference(actionFivePreference);
            sequenceCategory.addPreference(actionSixPreference);
            sequenceCategory.addPreference(actionSevenPreference);
            sequenceCategory.addPreference(actionEightPreference);

        }else if(frameCounts.equals("9")){
            sequenceCategory.addPreference(actionOnePreference);
            sequenceCategory.addPreference(actionTwoPreference);
            sequenceCategory.addPreference(actionThreePreference);
            sequenceCategory.addPreference(actionFourPreference);
            sequenceCategory.addPreference(actionFivePreference);
            sequenceCategory.addPreference(actionSixPreference);
            sequenceCategory.addPreference(actionSevenPreference);
            sequenceCategory.addPreference(actionEightPreference);
            sequenceCategory.addPreference(actionNinePreference);
            // The early return is needed because the common last step would otherwise remove
            // picker nine again.
            return;
        }else{
            // unknown counts leave the sequence untouched
            return;
        }
        // Shared last step for counts "1" to "8": none of them keeps picker nine.
        sequenceCategory.removePreference(actionNinePreference);
    }
}
