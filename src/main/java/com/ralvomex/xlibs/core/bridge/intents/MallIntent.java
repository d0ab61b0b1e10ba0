package com.ralvomex.xlibs.core.bridge.intents;

import android.content.Context;
import android.content.Intent;

/**
 * A mall screen to open: the action it answers to and the extras it reads.
 */
public abstract class MallIntent {

    /**
     * Becomes the action, replacing any action set by createIntent.
     */
    public abstract String createUri(Context context);

    /**
     * Carries the extras; its action is overwritten.
     */
    public abstract Intent createIntent();
}
