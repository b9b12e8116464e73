/*
 * Returns every stored share keyed by curve, trying the per-curve shares map first and then three
 * older single-share entries. A share from any older entry is wrapped as a one-element map under
 * SECP256K1. Failures cascade through nested runCatching blocks. Unlike getShare, running out of
 * entries yields null instead of an exception, though a throw from the final read or parse is not
 * caught here and still escapes.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.MpcShare
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare

internal suspend fun Keychain.getSharesOnIo(): Map<PortalCurve, PortalMpcGeneratedShare>? {
    val client = getClient()
    val key = "${client.id}.shares"

    return runCatching {
        val sharesString = read(key)
        val shares: Map<PortalCurve, PortalMpcGeneratedShare>? =
            gson.fromJson(sharesString, PortalKeychainClientSharesType)
        // gson.fromJson can return null, for example on empty input, so that case is turned into a
        // throw to reach the fallbacks.
        shares ?: throw IllegalArgumentException("No shares entry found")
    }.getOrElse {
        runCatching {
            // Fall back to the legacy 'share' entry.
            val share = read(client.id + ".share")
            if (!share.isNullOrEmpty()) {
                val clientShare: MpcShare =
                    gson.fromJson(share, MpcShare::class.java)
                        ?: throw IllegalArgumentException("No legacy share entry found")
                val signingSharePairId = clientShare.signingSharePairId ?: ""
                // Older entries carry no curve, so the share is always filed under SECP256K1 only.
                mutableMapOf(
                    PortalCurve.SECP256K1 to
                        PortalMpcGeneratedShare(signingSharePairId, clientShare),
                )
            } else {
                throw IllegalArgumentException("No legacy share entry found")
            }
        }.getOrElse { legacyError ->
            runCatching {
                // Fall back to the deprecated DkgResult entry.
                val deprecated = read(client.id + ".PortalMpc.DkgResult")
                if (!deprecated.isNullOrEmpty()) {
                    val clientShare: MpcShare =
                        gson.fromJson(deprecated, MpcShare::class.java)
                            ?: throw IllegalArgumentException("No deprecated share entry found")
                    val signingSharePairId = clientShare.signingSharePairId ?: ""
                    mutableMapOf(
                        PortalCurve.SECP256K1 to
                            PortalMpcGeneratedShare(signingSharePairId, clientShare),
                    )
                } else {
                    // Rethrowing the legacy failure moves control to the final fallback, just as
                    // any other throw would.
                    throw legacyError
                }
            }.getOrElse {
                // Fall back to the misspelled 'PortalMpc.DgkResult' entry.
                val typoEntry = read("PortalMpc.DgkResult")
                if (!typoEntry.isNullOrEmpty()) {
                    val clientShare: MpcShare =
                        gson.fromJson(typoEntry, MpcShare::class.java)
                            ?: throw IllegalArgumentException("Unable to parse share from device storage")
                    val signingSharePairId = clientShare.signingSharePairId ?: ""
                    mutableMapOf(
                        PortalCurve.SECP256K1 to
                            PortalMpcGeneratedShare(signingSharePairId, clientShare),
                    )
                } else {
                    // An empty or missing misspelled entry ends the search with null, so callers
                    // must handle having no shares at all.
                    null
                }
            }
        }
    }
}
