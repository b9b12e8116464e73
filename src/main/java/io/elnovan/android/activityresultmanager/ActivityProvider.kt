/*
 * Keeps a weak handle to the most recently resumed activity so callers can reach it without
 * keeping it alive. init must run first to register the lifecycle callbacks, and until a resume
 * arrives the handle is empty. activityFlow and currentActivity both read that one handle and drop
 * it unless the activity is still reachable and at least STARTED.
 */
package io.elnovan.android.activityresultmanager

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Lifecycle

import java.lang.ref.WeakReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

object ActivityProvider : Application.ActivityLifecycleCallbacks {
    /**
     * Each resume stores a fresh WeakReference, and WeakReference uses identity equality, so the
     * state flow emits again even when the same activity resumes twice.
     */
    private val _activityFlow: MutableStateFlow<WeakReference<ComponentActivity?>> =
        MutableStateFlow(WeakReference(null))

    val activityFlow: Flow<ComponentActivity> = _activityFlow
        .asStateFlow()
        .map { it.get() }
        .filterNotNull()
        .filter { isValidLifecycleState(it) }

    /**
     * Returns the current activity only if it is at least in a STARTED state
     */
    val currentActivity: ComponentActivity?
        get() = _activityFlow
            .value
            .get()
            ?.takeIf { isValidLifecycleState(it) }

    /**
     * Returns the current activity.
     * If current activity is null this will throw an exception.
     */
    val requireActivity: ComponentActivity
        get() = requireNotNull(currentActivity) {
            "Portal SDK reached unexpected state: Current activity is null."
        }

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // No-op
    }

    override fun onActivityStarted(activity: Activity) {
        // No-op
    }

    /**
     * An activity that is not a ComponentActivity stores an empty reference, which hides any
     * earlier activity until the next ComponentActivity resumes.
     */
    override fun onActivityResumed(activity: Activity) {
        _activityFlow.value = WeakReference(activity as? ComponentActivity)
    }

    override fun onActivityPaused(activity: Activity) {
        // No-op
    }

    override fun onActivityStopped(activity: Activity) {
        // No-op
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // No-op
    }

    override fun onActivityDestroyed(activity: Activity) {
        // No-op
    }

    /**
     * STARTED and RESUMED pass, while INITIALIZED, CREATED and DESTROYED fail, so a stopped
     * activity may still be held by the reference but is reported as absent.
     */
    @VisibleForTesting
    internal fun isValidLifecycleState(activity: ComponentActivity) =
        activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
