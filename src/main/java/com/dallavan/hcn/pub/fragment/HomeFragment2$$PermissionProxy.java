/*
 * Routes runtime-permission results to HomeFragment2. Request code 12 calls permissiongranted when
 * the permission is granted and permissiondenied when it is denied, and any other code does
 * nothing. needShowRationale always returns false, and rationale has an empty body.
 */
package com.dallavan.hcn.pub.fragment;

import zzj.library.PermissionProxy;

public class HomeFragment2$$PermissionProxy implements PermissionProxy<HomeFragment2> {
  @Override public void granted(HomeFragment2 target, int requestCode) {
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

  @Override public void rationale(HomeFragment2 target, int requestCode) {
  }

  @Override public void denied(HomeFragment2 target, int requestCode) {
    switch (requestCode) {
      case 12: {
        target.permissiondenied();
      }
      default: {
      }
    }
  }
}
