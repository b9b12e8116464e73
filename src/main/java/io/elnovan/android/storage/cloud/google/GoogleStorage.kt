/*
 * Keeps an encrypted backup share in Google Drive, handing encryption to PortalEncryption and
 * every Drive call to a GDriveClient. setup must run before anything else, because it assigns the
 * lateinit client and configuration that the other members use. Each storage operation signs in
 * first if needed. It then resolves the backup filename by asking the MPC layer for hashes of the
 * custodian and client ids and probing Drive for a file under each hash. Writes are checked by
 * reading the file back. Delete always signs out, while read and write sign out when
 * signOutAfterUse is set.
 */
package io.elnovan.android.storage.cloud.google

import android.util.Log

import androidx.activity.ComponentActivity

import com.google.gson.Gson

import io.elnovan.android.activityresultmanager.ActivityProvider
import io.elnovan.android.api.Api
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.EncryptedData
import io.elnovan.android.storage.CloudStorageAdapter
import io.elnovan.android.storage.cloud.google.data.CustodianClientHashesResponse
import io.elnovan.android.storage.cloud.google.data.GDriveBackupOption
import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration
import io.elnovan.android.utils.PortalEncryption

import kotlinx.coroutines.coroutineScope

public open class GoogleStorage(
    api: Api,
    private val encryption: PortalEncryption,
    private val mpc: PortalMobileMpc
) : CloudStorageAdapter {

    companion object {
        const val TAG = "[Portal:Google]"
    }

    /**
     * Nullable and reassignable; getFilename throws when it is null, so every read, write and
     * delete needs it set.
     */
    override var api: Api? = api

    public override var method: BackupMethods = BackupMethods.Gdrive

    /**
     * Used only to parse the hash response in getFilename.
     */
    private var gson = Gson()

    /**
     * Assigned only by setup; touching either field earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var drive: GDriveClient
    private lateinit var gDriveConfiguration: GDriveConfiguration

    val activity: ComponentActivity
        get() = ActivityProvider.requireActivity

    override fun decrypt(value: String, key: String): String {
        return encryption.decrypt(value, key)
    }

    override suspend fun delete(): Boolean {
        enforceAuth()

        // This name is resolved in the folder chosen by useAppDataFolderForBackup, so it may
        // differ from the name found in the custom folder.
        val filename = getFilename(useAppDataFolder = gDriveConfiguration.useAppDataFolderForBackup)

        Log.d(TAG, "Trying to delete backup file from GDrive")

        // With the AppData flag set, both folders are cleared; the custom folder is always tried,
        // under the name resolved in it.
        val removedFromAppDataFolder = if (gDriveConfiguration.useAppDataFolderForBackup) {
            delete(filename = filename, useAppDataFolder = true)
        } else {
            false
        }

        val customFolderFilename = if (gDriveConfiguration.useAppDataFolderForBackup) getFilename(useAppDataFolder = false) else filename
        val removedFromCustomFolder = delete(filename = customFolderFilename, useAppDataFolder = false)

        signOut()

        // True when at least one folder had the file and its delete succeeded; false when neither
        // folder held it.
        return removedFromAppDataFolder || removedFromCustomFolder
    }

    /**
     * A null or empty id means the file is absent from that folder, which is reported as false
     * rather than as an error.
     */
    private suspend fun delete(filename: String, useAppDataFolder: Boolean): Boolean {
        val folder = if (useAppDataFolder) "AppDataFolder" else "CustomFolder"
        val id = drive.getIdForFilename(filename, useAppDataFolder)
        if (id.isNullOrEmpty()) {
            Log.d(TAG, "File could not be found in folder $folder. Skipping delete.")
            return false
        }

        // A failed delete request counts as nothing removed.
        if (!drive.delete(id)) return false
        Log.d(TAG, "File deleted from folder $folder")
        return true
    }

    override fun encrypt(value: String): EncryptedData {
        return encryption.encrypt(value)
    }

    override suspend fun read(): String {
        enforceAuth()

        // The name is resolved in the folder chosen by useAppDataFolderForBackup; the fallback
        // below resolves it again in the custom folder.
        val filename = getFilename(useAppDataFolder = gDriveConfiguration.useAppDataFolderForBackup)

        Log.d(TAG, "Reading backup share from GDrive")

        // Both AppData options read the AppData folder first; only CustomFolder starts in the
        // custom folder.
        var response = when (gDriveConfiguration.gDriveBackupOption) {
            is GDriveBackupOption.AppDataFolder,
            is GDriveBackupOption.AppDataFolderWithFallback -> {
                Log.d(TAG, "AppDataFolder flag is enabled, trying to read from it.")
                read(filename = filename, useAppDataFolder = true)
            }
            is GDriveBackupOption.CustomFolder -> {
                Log.d(TAG, "Custom folder flag is enabled, trying to read from it")
                read(filename = filename, useAppDataFolder = false)
            }
        }

        // Fallback fires only on an empty result. For example, with AppDataFolderWithFallback and
        // no file in AppData, the first read returns an empty string, so the custom folder is
        // searched under its own resolved name.
        if (response.isEmpty() && gDriveConfiguration.gDriveBackupOption is GDriveBackupOption.AppDataFolderWithFallback) {
            Log.d(TAG, "Falling back from AppData folder to custom folder as " +
                    "GDriveBackupOption.AppDataFolderWithFallback option is used.")
            response = read(filename = getFilename(useAppDataFolder = false), useAppDataFolder = false)
        }

        // An empty string reaches the caller as the "no backup" result; nothing is thrown.
        if (response.isEmpty()) {
            Log.d(TAG, "No backup share found in GDrive")
        }

        if (gDriveConfiguration.signOutAfterUse) {
            signOut()
        }

        return response
    }

    /**
     * Returns an empty string for a missing file, which is why callers test isEmpty instead of
     * catching.
     */
    private suspend fun read(filename: String, useAppDataFolder: Boolean): String {
        val id = drive.getIdForFilename(filename, useAppDataFolder)
        if (id.isNullOrEmpty()) {
            return ""
        }

        return drive.read(id)
    }

    override suspend fun write(content: String): String {
        enforceAuth()

        Log.d(TAG, "[Portal.GoogleStorage] Getting filename")
        val filename = getFilename(useAppDataFolder = gDriveConfiguration.useAppDataFolderForBackup)

        Log.d(TAG, "[Portal.GoogleStorage] Starting to write to Google Drive")
        // The returned id is the only success signal; a null or empty id counts as a failed write.
        val id = drive.write(filename, content)
        if (id.isNullOrEmpty()) {
            // Each failure path signs out before throwing, whatever signOutAfterUse says.
            signOut()
            throw Error("Unable to write to Google Drive")
        }

        if (!wasFileSuccessfullySaved(fileId = id, content = content)) {
            signOut()
            throw Exception("Unable to verify that file was successfully saved")
        }

        Log.i(TAG, "File write double check successful, we are sure file was saved")

        if (gDriveConfiguration.signOutAfterUse) {
            signOut()
        }

        return id
    }

    /**
     * Costs one extra download per write and needs an exact string match with what was sent.
     */
    private suspend fun wasFileSuccessfullySaved(
        fileId: String,
        content: String,
    ): Boolean {
        return drive.read(fileId) == content
    }

    /**
     * Unlike read and write, this never signs out afterwards.
     */
    @Throws(Exception::class)
    override suspend fun validateOperations(): Boolean {
        enforceAuth()

        return drive.validateOperations()
    }

    /**
     * Sign-in runs only when no session exists; its result is only logged, so a failed sign-in
     * surfaces later in the Drive calls.
     */
    private suspend fun enforceAuth() {
        if (drive.isSignedIn()) {
            return
        }
        Log.d(TAG, "[Portal.GoogleStorage] Starting Google Sign-in")
        val user = drive.signIn()
        Log.d(TAG, "[Portal.GoogleStorage] Finished Google Sign-in. User: $user")
    }

    // Returns the first hash-based filename that already exists in Drive, or the default one.
    private suspend fun getFilename(useAppDataFolder: Boolean): String = coroutineScope {
        if (api == null) {
            throw Error("Cannot determine filename without a configured API")
        }
        val client = api?.getClient() ?: throw Error("Client data is not available")

        val requestJSON = """{"custodianId":"${client.custodian.id}","clientId":"${client.id}"}"""
        val response = mpc.getCustodianIdClientIdHashes(requestJSON)
        val parsedResponse = gson.fromJson(response, CustodianClientHashesResponse::class.java)

        val error = parsedResponse.error
        if (error != null) {
            throw Error("Failed to get hashes: ${error.message}")
        }

        val data = parsedResponse.data ?: throw Error("No data found in the response")

        // setOf keeps insertion order and drops duplicates, so the android hash is probed first.
        // Equal hashes are probed only once.
        val hashes = setOf(
            "${data.android}.txt",
            "${data.default}.txt",
            "${data.ios}.txt",
            "${data.reactNative}.txt",
            "${data.webSdk}.txt"
        )

        // Each candidate costs one Drive lookup, and the first name with an id wins.
        for (filename in hashes) {
            val id = drive.getIdForFilename(filename, useAppDataFolder)

            if (!id.isNullOrEmpty()) {
                return@coroutineScope filename
            }
        }

        // When no candidate exists, the default name is used, so a first write creates the file
        // under the default hash.
        return@coroutineScope "${data.default}.txt"
    }

    /**
     * An injected gDriveClient replaces the one built from config; either way, this call must come
     * before any Drive operation.
     */
    internal fun setup(config: GDriveConfiguration, gDriveClient: GDriveClient? = null) {
        gDriveConfiguration = config
        drive = gDriveClient
            ?: GDriveClient(
                config.gDriveBackupOption,
                buildGDriveAuth(config)
            )
    }

    /**
     * Needs setup to have run, because drive is lateinit.
     */
    public fun signOut() {
        drive.signOut()
    }

    public suspend fun isSignedIn(): Boolean {
        return drive.isSignedIn()
    }

    public suspend fun signIn(): Boolean {
        return drive.signIn()
    }

    /**
     * The useNewExperimentalGoogleAuthApi flag alone chooses between the two auth implementations.
     */
    @OptIn(ExperimentalApi::class)
    private fun buildGDriveAuth(config: GDriveConfiguration): GDriveAuth {
        return if (config.useNewExperimentalGoogleAuthApi) {
            NewGDriveAuth(config = config)
        } else {
            OldGDriveAuth(config = config)
        }
    }
}
