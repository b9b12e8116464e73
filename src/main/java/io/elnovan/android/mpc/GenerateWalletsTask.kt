/*
 * Generates a new MPC wallet from start to finish. It rejects unsupported versions and concurrent
 * modifications, then produces signing shares for both curves, either through the API's
 * pre-generated path or the local binary. It stores the shares in the keychain, reports them to
 * the backend as stored and returns the addresses for each namespace. All collaborators come from
 * the injected mpc object. Its isWalletModificationInProgress flag is shared state: it is set
 * before work starts and cleared on success or on any thrown error, so an overlapping call fails
 * fast.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalMpcShareStatus
import io.elnovan.android.api.data.PortalMpcShareType
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.MpcStatuses
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.generateTraceId
import io.elnovan.android.utils.events.MetricsEvents
import java.util.concurrent.CancellationException

/**
 * progress receives StoringShare before storage and Done on success; the generation calls are also
 * handed it.
 */
internal class GenerateWalletsTask(
    private val mpc: Mpc,
    private val progress: (MpcStatus) -> Unit
) {

    /**
     * This function is the main entry point for wallet generation. It orchestrates the entire
     * process, including validation, share generation, and secure storage.
     *
     * @return A [Map] of [PortalNamespace] to their string addresses.
     * @throws [PortalException]
     */
    @Suppress("LongMethod", "CyclomaticComplexMethod")
    @Throws(Exception::class)
    suspend operator fun invoke(): Map<PortalNamespace, String> {
        // Check if the MPC version is supported
        if (mpc.version != "v6") {
            throw PortalException.Mpc.MpcVersionNoLongerSupported("Generate")
        }

        // Check if wallet modification is already in progress
        if (mpc.isWalletModificationInProgress) {
            throw PortalException.Mpc.WalletModificationAlreadyInProgress()
        }

        // Set only after both guards pass, so a rejected call never clears a flag owned by a call
        // that is still running.
        mpc.isWalletModificationInProgress = true

        // 1. Generate a request ID for tracing
        val reqId = generateTraceId()

        // Reset the in-progress flag if anything below fails
        try {
            // 2. Validate the keychain storage option
            mpc.validate({ mpc.keychain.validateOperations() }, "Keychain")

            // 3. Update metadata with request ID and clear backup method
            mpc.metadata.backupMethod = null
            // The trace ID is written before serializing, so the metadata string carries the same
            // reqId later sent with the status update and refresh.
            mpc.metadata.reqId = reqId
            val metadataString = mpc.metadata.toJsonString()

            // 4. Generate signing shares (Ed25519 and SECP256K1)
            val featureFlags = mpc.featureFlags
            val generateResponse = if (featureFlags?.usePreGeneratedWallet == true) {
                try {
                    mpc.generateSigningSharesViaApi(metadataString, progress)
                } catch (err: Throwable) {
                    // Cancellation and JVM Errors propagate unchanged, so cancelling the coroutine
                    // or a fatal fault never triggers the binary fallback.
                    if (err is CancellationException) throw err
                    if (err is Error) throw err
                    // Only errors that Mpc.isRetryableServerError accepts fall back to the binary;
                    // any other error is rethrown and reaches the outer catch.
                    if (Mpc.isRetryableServerError(err)) {
                        PortalLogger.error("[PortalMpc] Pre-generated wallet generation failed with a server (5xx) error, falling back to the binary.", err)
                        // The fallback reuses the same metadata string and progress callback as
                        // the API attempt.
                        mpc.generateSigningSharesViaBinary(metadataString, progress, false)
                    } else {
                        PortalLogger.error("[PortalMpc] Pre-generated wallet generation failed with a non-retryable error; not falling back to the binary.", err)
                        throw err
                    }
                }
            } else {
                mpc.generateSigningSharesViaBinary(metadataString, progress)
            }

            // requireNotNull throws IllegalArgumentException if either curve is absent from the
            // response; the outer catch clears the flag and rethrows it.
            val ed25519Share = requireNotNull(generateResponse[PortalCurve.ED25519])
            val secp256k1Share = requireNotNull(generateResponse[PortalCurve.SECP256K1])

            // 5. Extract share IDs from the generation response
            val ed25519ShareId = ed25519Share.share.signingSharePairId
            val secp256k1ShareId = secp256k1Share.share.signingSharePairId

            // Both IDs must be present because they are reported together to the backend as a
            // single list.
            if (ed25519ShareId.isNullOrEmpty() || secp256k1ShareId.isNullOrEmpty()) {
                throw PortalException.Mpc.UnableToDeriveShareId("signing")
            }

            val shareIds = listOf(ed25519ShareId, secp256k1ShareId)

            // 6. Securely store the generated shares
            progress(MpcStatus(MpcStatuses.StoringShare, false))
            // The whole response map is serialized with gson, so both curves are stored in one
            // call.
            mpc.keychain.storeShares(mpc.gson.toJson(generateResponse))

            // 7. Notify the backend that the shares have been stored on the client
            mpc.api.updateSharePairStatus(
                PortalMpcShareType.SIGNING,
                PortalMpcShareStatus.STORED_CLIENT,
                shareIds,
                reqId
            )

            // 8. Refresh client state and get wallet addresses
            mpc.api.refreshClient(reqId)
            mpc.keychain.loadMetadata()
            val addresses = mpc.keychain.getAddresses()

            // Fire-and-forget metrics for wallet creation
            kotlin.runCatching {
                // The !! throws if no EIP155 address exists, but runCatching absorbs it, so a
                // missing address or a failed track call only skips the metric.
                mpc.api.track(
                    MetricsEvents.WalletCreated.eventName,
                    mutableMapOf("address" to addresses[PortalNamespace.EIP155]!!)
                )
            }

            progress(MpcStatus(MpcStatuses.Done, true))
            // Cleared before returning on success; the catch below clears it on every failure
            // path.
            mpc.isWalletModificationInProgress = false

            return addresses
        } catch (err: Throwable) {
            // Catching Throwable resets the flag even on cancellation, and the same exception is
            // rethrown to the caller.
            mpc.isWalletModificationInProgress = false
            throw err
        }
    }
}
