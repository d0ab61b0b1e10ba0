package com.mindray.ecgpatch;

/**
 * Stand-in for the Mindray ECG patch SDK's (no registry serves it) device interface, the Java face of its
 * native library libEcgPatchSDK (loaded by the driver, absent from the tree): the patch's notifications go in,
 * the commands for the patch come out. On the host the library is a Robolectric shadow (stubs/host,
 * LibEcgPatchStandIn), which documents the frame layout.
 */
public class DeviceOperation {

    /** Opens a session with the patch: clears the buffers and queues the command that starts the ECG stream. */
    public native void OpenMRWearEcgPatch();

    /** Hands the SDK {@code length} bytes the patch notified. */
    public native void SendDataIntoSDK(byte[] data, int length);

    /** Copies the next command for the patch into {@code buffer}; its length, 0 when none is waiting. */
    public native int GetCommandDataFromSDK(byte[] buffer, int length);
}
