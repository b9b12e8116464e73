/*
 * Keeps a per-curve buffer of presignatures in mobile storage, tops it up in background coroutines
 * and hands entries out one at a time. consumePresignature pops the oldest stored entry and
 * schedules a refill. Each fill runs fillBuffer, which drops expired entries, counts what is left
 * and calls preSign until the configured maximum is reached. preSign reads the curve's share,
 * calls the native presign with exponential-backoff retries and checks the JSON reply. Every
 * storage call goes through a private guard with a single mutex, and a per-curve flag stops two
 * fills for one curve from overlapping.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.mpc.data.MpcMetadata
import io.elnovan.android.mpc.data.PresignResponse
import io.elnovan.android.mpc.data.PresignRetryConfig
import io.elnovan.android.mpc.data.PresignatureEntry
import io.elnovan.android.mpc.data.PresignatureSupportedCurve
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.errors.isValidError
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Manages the presignature buffers per curve.
 *
 * Creates presignatures using [PortalMobileMpc.presign] and stores them in the keychain
 * for later use during signing. Buffer refill is triggered automatically after each consume.
 */
class PresignatureManager(
    private val apiKey: String,
    private val mpcHost: String,
    private val binary: PortalMobileMpc,
    private val keychain: MobileStorageAdapter,
    private val maxPresignaturesPerCurve: Map<PresignatureSupportedCurve, Int>,
    private val featureFlags: FeatureFlags?,
    private val retryConfig: PresignRetryConfig = PresignRetryConfig.DEFAULT,
    private val version: String = "v6",
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : PresignatureSource {

    /**
     * Shared by consumers and fill jobs, so pops, inserts, counts and cleanups for every curve are
     * serialised behind one mutex.
     */
    private val guard = PresignatureGuard()
    /**
     * Holds at most one tracked fill job per curve; launchFill reads it to avoid starting a second
     * job while one is active.
     */
    private val fillJobs = ConcurrentHashMap<PresignatureSupportedCurve, Job>()
    private val gson = Gson()

    /**
     * A curve missing from the map gets 0, so no fill is ever launched for it.
     */
    private fun maxForCurve(curve: PresignatureSupportedCurve): Int =
        maxPresignaturesPerCurve[curve] ?: 0

    // region Lifecycle

    /**
     * Start async buffer fills for each curve with a presignature limit > 0,
     * if presignatures are enabled. Returns immediately (does not block setup).
     */
    fun initializeBuffers() {
        // A null flags object counts as disabled.
        if (featureFlags?.usePresignatures != true) return
        // Cancelling first means calling this again restarts fills instead of stacking them on
        // jobs already running.
        cancelAllFillJobs()

        PortalLogger.info("[PresignatureManager] Initializing presignature buffers for curves: ${PresignatureSupportedCurve.entries}")

        for (curve in PresignatureSupportedCurve.entries) {
            val max = maxForCurve(curve)
            if (max > 0) {
                launchFill(curve)
            }
        }
    }

    // endregion

    // region PresignatureSource

    /**
     * Atomically pop the oldest presignature for the given curve and trigger an
     * async buffer refill. Returns null if the curve is unsupported or the buffer is empty.
     */
    override suspend fun consumePresignature(forCurve: PortalCurve): PresignatureEntry? {
        val presignatureCurve = PresignatureSupportedCurve.fromPortalCurve(forCurve)
            ?: return null

        // Runs under the guard mutex, so it cannot interleave with an insert or cleanup from a
        // running fill for the same curve.
        val entry = guard.pop(keychain, presignatureCurve.rawValue)
        if (entry != null) {
            PortalLogger.debug("[PresignatureManager] Consumed presignature ${entry.id} for $presignatureCurve, triggering refill")
            // A refill is scheduled only after a successful pop; an empty buffer returns null
            // without starting a fill.
            launchFill(presignatureCurve)
        } else {
            PortalLogger.debug("[PresignatureManager] No presignatures available for $presignatureCurve")
        }
        return entry
    }

    // endregion

    // region Deletion

    suspend fun deleteAll() {
        // Fill jobs are stopped first so background work does not keep filling buffers while they
        // are being cleared.
        cancelAllFillJobs()
        for (curve in PresignatureSupportedCurve.entries) {
            // A failure on one curve is logged and the loop moves on, so the other curves are
            // still deleted.
            try {
                keychain.deletePresignatures(curve.rawValue)
            } catch (e: Exception) {
                PortalLogger.error("[PresignatureManager] Failed to delete presignatures for $curve: ${e.message}")
            }
        }
        PortalLogger.info("[PresignatureManager] Deleted all presignatures")
    }

    // endregion

    // region Cleanup

    /** Cancel all background fill jobs and the scope's job. Call on teardown. */
    fun destroy() {
        cancelAllFillJobs()
        // This cancels the whole scope. Any later scope.launch, including one from
        // consumePresignature, starts a job that is already cancelled and never runs.
        scope.coroutineContext[Job]?.cancel()
    }

    // endregion

    // region Internal

    internal suspend fun preSign(curve: PresignatureSupportedCurve): PresignatureEntry? {
        // 1. Get Share Data
        val shares = try {
            // A storage failure and a missing share both end the presign with null rather than an
            // exception, so fillBuffer just skips that slot.
            keychain.getShares()
        } catch (e: Exception) {
            PortalLogger.error("[PresignatureManager] Failed to read shares for $curve: ${e.message}")
            return null
        }
        val shareData = shares?.get(curve.toPortalCurve())?.share ?: run {
            PortalLogger.error("[PresignatureManager] No share found for $curve")
            return null
        }

        // 2. Build metadata
        val shareDataJson = gson.toJson(shareData)
        // The first argument is passed as null and the platform string is a fixed literal; only
        // version and curve vary per call.
        val metadata = MpcMetadata(
            null,
            clientPlatformVersion = "9.1.0",
            mpcServerVersion = version,
            curve = curve.rawValue,
        )
        val metadataJson = metadata.toJsonString()

        // 3. Call presign with retry logic
        repeat(retryConfig.maxAttempts) { attempt ->
            try {
                // Checked before each attempt, so a cancelled fill stops retrying and returns null
                // instead of making another native call.
                currentCoroutineContext().ensureActive()
            } catch (e: CancellationException) {
                return null
            }

            try {
                // 4. Invoke native presign
                val responseJson = binary.presign(
                    clientApiKey = apiKey,
                    mpcHost = mpcHost,
                    shareStr = shareDataJson,
                    metadataStr = metadataJson,
                    curve = curve.toPortalCurve(),
                )

                // 5. Parse response
                val response = try {
                    // Gson returns null for empty input rather than throwing, which the elvis
                    // after the catch turns into the same parse exception.
                    gson.fromJson(responseJson, PresignResponse::class.java)
                } catch (e: Exception) {
                    throw PortalException.Presignature.UnableToParsePresignResponse()
                } ?: throw PortalException.Presignature.UnableToParsePresignResponse()

                // Check for MPC error
                if (response.error.isValidError()) {
                    // An MPC error is checked before the fields, so an error reply is never turned
                    // into a partial entry.
                    throw PortalException.Mpc.MpcResultError(response.error)
                }

                // Validate required fields
                val id = response.id
                val expiresAt = response.expiresAt
                val data = response.data
                // All three fields must be non-null and non-empty. Like the exceptions above, this
                // is thrown inside the try and caught below, so it uses up one retry attempt.
                if (id.isNullOrEmpty() || expiresAt.isNullOrEmpty() || data.isNullOrEmpty()) {
                    throw PortalException.Presignature.IncompletePresignResponse()
                }

                return PresignatureEntry(
                    id = id,
                    expiresAt = expiresAt,
                    data = data,
                )
            } catch (e: CancellationException) {
                return null
            } catch (e: Exception) {
                PortalLogger.warn("[PresignatureManager] Presign failed for $curve (attempt ${attempt + 1}/${retryConfig.maxAttempts}): ${e.message}")
                if (attempt < retryConfig.maxAttempts - 1) {
                    // Backoff grows geometrically from attempt 0. For example, with baseDelayMs
                    // 500 and multiplier 2, attempts 0, 1 and 2 wait 500, 1000 and 2000 ms, each
                    // capped at maxDelayMs. No delay follows the last attempt.
                    val delayMs = (retryConfig.baseDelayMs *
                        retryConfig.multiplier.pow(attempt.toDouble())).toLong()
                    val cappedDelay = min(delayMs, retryConfig.maxDelayMs)
                    delay(cappedDelay)
                }
            }
        }

        PortalLogger.error("[PresignatureManager] Presign failed for $curve after ${retryConfig.maxAttempts} attempts")
        return null
    }

    /**
     * Fill the buffer for the given curve up to maxPresignaturesPerCurve.
     * Acquires a per-curve lock to prevent concurrent fills.
     */
    internal suspend fun fillBuffer(curve: PresignatureSupportedCurve) {
        // Cancellation checkpoint
        try {
            currentCoroutineContext().ensureActive()
        } catch (e: CancellationException) {
            return
        }

        // This per-curve flag is a second check beside launchFill's job check. A direct or
        // overlapping call returns at once instead of waiting for the running fill.
        if (!guard.tryAcquireFillLock(curve.rawValue)) {
            PortalLogger.debug("[PresignatureManager] Buffer fill already in progress for $curve, skipping")
            return
        }
        // The finally releases the flag on every exit, including the early needed <= 0 return and
        // cancellation (NonCancellable lets a cancelled job wait for the mutex), so later fills
        // for this curve are not blocked.
        try {
            // Cleanup expired entries first.
            val cleaned = guard.cleanup(keychain, curve.rawValue)
            if (cleaned > 0) {
                PortalLogger.debug("[PresignatureManager] Cleaned up $cleaned expired presignatures for $curve")
            }

            val current = guard.getCount(keychain, curve.rawValue)
            // For example, with a maximum of 5 and 2 valid entries left after cleanup, needed is 3
            // and the loop makes three presign attempts.
            val needed = maxForCurve(curve) - current
            PortalLogger.debug("[PresignatureManager] Filling buffer for $curve: need $needed presignatures")
            if (needed <= 0) return

            var generated = 0
            for (i in 0 until needed) {
                // Cancellation checkpoint
                try {
                    currentCoroutineContext().ensureActive()
                } catch (e: CancellationException) {
                    break
                }
                // A failed presign skips this slot.
                val entry = preSign(curve) ?: continue
                try {
                    // Each insert takes the guard mutex separately. Consumers can pop between
                    // inserts because the mutex is not held for the whole fill.
                    guard.insert(keychain, curve.rawValue, entry)
                    generated++
                    PortalLogger.debug("[PresignatureManager] Generated presignature ${entry.id} for $curve")
                } catch (e: Exception) {
                    // A storage failure here loses that one presignature but lets the loop carry
                    // on with the remaining slots.
                    PortalLogger.error("[PresignatureManager] Failed to store presignature for $curve: ${e.message}")
                }
            }

            PortalLogger.debug("[PresignatureManager] Buffer fill complete for $curve: stored $generated/$needed")
        } finally {
            withContext(NonCancellable) { guard.releaseFillLock(curve.rawValue) }
        }
    }

    /**
     * Starts a background fill for the curve unless a tracked job for it is still active. Finished
     * or cancelled jobs are replaced with a new one.
     */
    private fun launchFill(curve: PresignatureSupportedCurve) {
        val existing = fillJobs[curve]
        if (existing != null && existing.isActive) return
        fillJobs[curve] = scope.launch { fillBuffer(curve) }
    }

    /**
     * Cancels each tracked job and removes it from the map, so the next launchFill always starts a
     * fresh job.
     */
    private fun cancelAllFillJobs() {
        for (curve in PresignatureSupportedCurve.entries) {
            fillJobs[curve]?.cancel()
            fillJobs.remove(curve)
        }
    }

    // endregion

    // region Concurrency Guard

    /**
     * Serializes access to presignature storage with a mutex and tracks
     * a per-curve lock to prevent concurrent fill operations.
     */
    private class PresignatureGuard {
        private val mutex = Mutex()
        /**
         * Contains the rawValue of every curve with a fill in progress; it is only read or changed
         * while holding the mutex.
         */
        private val activeFills = mutableSetOf<String>()

        /**
         * Returns true only for the caller that added the curve; callers that get false must not
         * call releaseFillLock.
         */
        suspend fun tryAcquireFillLock(curve: String): Boolean = mutex.withLock {
            if (activeFills.contains(curve)) {
                false
            } else {
                activeFills.add(curve)
                true
            }
        }

        suspend fun releaseFillLock(curve: String): Boolean = mutex.withLock {
            activeFills.remove(curve)
        }

        /**
         * Storage errors are logged and turned into null, so callers see the same result as an
         * empty buffer; cancellation is rethrown.
         */
        suspend fun pop(
            storage: MobileStorageAdapter,
            curve: String
        ): PresignatureEntry? {
            return mutex.withLock {
                try {
                    storage.popOldestPresignature(curve)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    PortalLogger.error("[PresignatureGuard] Failed to pop presignature for $curve: ${e.message}")
                    null
                }
            }
        }

        /**
         * Unlike the other guard methods, storage errors are not caught here, so fillBuffer logs
         * them itself.
         */
        suspend fun insert(
            storage: MobileStorageAdapter,
            curve: String,
            entry: PresignatureEntry
        ) {
            return mutex.withLock {
                storage.insertPresignature(curve, entry)
            }
        }

        /**
         * Returns how many expired entries were removed, or 0 if storage fails, so a failed
         * cleanup does not stop the fill.
         */
        suspend fun cleanup(
            storage: MobileStorageAdapter,
            curve: String
        ): Int {
            return mutex.withLock {
                try {
                    storage.cleanupExpiredPresignatures(curve)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    PortalLogger.error("[PresignatureGuard] Failed to cleanup expired presignatures for $curve: ${e.message}")
                    0
                }
            }
        }

        /**
         * A read failure reports 0, which makes fillBuffer try to generate the full maximum for
         * the curve.
         */
        suspend fun getCount(
            storage: MobileStorageAdapter,
            curve: String
        ): Int {
            return mutex.withLock {
                try {
                    storage.getPresignatures(curve).size
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    PortalLogger.error("[PresignatureGuard] Failed to read presignature count for $curve: ${e.message}")
                    0
                }
            }
        }
    }

    // endregion
}
