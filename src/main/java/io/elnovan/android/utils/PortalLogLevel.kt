package io.elnovan.android.utils

/**
 * Defines the log levels for Portal SDK logging.
 */
enum class PortalLogLevel(val priority: Int) {
    /**
     * No logging (default). No logs will be output.
     */
    NONE(0),

    /**
     * Only error-level logs will be output.
     */
    ERROR(1),

    /**
     * Warning and error logs will be output.
     */
    WARN(2),

    /**
     * Info, warning, and error logs will be output.
     */
    INFO(3),

    /**
     * All logs including debug will be output.
     */
    DEBUG(4),
}
