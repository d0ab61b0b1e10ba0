package com.bioland.interFace;

/**
 * Stand-in for the Bioland SDK's (no registry serves it) indication listener: the meter's frames as they come.
 */
public interface IBleIndicateListener {
    void onIndicateSuccess();

    void onIndicateFailure(int code);

    void onCharacteristicChanged(byte[] data);
}
