/*
 * Backs up an optional Ed25519 share by turning its inner share into JSON for the mpc backup call.
 */
package io.elnovan.android.mpc

import io.elnovan.android.mpc.data.PortalMpcGeneratedShare

suspend fun Mpc.runEd25519Backup(
    ed25519Share: PortalMpcGeneratedShare?,
    metadataString: String
): String? {
    // Without a share there is nothing to back up, so the result is null.
    if (ed25519Share == null) return null
    return mpc.backupEd25519(
        apiKey, host,
        gson.toJson(ed25519Share.share), apiHost,
        metadataString
    )
}
