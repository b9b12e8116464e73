/*
 * Records the client backup share as stored, refreshes the client, reloads keychain metadata, then
 * returns the store call's result.
 */
package io.elnovan.android.mpc

import io.elnovan.android.mpc.data.BackupMethods

/**
 * Marks the client backup share under [backupMethod] as stored, then
 * refreshes the client and reloads the keychain metadata before
 * returning the store result.
 */
internal suspend fun Mpc.backupRecovery(
    backupMethod: BackupMethods,
    traceId: String,
): Result<Boolean> {
    val result = api
        .storedClientBackupShare(true, backupMethod, traceId)

    // Refresh and reload run even when the store result is a failure.
    api.refreshClient(traceId)
    keychain.loadMetadata()

    return result
}
