/*
 * Holds one backup share pair's method, creation time, id and status.
 */
package io.elnovan.android.api.data

import io.elnovan.android.mpc.data.BackupMethods

data class BackupSharePairMetadata (
    val backupMethod: BackupMethods,
    val createdAt: String,
    val id: String,
    val status: ShareStatus
)
