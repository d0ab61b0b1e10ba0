/*
 * Routes permission results to HealthFragment1 by request code: for code 5 a grant calls
 * permissiongranted and a denial calls permissiondenied, other codes do nothing, and no rationale
 * is ever shown because needShowRationale returns false.
 */
package com.dallavan.hcn.pub.fragment;

import zzj.library.PermissionProxy;

public class HealthFragment1$$PermissionProxy implements PermissionProxy<HealthFragment1> {

    @Override
    public void granted(HealthFragment1 source, int requestCode) {
        // Method with annotation
        if(requestCode == 5){
            source.permissiongranted();
        }
    }

    @Override
    public void denied(HealthFragment1 source, int requestCode) {
        // Method with annotation
        if(requestCode == 5){
            source.permissiondenied();
        }
    }

    @Override
    public void rationale(HealthFragment1 source, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
