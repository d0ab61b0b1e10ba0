/*
 * Shows a phone-directory screen whose three buttons each put one fixed number into a list and
 * pass it to call(). call() shows that list in a dialog, and tapping an entry stores the tapped
 * view and requests CALL_PHONE under code 5. When the grant arrives through the permission proxy,
 * permissiongranted() reads the stored view's tag as an index into phoneNo and dials it. callPhone
 * and phoneNo carry state from the dialog tap to the grant callback, so call() and a dialog tap
 * must precede permissiongranted().
 */
package com.dallavan.hcn.pub.activity.disease;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.util.StringUtils;
import com.example.annotation.PermissionGranted;

import java.util.ArrayList;
import java.util.List;

import zzj.library.PermissionRequest;

public class PhoneOfServiceActivity extends BaseActivity {
    /**
     * The dialog entry last tapped; it stays null until a tap, which makes permissiongranted() do
     * nothing.
     */
    private View callPhone;
    /**
     * The numbers last offered in the dialog; each button replaces it, and call() stores the list
     * it was given.
     */
    private List<String> phoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serivice_phone);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("电话导航");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }
        });
        $(R.id.phone_emergence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button builds a fresh one-element list, so the dialog offers only this
                // number and 0 is the only valid tag index.
                phoneNo = new ArrayList<>();
                phoneNo.add("120");
                if (!StringUtils.isEmpty(phoneNo)) {
                    call(phoneNo);
                }
            }
        });
        $(R.id.phone_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNo = new ArrayList<>();
                phoneNo.add("12320");
                if (!StringUtils.isEmpty(phoneNo)) {
                    call(phoneNo);
                }
            }
        });
        $(R.id.phone_console).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNo = new ArrayList<>();
                phoneNo.add("000-00000000");
                if (!StringUtils.isEmpty(phoneNo)) {
                    call(phoneNo);
                }
            }
        });
    }

    /**
     * A null or empty list shows a "no hotline" toast instead of the dialog.
     */
    public void call(List<String> phoneNo) {
        if (phoneNo != null && phoneNo.size() != 0) {
            this.phoneNo = phoneNo;
            showListDialog("服务热线", phoneNo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone = v;
                    // The request uses code 5, which the generated proxy maps back to
                    // permissiongranted().
                    PermissionRequest.requestPermissions(PhoneOfServiceActivity.this, 5, Manifest.permission.CALL_PHONE);
                }
            });
        } else {
            Toast.makeText(baseContext, "暂无服务热线", Toast.LENGTH_LONG).show();
        }
    }

    @PermissionGranted(5)
    public void permissiongranted() {
        if (callPhone != null && phoneNo != null && phoneNo.size() > 0) {
            // the tag of the clicked dialog item holds its position in phoneNo
            int position = (int) callPhone.getTag();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo.get(position)));
            // Dialing with ACTION_CALL requires CALL_PHONE to be held, so the method returns
            // without calling if the permission is not actually granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(intent);
        }
    }
}
