package com.brisavan.util;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.brisavan.util.cache.UserCache;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each Robolectric test starts the app anew, as a new process would, but the JVM keeps static fields:
 * the H5 shell's one-per-process Standardization and its user cache (which holds the first app's
 * preferences) are dropped before each start, so AppApplication's init runs again (with the SDK init in
 * it) instead of answering "already done" from an earlier test. The app's one-per-process local broadcast
 * manager is dropped too, so the receivers of an earlier test's screens get no broadcasts of this one, and
 * the FileProvider's cached roots, which name the folders of the test that first asked for a content URI.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(Standardization.class, "instance", null);
        ReflectionHelpers.setStaticField(UserCache.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
