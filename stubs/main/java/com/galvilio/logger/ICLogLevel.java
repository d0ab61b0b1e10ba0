/*
 * Stand-in for the vendor logging library com.galvilio.logger (not in the tree, not served by a
 * registry): the log levels that cn.galvilio.icdevicemanager.common.ICLoggerHandler passes.
 */
package com.galvilio.logger;

public enum ICLogLevel {
    kLogLevelVerbose,
    kLogLevelDebug,
    kLogLevelInfo,
    kLogLevelWarn,
    kLogLevelError,
    kLogLevelFatal
}
