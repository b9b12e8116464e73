/*
 * Runs at app startup through AndroidX App Startup. It stores the application context in
 * PortalApplicationContextHolder, then hands the Application to ActivityProvider.
 */
package io.elnovan.android.initializers

import android.content.Context
import androidx.startup.Initializer
import io.elnovan.android.activityresultmanager.ActivityProvider

/**
 * Initializer class responsible for setting up app context data for LibPortal usage.
 *
 * Implements the [Initializer] interface so the application context is stored when the app
 * starts.
 */
internal class PortalInitializer : Initializer<Unit> {
    /**
     * Stores the application context and initializes [ActivityProvider] with the application.
     */
    override fun create(context: Context) {
        // The application context, not the passed one, is stored so the singleton holds no
        // shorter-lived component. It must be set first, because the next line reads it.
        PortalApplicationContextHolder.applicationContext = context.applicationContext

        // Initialize ActivityProvider
        ActivityProvider.init(PortalApplicationContextHolder.application)
    }

    /**
     * An empty list means this initializer waits on no other initializers.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return ArrayList()
    }
}
