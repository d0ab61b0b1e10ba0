/*
 * Routes permission results for ServiceFragment2 by request code. Code 5, the phone-call request
 * made from the hotline dialog, maps to permissiongranted on a grant and permissiondenied on a
 * denial. Other codes do nothing, and the rationale callback is empty.
 */
package com.dallavan.hcn.pub.fragment;

import zzj.library.PermissionProxy;

public class ServiceFragment2$$PermissionProxy implements PermissionProxy<ServiceFragment2> {

    @Override
    public void granted(ServiceFragment2 source, int requestCode) {
        switch(requestCode) {
            case 5:
                source.permissiongranted();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(ServiceFragment2 source, int requestCode) {
        switch(requestCode) {
            case 5:
                source.permissiondenied();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(ServiceFragment2 source, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch(requestCode) {
            case 5:
                return false;
            default:
                return false;
        }
    }

}
