/*
 * Forwards permission results for MyFamilyActivity. Request code 12 calls permissionGranted or
 * permissionDenied on the target, and any other code does nothing.
 */
package com.dallavan.hcn.pub.activity.my.family;

import zzj.library.PermissionProxy;

/**
 * Routes request code 12 (camera, for scanning a member's code) to MyFamilyActivity's annotated methods.
 */
public class MyFamilyActivity$$PermissionProxy implements PermissionProxy<MyFamilyActivity> {
  @Override public void granted(MyFamilyActivity target, int requestCode) {
    switch (requestCode) {
      case 12: {
        target.permissionGranted();
      }
      default: {
      }
    }
  }

  @Override public boolean needShowRationale(int requestCode) {
    // Returns false for every request code, so this proxy asks for no rationale; rationale below
    // is empty.
    return false;
  }

  @Override public void rationale(MyFamilyActivity target, int requestCode) {
  }

  @Override public void denied(MyFamilyActivity target, int requestCode) {
    switch (requestCode) {
      case 12: {
        target.permissionDenied();
      }
      default: {
      }
    }
  }
}
