/*
 * Dispatches permission results for RegisterActivity: a grant or a denial for request code 12
 * calls permissiongranted or permissiondenied on the target, any other code does nothing, and no
 * rationale is ever shown because needShowRationale returns false.
 */
package com.dallavan.hcn.pub.activity.accout;

import zzj.library.PermissionProxy;

/**
 * Routes request code 12 (camera, for scanning the invite code) to RegisterActivity's annotated methods.
 */
public class RegisterActivity$$PermissionProxy implements PermissionProxy<RegisterActivity> {
  @Override public void granted(RegisterActivity target, int requestCode) {
    switch (requestCode) {
      case 12: {
        target.permissiongranted();
      }
      default: {
      }
    }
  }

  @Override public boolean needShowRationale(int requestCode) {
    return false;
  }

  @Override public void rationale(RegisterActivity target, int requestCode) {
  }

  @Override public void denied(RegisterActivity target, int requestCode) {
    switch (requestCode) {
      case 12: {
        target.permissiondenied();
      }
      default: {
      }
    }
  }
}
