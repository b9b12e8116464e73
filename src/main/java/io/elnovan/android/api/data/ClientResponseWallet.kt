/*
 * Immutable wallet record combining its id, curve, public key and separate lists of backup and
 * signing share pairs.
 */
package io.elnovan.android.api.data

import io.elnovan.android.PortalCurve

data class ClientResponseWallet(
    val id: String,
    val createdAt: String,
    val backupSharePairs: List<ClientResponseBackupSharePair>,
    val curve: PortalCurve,
    val ejectableUntil: String?,
    val publicKey: String,
    val signingSharePairs: List<ClientResponseSharePair>,
)
