/*
 * Generates MPC signing shares for the SECP256K1 and ED25519 curves concurrently and reports
 * progress through the caller's callback. Each raw result is parsed with Gson, checked for an
 * error, and returned in a map keyed by curve.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.MpcStatuses
import io.elnovan.android.mpc.data.PortalMpcGenerateResult
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.utils.errors.isValidError
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun Mpc.generateSigningSharesViaBinary(
    emitGeneratingShare: Boolean,
    progress: (MpcStatus) -> Unit,
    metadataString: String,
): MutableMap<PortalCurve, PortalMpcGeneratedShare> = coroutineScope {
        if (emitGeneratingShare) {
            progress(MpcStatus(MpcStatuses.GeneratingShare, false))
        }
        // Both async calls start before either await, so the two generations run in parallel;
        // under coroutineScope a failure in one cancels the other.
        val secp256k1Generate = async { getSigningShare(PortalCurve.SECP256K1, metadataString) }
        val ed25519Generate = async { getSigningShare(PortalCurve.ED25519, metadataString) }

        val secp256k1ShareResult = secp256k1Generate.await()
        val ed25519ShareResult = ed25519Generate.await()

        progress(MpcStatus(MpcStatuses.ParsingShare, false))
        val gson = Gson()
        val secp256k1Result =
            gson.fromJson(secp256k1ShareResult, PortalMpcGenerateResult::class.java)
        val ed25519Result = gson.fromJson(ed25519ShareResult, PortalMpcGenerateResult::class.java)
        // The secp256k1 result is checked first, so when both curves report errors only the
        // secp256k1 error is thrown.
        if (isValidError(secp256k1Result.error)) {
            throw PortalException.Mpc.MpcResultError(secp256k1Result.error)
        }

        // Throws IllegalArgumentException when no error was reported but data is null.
        requireNotNull(secp256k1Result.data)

        if (isValidError(ed25519Result.error)) {
            throw PortalException.Mpc.MpcResultError(ed25519Result.error)
        }

        requireNotNull(ed25519Result.data)

        mutableMapOf(
            PortalCurve.ED25519 to ed25519Result.data,
            PortalCurve.SECP256K1 to secp256k1Result.data
        )
    }
