/*
 * Serializes a SECP256K1 backup's inner share to JSON and passes it, with the backup method and
 * progress callback, to recoverSigningShare for that curve.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare

internal suspend fun Mpc.recoverSecp256k1Share(
    secp256k1BackupShare: PortalMpcGeneratedShare,
    backupMethod: BackupMethods,
    progress: (MpcStatus) -> Unit
): PortalMpcGeneratedShare {
    val shareJson: String = this.gson.toJson(secp256k1BackupShare.share)
    return this.recoverSigningShare(
        PortalCurve.SECP256K1, shareJson, backupMethod, progress
    )
}
