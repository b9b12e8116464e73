/*
 * Recovers a signing share for the given curve from a backup share: it calls that curve's recover
 * method on mpc.mpc with the API key, hosts, backup share and metadata JSON, parses the returned
 * JSON with Gson into a PortalMpcGenerateResult and returns its data. Curves other than ED25519
 * and SECP256K1 throw Error.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.PortalMpcGenerateResult
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.utils.errors.MpcError
import io.elnovan.android.utils.errors.isValidError

internal suspend fun recoverSigningShareForCurve(
  curve: PortalCurve,
  mpc: Mpc,
  backupShare: String,
): PortalMpcGeneratedShare {
  return when (curve) {
    PortalCurve.ED25519 -> {
      val recoverSigningEd25519Result = mpc.mpc.recoverEd25519(
        mpc.apiKey,
        mpc.host,
        backupShare,
        mpc.apiHost,
        mpc.metadata.toJsonString()
      )

      val parsedResult = Gson().fromJson(
        recoverSigningEd25519Result,
        PortalMpcGenerateResult::class.java
      )

      // Short-circuit the flow if theres an error in the recover flow
      if (isValidError(parsedResult.error)) {
        throw MpcError(parsedResult.error)
      }

      // Reached only when isValidError rejected the error field; a null data field then throws
      // IllegalArgumentException.
      requireNotNull(parsedResult.data)
    }
    PortalCurve.SECP256K1 -> {
      val recoverSigningSecp256k1Result = mpc.mpc.recoverSecp256k1(
        mpc.apiKey,
        mpc.host,
        backupShare,
        mpc.apiHost,
        mpc.metadata.toJsonString()
      )

      val parsedResult = Gson().fromJson(
        recoverSigningSecp256k1Result,
        PortalMpcGenerateResult::class.java
      )

      // Short-circuit the flow if theres an error in the recover flow
      if (isValidError(parsedResult.error)) {
        throw MpcError(parsedResult.error)
      }

      // Same check as the ED25519 branch, so both curves fail the same way.
      requireNotNull(parsedResult.data)
    }
    else -> throw Error("[PortalMpc] Unsupported curve: $curve")
  }
}
