/*
 * Loads the client's share for one namespace by trying four storage locations in turn: the
 * per-curve shares map, then three older single-share entries read as MpcShare. Each attempt runs
 * inside runCatching, so any exception, including a missing entry or a failed parse, falls through
 * to the next attempt. The older entries carry no curve, so whichever one is found is returned
 * whatever the namespace's curve. Only when the final attempt also fails does its exception reach
 * the caller.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.MpcShare
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare

internal suspend fun Keychain.getShare(namespace: PortalNamespace): PortalMpcGeneratedShare {
    val curve = namespaceToCurve(namespace)
    val client = getClient()
    // The shares map is stored under the client id plus '.shares' and is keyed by PortalCurve.
    val key = "${client.id}.shares"

    return runCatching {
        val sharesString = read(key)
        val shares: Map<PortalCurve, PortalMpcGeneratedShare> =
            gson.fromJson(sharesString, PortalKeychainClientSharesType)
                ?: throw IllegalArgumentException("No shares entry found")
        // A map that exists but lacks this curve also throws, which still sends control to the
        // older fallbacks.
        shares[curve] ?: throw IllegalArgumentException("No share found for curve: $curve")
    }.getOrElse {
        runCatching {
            // Fall back to the legacy 'share' entry.
            val share = read(client.id + ".share")
            if (!share.isNullOrEmpty()) {
                val clientShare: MpcShare =
                    gson.fromJson(share, MpcShare::class.java)
                        ?: throw IllegalArgumentException("No legacy share entry found")
                // A missing signingSharePairId becomes an empty string rather than failing the
                // lookup.
                val signingSharePairId = clientShare.signingSharePairId ?: ""
                PortalMpcGeneratedShare(signingSharePairId, clientShare)
            } else {
                throw IllegalArgumentException("No legacy share entry found")
            }
        }.getOrElse {
            runCatching {
                // Fall back to the deprecated DkgResult entry.
                val deprecated = read(client.id + ".PortalMpc.DkgResult")
                if (!deprecated.isNullOrEmpty()) {
                    val clientShare: MpcShare =
                        gson.fromJson(deprecated, MpcShare::class.java)
                            ?: throw IllegalArgumentException("No deprecated share entry found")
                    val signingSharePairId = clientShare.signingSharePairId ?: ""
                    PortalMpcGeneratedShare(signingSharePairId, clientShare)
                } else {
                    throw IllegalArgumentException("No deprecated share entry found")
                }
            }.getOrElse {
                // Fall back to the misspelled 'PortalMpc.DgkResult' entry.
                val typoEntry = read("PortalMpc.DgkResult")
                // Unlike the other keys, this one has no client id prefix, so it is the same for
                // every client.
                if (!typoEntry.isNullOrEmpty()) {
                    val clientShare: MpcShare =
                        gson.fromJson(typoEntry, MpcShare::class.java)
                            ?: throw IllegalArgumentException("No signing shares on device")
                    val signingSharePairId = clientShare.signingSharePairId ?: ""
                    PortalMpcGeneratedShare(signingSharePairId, clientShare)
                } else {
                    throw IllegalArgumentException("No signing shares on device")
                }
            }
        }
    }
}
