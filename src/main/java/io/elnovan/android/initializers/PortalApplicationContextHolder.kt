/*
 * Keeps the application Context in a process-wide singleton so library code can reach it without
 * passing it around.
 */
package io.elnovan.android.initializers

import android.app.Application
import android.content.Context

/**
 * Holds the application [Context] so it can be used across the library.
 */
internal object PortalApplicationContextHolder {
    /**
     * It must be assigned before either property is read. Reading it too early throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context

    // This method allows downcasting to `Application` from `Context`
    val application: Application
        get() = applicationContext as Application
}
