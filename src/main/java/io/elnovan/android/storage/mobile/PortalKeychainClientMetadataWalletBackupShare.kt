/*
 * Records one backup share's id, backup method and pair status, and keeps its creation time as an
 * unparsed string.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.api.data.PortalSharePairStatus
import io.elnovan.android.mpc.data.BackupMethods

data class PortalKeychainClientMetadataWalletBackupShare(
    val backupMethod: BackupMethods,
    val createdAt: String,
    val id: String,
    val status: PortalSharePairStatus,
)
