package com.mindray.ecgpatch;

import cn.jalvovio.core.lib.bluetooth.device.MyWearEcgInfo;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the Mindray ECG patch's native libraries (libEcgPatchSDK, libEcgPatchAccSDK; absent from
 * the tree) that MyWearEcgInfo's static initializer asks for: shadowing the driver puts it under Robolectric's
 * instrumentation, which answers System.loadLibrary; the libraries' work is LibEcgPatchStandIn's and
 * LibEcgPatchAccStandIn's. Registered in robolectric.properties.
 */
@Implements(value = MyWearEcgInfo.class, isInAndroidSdk = false)
public class LibEcgPatchLoadStandIn {
}
