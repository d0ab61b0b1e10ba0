/*
 * Routes runtime-permission results to HomeFragment3. A grant is forwarded to permissiongranted
 * for request code 5, and a denial to permissiondenied for request code 12; every other code on
 * either path does nothing. needShowRationale always returns false.
 */
package com.dallavan.hcn.pub.fragment;

import zzj.library.PermissionProxy;

public class HomeFragment3$$PermissionProxy implements PermissionProxy<HomeFragment3> {
  @Override public void granted(HomeFragment3 target, int requestCode) {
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

  @Override public void rationale(HomeFragment3 target, int requestCode) {
  }

  @Override public void denied(HomeFragment3 target, int requestCode) {
    switch (requestCode) {
      case 12: {
        target.permissiondenied();
      }
      default: {
      }
    }
  }
}
