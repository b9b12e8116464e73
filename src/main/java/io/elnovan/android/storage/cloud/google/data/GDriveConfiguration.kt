/*
 * Bundles the client id, the backup option and two flags that default to false.
 */
package io.elnovan.android.storage.cloud.google.data

data class GDriveConfiguration (
    val clientId: String,
    val gDriveBackupOption: GDriveBackupOption,
    val signOutAfterUse: Boolean = false,
    val useNewExperimentalGoogleAuthApi: Boolean = false,
) {
    /**
     * Delegates to the option, so AppDataFolderWithFallback also yields true here.
     */
    val useAppDataFolderForBackup: Boolean
        get() = gDriveBackupOption.useAppDataFolderForBackup
}
