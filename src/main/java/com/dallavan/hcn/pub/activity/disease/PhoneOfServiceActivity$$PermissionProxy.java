/*
 * Routes permission results to PhoneOfServiceActivity: only a grant for request code 5 is
 * forwarded, to permissiongranted(). Denials are ignored, and no rationale is ever shown.
 */
package com.dallavan.hcn.pub.activity.disease;

import zzj.library.PermissionProxy;

public class PhoneOfServiceActivity$$PermissionProxy implements PermissionProxy<PhoneOfServiceActivity> {
    @Override
    public void granted(PhoneOfServiceActivity target, int requestCode) {
        // Code 5 matches the request made in call() and the @PermissionGranted(5) annotation.
        if (requestCode == 5) {
            target.permissiongranted();
        }
    }

    @Override
    public void denied(PhoneOfServiceActivity target, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(PhoneOfServiceActivity target, int requestCode) {

    }
}
