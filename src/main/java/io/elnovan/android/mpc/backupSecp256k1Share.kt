/*
 * Turns the required secp256k1 share's inner share into JSON and returns the string that the mpc
 * backup call gives.
 */
package io.elnovan.android.mpc

import io.elnovan.android.mpc.data.PortalMpcGeneratedShare

suspend fun Mpc.runSecp256k1Backup(
    secp256k1Share: PortalMpcGeneratedShare,
    metadataString: String
): String =
    mpc.backupSecp256k1(
        apiKey, host,
        gson.toJson(secp256k1Share.share), apiHost,
        metadataString
    )
