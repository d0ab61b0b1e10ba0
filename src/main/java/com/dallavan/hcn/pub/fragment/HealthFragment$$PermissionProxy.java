/*
 * Routes runtime-permission results to HealthFragment. Request code 5 calls permissiongranted when
 * the permission is granted and permissiondenied when it is denied, and any other code does
 * nothing. needShowRationale always returns false, and rationale has an empty body.
 */
package com.dallavan.hcn.pub.fragment;

import zzj.library.PermissionProxy;

public class HealthFragment$$PermissionProxy implements PermissionProxy<HealthFragment> {
  @Override public void granted(HealthFragment target, int requestCode) {
    switch (requestCode) {
      case 5: {
        target.permissiongranted();
      }
      default: {
      }
    }
  }

  @Override public boolean needShowRationale(int requestCode) {
    return false;
  }

  @Override public void rationale(HealthFragment target, int requestCode) {
  }

  @Override public void denied(HealthFragment target, int requestCode) {
    switch (requestCode) {
      case 5: {
        target.permissiondenied();
      }
      default: {
      }
    }
  }
}
