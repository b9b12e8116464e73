/*
 * Recovers a signing share from a backup share on either supported curve. It picks the
 * curve-specific recover call on the wrapped `mpc` client and passes it the receiver's `apiKey`,
 * `host`, `apiHost` and JSON-serialized metadata. It then parses the returned JSON into a
 * `PortalMpcGenerateResult` and returns its data.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.PortalMpcGenerateResult
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.utils.errors.isValidError

suspend fun Mpc.recoverSigningShareOnIo(
    curve: PortalCurve,
    backupShare: String
): PortalMpcGeneratedShare {
    when (curve) {
        PortalCurve.SECP256K1 -> {
            val result = mpc.recoverSecp256k1(
                apiKey,
                host,
                backupShare,
                apiHost,
                metadata.toJsonString()
            )
            val parsedResult = Gson().fromJson(result, PortalMpcGenerateResult::class.java)
            // An error that passes `isValidError` is thrown as `MpcResultError` before data is
            // read, so an error reply never yields a share.
            if (parsedResult.error.isValidError()) {
                throw PortalException.Mpc.MpcResultError(parsedResult.error)
            }
            // `requireNotNull` throws `IllegalArgumentException` when the reply carried neither a
            // valid error nor data.
            return requireNotNull(parsedResult.data)
        }

        PortalCurve.ED25519 -> {
            val result = mpc.recoverEd25519(
                apiKey,
                host,
                backupShare,
                apiHost,
                metadata.toJsonString()
            )
            val parsedResult = Gson().fromJson(result, PortalMpcGenerateResult::class.java)
            if (parsedResult.error.isValidError()) {
                throw PortalException.Mpc.MpcResultError(parsedResult.error)
            }
            return requireNotNull(parsedResult.data)
        }

        else -> {
            // Any other curve fails at once without calling the MPC client.
            throw PortalException.Mpc.UnsupportedCurve(curve.toString())
        }
    }
}
