package com.bioland.interFace;

/**
 * Stand-in for the Bioland SDK's (no registry serves it) write listener.
 */
public interface IBleWriteListener {
    void onWriteSuccess();

    void onWriteFailure(int errorCode);
}
