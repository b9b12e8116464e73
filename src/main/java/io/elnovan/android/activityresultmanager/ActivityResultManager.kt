package io.elnovan.android.activityresultmanager

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object ActivityResultManager {
    /**
     * Each call draws its own registry key from this counter, so overlapping requests never share
     * a callback.
     */
    private val nextLocalRequestCode = AtomicInteger()

    /**
     * Launches an activity for result and suspends the coroutine until the result is delivered.
     *
     * @param contract The activity result contract to use
     * @param input The input for the contract
     * @return The result from the activity
     */
    suspend fun <I, O, C : ActivityResultContract<I, O>> requestResult(
        contract: C,
        input: I
    ): O {
        val activity = ActivityProvider.requireActivity
        var launcher: ActivityResultLauncher<I>? = null

        // The launcher stays registered until the result arrives or the coroutine fails
        return try {
            suspendCancellableCoroutine { continuation ->
                val key = "portal_req#${nextLocalRequestCode.getAndIncrement()}"

                // A launcher registered by key without a lifecycle owner stays registered until
                // unregistered explicitly, which the finally block does.
                launcher = activity.activityResultRegistry.register(
                    key,
                    contract,
                    object : ActivityResultCallback<O> {
                        override fun onActivityResult(result: O) {
                            continuation.resume(result)
                        }
                    })

                launcher!!.launch(input)
            }
        } finally {
            // Runs after the result arrives or on cancellation; launcher stays null if
            // registration threw.
            launcher?.unregister()
        }
    }
}
