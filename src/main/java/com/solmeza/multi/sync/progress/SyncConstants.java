/*
 * Log tag shared by the sync progress manager and its tasks.
 */
package com.solmeza.multi.sync.progress;

/**
 * SyncConstants
 */
class SyncConstants {
    public static final String LOG_TAG = "SYNC_ALL_PROGRESS_LOG";
}
