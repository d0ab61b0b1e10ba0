/*
 * Shows an agreement page whose confirm view appears only when the caller passes showAgree as
 * true. Tapping that view opens WebViewActivity on a bundled asset page and closes this screen.
 */
package com.sq580.lib.illnesscheck.ui.activity.illnesscheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sq580.lib.illnesscheck.R;
import com.sq580.lib.illnesscheck.ui.activity.base.BaseActivity;
import com.sq580.lib.illnesscheck.ui.activity.webview.WebViewActivity;

public class IllnessCheckAgreementActivity extends BaseActivity {
    /**
     * 跳转参数区分
     */
    private boolean showAgree;

    private TextView sure_tv;

    public static void newInstance(Fragment fragment, boolean showAgree) {
        // Uses the fragment's host activity, so the fragment must be attached, because
        // getActivity() returns null otherwise.
        newInstance(fragment.getActivity(), showAgree);
    }

    public static void newInstance(FragmentActivity activity, boolean showAgree) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_AGREE", showAgree);
        Intent intent = new Intent(activity, IllnessCheckAgreementActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_illness_check_agreement;
    }

    @Override
    protected void readExtras(Bundle bundle) {
        // The key must match the one newInstance writes; a missing key reads as false, which hides
        // the confirm view.
        showAgree = bundle.getBoolean("SHOW_AGREE");
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        sure_tv = findViewById(R.id.sure_tv);
        if (showAgree) {
            sure_tv.setVisibility(View.VISIBLE);
            sure_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.start(IllnessCheckAgreementActivity.this, "file:///android_asset/pages/mute/index.html");
                    // Finishing right after the start leaves the agreement screen off the back
                    // stack, so Back from the web page does not return here.
                    finish();
                }
            });
        } else {
            sure_tv.setVisibility(View.GONE);
        }
    }
}
