/*
 * Dispatches JSON bridge messages from a web page to native actions on the hosting WebView
 * activity. handleAction parses an object with an "action" string and optional "args", turned back
 * into a string, then switches on the action. Alerts and confirms build a CustomDialog, and a
 * two-button dialog reports the chosen button through the callback. The close action finishes the
 * activity, the terms action opens the agreement screen, and image preview starts the image
 * browser. Any other action goes to handleUnknownAction. The activity is held weakly, so messages
 * that arrive after it is collected are dropped.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;

import com.rallavel.lib.customdialog.CustomButtonCallback;
import com.rallavel.lib.customdialog.CustomDialog;
import com.rallavel.lib.customdialog.CustomDialogAction;
import com.sq580.jsbridge.CallBackFunction;
import com.sq580.lib.illnesscheck.ui.activity.base.ImageBrowserActivity;
import com.sq580.lib.illnesscheck.ui.activity.illnesscheck.IllnessCheckAgreementActivity;
import com.sq580.lib.illnesscheck.ui.activity.webview.BaseWvActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBridgeHandler implements BridgeActionHandler {

    /**
     * Held weakly so a late bridge message does not keep a destroyed activity alive; callers must
     * null-check get().
     */
    protected WeakReference<BaseWvActivity> activityRef;

    public WebViewBridgeHandler(BaseWvActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Left empty: the callback is not invoked here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, CallBackFunction callBackFunction) {

    }

    @Override
    public void handleAction(final String data, final CallBackFunction callBackFunction) {
        BaseWvActivity mActivity = activityRef.get();
        Bundle extras = new Bundle();
        JSONObject json = null;
        String action = "";
        String args = "";
        // A malformed message or a missing "action" key throws and is only logged. Args stays
        // empty when absent, and object or array args is re-serialised to JSON text for Gson.
        try {
            json = new JSONObject(data);
            action = json.getString("action");
            if (json.has("args")) {
                args = json.get("args").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns silently, with no callback, on bad JSON, an empty action or a collected
        // activity.
        if (json == null || TextUtils.isEmpty(action) || mActivity == null) {
            return;
        }

        switch (action) {

            case "SHOW_ALERT":
            case "SHOW_CONFIRM": {
                DialogData dialog = GsonUtils.fromJson(args, DialogData.class);
                if (dialog != null) {
                    List<String> buttons = dialog.getButtons();
                    // The single-button label falls back to a default confirm text when "button"
                    // is missing or empty.
                    String text = TextUtils.isEmpty(dialog.getButton()) ? "确认" : dialog.getButton();
                    CustomDialog.Builder builder;
                    // Two or more entries give a two-button dialog: buttons ["No","Yes"] sets
                    // negative "No" and positive "Yes", and any later entries are ignored.
                    if (buttons != null && buttons.size() > 1) {
                        CustomButtonCallback customPositiveCallback = new CustomButtonCallback() {
                            @Override
                            public void onClick(@NonNull CustomDialog dialog, @NonNull CustomDialogAction which) {
                                // Replies "1" for positive and "0" for negative; any other action
                                // only dismisses.
                                switch (which) {
                                    case POSITIVE:
                                        callBackFunction.onCallBack("1");//确认
                                        break;
                                    case NEGATIVE:
                                        callBackFunction.onCallBack("0");//取消
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        };
                        // style 1: dialog with negative and positive buttons
                        builder = new CustomDialog.Builder(mActivity).style(1)
                                .title(dialog.getTitle())
                                .content(dialog.getContent())
                                .negativeText(buttons.get(0)).positiveText(buttons.get(1))
                                .onPositive(customPositiveCallback)
                                .onNegative(customPositiveCallback);
                    } else {
                        // style 2: dialog with a single positive button
                        builder = new CustomDialog.Builder(mActivity).style(2)
                                .title(dialog.getTitle())
                                .content("")
                                .onlyPositiveText(text)
                                .onPositive(new CustomButtonCallback() {
                                    // The single-button dialog only dismisses, so the page gets no
                                    // callback from it.
                                    @Override
                                    public void onClick(@NonNull CustomDialog dialog, @NonNull CustomDialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                    CustomDialog customDialog = builder.build();
                    // Content is rendered as HTML on the built dialog's text view, with null
                    // treated as empty, after the builder has run.
                    String content = dialog.getContent() == null ? "" : dialog.getContent();
                    customDialog.getContentTextView().setText(Html.fromHtml(content));//给TextView设置HTML内容
                    customDialog.show();
                }
                break;
            }
            // Both spellings of the close action are accepted.
            case "WEBVIEW_CLOSE":
            case "WebView_Close": {
                mActivity.finish();
                break;
            }
            case "SHOW_TERMS": {
                IllnessCheckAgreementActivity.newInstance(mActivity, false);
                break;
            }
            case "PREVIEW_IMAGE":
            case "preview_image": {
                // Gson yields null for malformed args, and then nothing opens.
                ImagePreviewData mData = GsonUtils.fromJson(args, ImagePreviewData.class);
                if (mData == null) {
                    break;
                }
                ArrayList<String> mSerializableList = new ArrayList<>();
                // Index of the current URL in the list, left at 0 if current is empty or not
                // found. With urls [a,b,c] and current b it becomes 1, and if a URL repeats, the
                // last match wins.
                int currentPosition = 0;
                if (mData != null && mData.getUrls() != null && !mData.getUrls().isEmpty()) {
                    for (int i = 0; i < mData.getUrls().size(); i++) {
                        String url = mData.getUrls().get(i);
                        mSerializableList.add(mData.getUrls().get(i));
                        if (!TextUtils.isEmpty(mData.getCurrent()) && mData.getCurrent().equals(url)) {
                            currentPosition = i;
                        }
                    }
                } else {
                    // With no URL list, the browser gets only the current URL, even when it is
                    // null.
                    mSerializableList.add(mData.getCurrent());
                }

                ImageBrowserActivity.start(mActivity, currentPosition, mSerializableList);
                break;
            }

            default:
                // Unrecognised actions are passed on with the raw args string and the live
                // activity.
                handleUnknownAction(action, args, callBackFunction, mActivity);
                break;
        }
    }

    /**
     * Empty here, so unknown actions get no reply; a subclass can override it to support more
     * actions.
     */
    public void handleUnknownAction(String action, String args, CallBackFunction callBackFunction, BaseWvActivity mActivity) {

    }
}
