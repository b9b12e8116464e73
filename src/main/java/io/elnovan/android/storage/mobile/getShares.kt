/*
 * Reads this client's MPC shares as a map from curve to generated share, falling back through
 * older storage keys when the current one fails. The "<id>.shares" JSON map is tried first. Any
 * throwable, including a missing or null entry, moves on to "<id>.share", then
 * "<id>.PortalMpc.DkgResult", then a key with no client prefix. Each fallback parses a single
 * MpcShare and returns it as the only entry, under SECP256K1. When all four fail, the error thrown
 * is "No user share found on device storage".
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.MpcShare
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare

internal suspend fun Keychain.getShares(): Map<PortalCurve, PortalMpcGeneratedShare> {
    val client = this.getClient()
    val sharesKey = "${client.id}.shares"

    // The catch below takes every Throwable, so a parse failure is handled the same way as an
    // absent entry.
    return try {
        val sharesString = read(sharesKey)
        gson.fromJson(
            sharesString,
            PortalKeychainClientSharesType
        ) ?: throw IllegalArgumentException("No shares entry found")
    } catch (err: Throwable) {

        try {
            val legacyStorageKey = "${client.id}.share"
            val legacyShareString = read(legacyStorageKey)
            if (legacyShareString.isNullOrEmpty()) throw IllegalArgumentException("No legacy share entry found")
            val legacyShare = gson.fromJson(legacyShareString, MpcShare::class.java) ?: throw IllegalArgumentException("No legacy share entry found")

            // A null signingSharePairId becomes an empty string, so the generated share always
            // carries a non-null id.
            mutableMapOf(
                PortalCurve.SECP256K1 to PortalMpcGeneratedShare(
                    legacyShare.signingSharePairId ?: "",
                    legacyShare
                )
            )
        } catch (legacyError: Throwable) {
            try {
                val deprecatedStorageKey = "${client.id}.PortalMpc.DkgResult"
                val deprecatedShareString = read(deprecatedStorageKey)
                // Throwing here is caught by the next catch, so an empty entry leads to the final
                // key rather than surfacing legacyError.
                if (deprecatedShareString.isNullOrEmpty()) throw legacyError
                val deprecatedShare = gson.fromJson(deprecatedShareString, MpcShare::class.java) ?: throw IllegalArgumentException("No deprecated share entry found")

                mutableMapOf(
                    PortalCurve.SECP256K1 to PortalMpcGeneratedShare(
                        deprecatedShare.signingSharePairId ?: "",
                        deprecatedShare
                    )
                )
            } catch (deprecatedError: Throwable) {
                // This key is read without the client id, so it does not depend on which client is
                // loaded.
                val legacyStorageKey = "PortalMpc.DgkResult"
                val legacyShareString = read(legacyStorageKey)
                if (legacyShareString.isNullOrEmpty()) throw IllegalArgumentException("No user share found on device storage")
                val legacyShare = gson.fromJson(legacyShareString, MpcShare::class.java) ?: throw IllegalArgumentException("No user share found on device storage")

                mutableMapOf(
                    PortalCurve.SECP256K1 to PortalMpcGeneratedShare(
                        legacyShare.signingSharePairId ?: "",
                        legacyShare
                    )
                )
            }
        }
    }
}
