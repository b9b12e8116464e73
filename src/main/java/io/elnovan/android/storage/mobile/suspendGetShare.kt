/*
 * Loads the MPC share for a namespace by trying four stored layouts in turn: a per-curve shares
 * map, a legacy single share, a deprecated DKG result, and finally a key with no client id prefix.
 * Any failure at one step, whether a thrown read, bad JSON, or a missing entry, falls through to
 * the next. Only the last step's failure reaches the caller.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.MpcShare
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare

internal suspend fun Keychain.getShareOnIo(namespace: PortalNamespace): PortalMpcGeneratedShare {
    // Derive `curve` from `namespace`
    val curve = namespaceToCurve(namespace)

    val client = getClient()

    val key = "${client.id}.shares"

    return try {
        val sharesString = read(key)
        val shares: Map<PortalCurve, PortalMpcGeneratedShare> =
            gson.fromJson(sharesString, PortalKeychainClientSharesType) ?: throw IllegalArgumentException("No shares entry found")
        // A missing curve throws, which sends control into the fallbacks even when other curves
        // are stored.
        shares[curve] ?: throw IllegalArgumentException("No share found for curve: $curve")
    } catch (_: Throwable) {
        try {
            val legacyShare = read("${client.id}.share")
            if (legacyShare.isNullOrEmpty()) {
                throw IllegalArgumentException("No legacy share entry found")
            }

            val parsedShare: MpcShare = gson.fromJson(legacyShare, MpcShare::class.java)
                ?: throw IllegalArgumentException("No legacy share entry found")
            // Older records hold a single share with no curve map, so the requested curve is
            // ignored and signingSharePairId, or an empty string, wraps it.
            PortalMpcGeneratedShare(parsedShare.signingSharePairId ?: "", parsedShare)
        } catch (_: Throwable) {
            try {
                val deprecatedShare = read("${client.id}.PortalMpc.DkgResult")
                if (deprecatedShare.isNullOrEmpty()) {
                    throw IllegalArgumentException("No deprecated share entry found")
                }

                val parsedShare: MpcShare = gson.fromJson(deprecatedShare, MpcShare::class.java)
                    ?: throw IllegalArgumentException("No deprecated share entry found")
                PortalMpcGeneratedShare(parsedShare.signingSharePairId ?: "", parsedShare)
            } catch (_: Throwable) {
                // This key has no client id, so it is shared across clients.
                val typoShare = read("PortalMpc.DgkResult")
                if (typoShare.isNullOrEmpty()) {
                    throw IllegalArgumentException("No typo share entry found")
                }

                val parsedShare: MpcShare = gson.fromJson(typoShare, MpcShare::class.java)
                    ?: throw IllegalArgumentException("No typo share entry found")
                PortalMpcGeneratedShare(parsedShare.signingSharePairId ?: "", parsedShare)
            }
        }
    }
}
