/*
 * Immutable record of one backup share pair: its id, backup method, creation string and status.
 */
package io.elnovan.android.api.data

import io.elnovan.android.mpc.data.BackupMethods

data class ClientResponseBackupSharePair(
    val id: String,
    val backupMethod: BackupMethods,
    val createdAt: String,
    val status: PortalSharePairStatus
)
