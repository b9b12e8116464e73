/*
 * Process-wide logging gate that forwards messages to android.util.Log under one tag. Each message
 * is written only when the shared logLevel's priority reaches that message's threshold. All
 * methods read the same logLevel, so changing it from any thread affects every later call.
 */
package io.elnovan.android.utils

import android.util.Log

/**
 * Portal SDK logger that controls log output based on the configured log level.
 *
 * Usage:
 * ```
 * PortalLogger.logLevel = PortalLogLevel.DEBUG
 * PortalLogger.debug("[PortalRequests] Making request")
 * PortalLogger.error("[PortalRequests] Request failed", exception)
 * ```
 */
object PortalLogger {
    /**
     * Every message goes under this single tag, so filtering logcat by it shows all SDK output.
     */
    private const val TAG = "PortalSDK"

    /**
     * The current log level. Set this to control which logs are output.
     * Default is [PortalLogLevel.NONE] (no logs).
     */
    @Volatile
    var logLevel: PortalLogLevel = PortalLogLevel.NONE
        set(level) {
            // This is a plain assignment; the @Volatile backing field makes the new level visible
            // to the next check on other threads.
            field = level
        }

    /**
     * Log a debug message. Only outputs if logLevel is [PortalLogLevel.DEBUG].
     */
    fun debug(message: String) {
        // A higher priority means more output. With WARN (2), debug fails 2 >= 4, while warn (2 >=
        // 2) and error (2 >= 1) pass. With NONE (0), no check passes.
        if (logLevel.priority >= PortalLogLevel.DEBUG.priority) {
            Log.d(TAG, message)
        }
    }

    /**
     * Log an info message. Only outputs if logLevel is [PortalLogLevel.INFO] or higher.
     */
    fun info(message: String) {
        if (logLevel.priority >= PortalLogLevel.INFO.priority) {
            Log.i(TAG, message)
        }
    }

    /**
     * Log a warning message. Only outputs if logLevel is [PortalLogLevel.WARN] or higher.
     */
    fun warn(message: String) {
        if (logLevel.priority >= PortalLogLevel.WARN.priority) {
            Log.w(TAG, message)
        }
    }

    /**
     * Log a warning message with a throwable. Only outputs if logLevel is [PortalLogLevel.WARN] or higher.
     */
    fun warn(message: String, throwable: Throwable) {
        if (logLevel.priority >= PortalLogLevel.WARN.priority) {
            Log.w(TAG, message, throwable)
        }
    }

    /**
     * Log an error message. Only outputs if logLevel is [PortalLogLevel.ERROR] or higher.
     */
    fun error(message: String) {
        if (logLevel.priority >= PortalLogLevel.ERROR.priority) {
            Log.e(TAG, message)
        }
    }

    /**
     * Log an error message with a throwable. Only outputs if logLevel is [PortalLogLevel.ERROR] or higher.
     */
    fun error(message: String, throwable: Throwable) {
        if (logLevel.priority >= PortalLogLevel.ERROR.priority) {
            Log.e(TAG, message, throwable)
        }
    }
}
