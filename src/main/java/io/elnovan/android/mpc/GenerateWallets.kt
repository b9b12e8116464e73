/*
 * Creates a new SECP256K1 and ED25519 signing-share pair and returns the per-namespace addresses
 * read from the keychain. A busy flag blocks overlapping wallet changes. Both shares are generated
 * concurrently, parsed and checked, then stored as one bundle and reported as client-stored before
 * client and metadata are reloaded. Progress reports generating, parsing, storing, then done.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalMpcShareStatus
import io.elnovan.android.api.data.PortalMpcShareType
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.MpcStatuses
import io.elnovan.android.mpc.data.PortalMpcGenerateResult
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.errors.MpcError
import io.elnovan.android.utils.errors.isValidError
import io.elnovan.android.utils.events.MetricsEvents
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun Mpc.generateWallets(progress: (MpcStatus) -> Unit): Map<PortalNamespace, String> {
    // Only MPC version v6 is accepted; any other version fails before the busy flag is set, so
    // nothing needs resetting.
    if (this.version != "v6") {
        throw Error(
            "[PortalMpc] Generate is no longer supported for this version of MPC. Please use `version = v6`."
        )
    }
    // A call arriving while the flag is set is rejected; from here on, the finally block clears
    // the flag on every exit.
    if (this.isWalletModificationInProgress) {
        throw Error("[PortalMpc] A wallet modification operation is already in progress.")
    }
    this.isWalletModificationInProgress = true

    try {
        this.validate({ this.keychain.validateOperations() }, "Keychain")

        // Backup method is cleared, so the metadata sent with generation carries no backup choice.
        this.metadata.backupMethod = null
        val metadataString = this.metadata.toJsonString()

        progress(MpcStatus(MpcStatuses.GeneratingShare, false))

        // generate both concurrently with deferred
        // execute it asynchronously in parallel
        val (secp256k1ShareResult, ed25519ShareResult) = coroutineScope {
            // Both curves run as children of coroutineScope, so a failure in one cancels the other
            // and propagates out.
            val secp256k1Deferred = async {
                this@generateWallets.getSigningShare(PortalCurve.SECP256K1, metadataString)
            }
            val ed25519Deferred = async {
                this@generateWallets.getSigningShare(PortalCurve.ED25519, metadataString)
            }
            secp256k1Deferred.await() to ed25519Deferred.await()
        }

        progress(MpcStatus(MpcStatuses.ParsingShare, false))

        val secp256k1Result = Gson().fromJson(secp256k1ShareResult, PortalMpcGenerateResult::class.java)
        val ed25519Result = Gson().fromJson(ed25519ShareResult, PortalMpcGenerateResult::class.java)
        // A valid error in either result throws MpcError; null data then fails requireNotNull with
        // IllegalArgumentException.
        secp256k1Result.let { if (it.error.isValidError()) throw MpcError(it.error) }
        requireNotNull(secp256k1Result.data)
        ed25519Result.let { if (it.error.isValidError()) throw MpcError(it.error) }
        requireNotNull(ed25519Result.data)

        // Get Share IDs
        val (ed25519SharePairId, secp256k1SharePairId) = listOf(
            ed25519Result.data.share.signingSharePairId,
            secp256k1Result.data.share.signingSharePairId
        )
        // Both pair IDs must be non-empty because the status update below reports them as
        // client-stored.
        if (ed25519SharePairId.isNullOrEmpty() || secp256k1SharePairId.isNullOrEmpty()) {
            throw Error("[PortalMpc] Unable to derive share ID from generated share.")
        }
        val shareIds = listOf(ed25519SharePairId, secp256k1SharePairId)

        progress(MpcStatus(MpcStatuses.StoringShare, false))

        // store resulting share
        val shareBundle = mutableMapOf(
            PortalCurve.ED25519 to ed25519Result.data,
            PortalCurve.SECP256K1 to secp256k1Result.data,
        )

        // save to storage
        this.keychain.storeShares(this.gson.toJson(shareBundle))

        //Update Share Status to {StoredClient}
        api.updateSharePairStatus(
            PortalMpcShareType.SIGNING, PortalMpcShareStatus.STORED_CLIENT, shareIds
        )
        // Reloading follows the status update, so client and keychain metadata include the stored
        // shares before addresses are read.
        this.api.refreshClient()
        this.keychain.loadMetadata()

        val addresses = this.keychain.getAddresses()

        // Tracking is best effort: a missing EIP155 address or a tracking failure is swallowed.
        runCatching {
            val properties = mutableMapOf(
                Pair("address", addresses[PortalNamespace.EIP155]!!)
            )
            api.track(MetricsEvents.WalletCreated.eventName, properties)
        }

        progress(MpcStatus(MpcStatuses.Done, true))

        return addresses
    } finally {
        this.isWalletModificationInProgress = false
    }
}
