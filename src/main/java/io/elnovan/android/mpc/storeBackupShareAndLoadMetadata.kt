/*
 * Reports the backup share as stored for a method, refreshes the client and keychain metadata,
 * then returns the report's result.
 */
package io.elnovan.android.mpc

import io.elnovan.android.mpc.data.BackupMethods

suspend fun Mpc.storeBackupShareAndLoadMetadata(backupMethod: BackupMethods): Result<Boolean> {
    val success = api.storedClientBackupShare(true, backupMethod)

    api.refreshClient()
    keychain.loadMetadata()

    return success
}
