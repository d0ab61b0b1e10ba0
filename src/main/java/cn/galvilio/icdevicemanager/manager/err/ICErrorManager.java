package cn.galvilio.icdevicemanager.manager.err;

/**
 * Builds the errors that ble events carry: the SDK's own (ICErrorCode), the system's GATT status,
 * and other codes.
 */
public class ICErrorManager {

    public static Exception createError(ICErrorCode code) {
        // The message is the constant's name, so renaming a constant changes the text callers see.
        return new Exception(code.name());
    }

    public static Exception createSystemError(int code, String message) {
        // The message comes first, then the code. For example, "failed" with code 8 gives "failed
        // (8)".
        return new Exception(message + " (" + code + ")");
    }

    public static Exception createCustomError(int code, String message) {
        return new Exception(message + " (" + code + ")");
    }
}
