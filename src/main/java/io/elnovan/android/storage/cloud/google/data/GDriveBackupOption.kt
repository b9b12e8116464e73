/*
 * A sealed set of backup locations: two app-data-folder variants and one named custom folder.
 */
package io.elnovan.android.storage.cloud.google.data

sealed class GDriveBackupOption {
    companion object {
        const val DEFAULT_GDRIVE_FOLDER_NAME = "_PORTAL_MPC_DO_NOT_DELETE_"
    }

    data object AppDataFolder : GDriveBackupOption()
    data object AppDataFolderWithFallback : GDriveBackupOption()
    /**
     * Uses DEFAULT_GDRIVE_FOLDER_NAME when no folder name is given.
     */
    data class CustomFolder(val folderName: String = DEFAULT_GDRIVE_FOLDER_NAME) : GDriveBackupOption()

    /**
     * True for both app-data variants and false for every CustomFolder, whatever its name.
     */
    val useAppDataFolderForBackup: Boolean
        get() = this is AppDataFolder || this is AppDataFolderWithFallback
}
