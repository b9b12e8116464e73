/*
 * Wraps Google Drive REST v3 calls for storing and reading backup text files, sending every
 * request through the injected HttpRequester with a bearer token. Each token comes from
 * getGDriveAccessToken, which throws StorageAuthError unless auth reports a signed-in user with a
 * non-empty token, so signIn or validateOperations must succeed before the file operations can
 * work. write chains the other calls: it looks up an existing file by name, deletes it, resolves
 * the target folder from backupOption, then uploads a multipart body. Responses are parsed with
 * Gson into the GDrive data classes.
 */
package io.elnovan.android.storage.cloud.google

import androidx.activity.ComponentActivity
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.elnovan.android.activityresultmanager.ActivityProvider
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.storage.cloud.google.data.GDriveBackupOption
import io.elnovan.android.storage.cloud.google.data.GDriveDeleteResponse
import io.elnovan.android.storage.cloud.google.data.GDriveFile
import io.elnovan.android.storage.cloud.google.data.GDriveFilesListResponse
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.requesters.HttpRequester
import java.io.FileNotFoundException
import java.net.URLEncoder
import kotlin.jvm.Throws
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Handles all HTTP operations related to GDrive.
 * Use this class to interact with the GDrive API.
 */
internal open class GDriveClient(
    private val backupOption: GDriveBackupOption,
    @get:VisibleForTesting
    val auth: GDriveAuth,
    private val httpRequester: HttpRequester = HttpRequester(GOOGLE_APIS_BASE_URL),
) {
    /**
     * BOUNDARY separates the multipart parts built in buildMultipartFormData and is also named in
     * write's Content-Type header, so both uses must stay identical.
     */
    companion object {
        private const val GOOGLE_APIS_BASE_URL = "https://www.googleapis.com"
        private const val BOUNDARY = "portal-backup-share"
    }

    fun getActivity(): ComponentActivity {
        return ActivityProvider.requireActivity
    }

    /**
     * Any exception while fetching the token, sending or parsing is swallowed and yields false.
     * The parsed response is discarded, so true only means nothing threw.
     */
    suspend fun delete(id: String): Boolean {
        return runCatching {
            val path = "/drive/v3/files/${id}"
            val headers = mutableMapOf<String, String>(
                "Authorization" to "Bearer ${getGDriveAccessToken()}"
            )
            val httpRequest = httpRequester.buildHttpRequest(
                url = httpRequester.baseUrl + path,
                method = "DELETE",
                headers = headers
            )

            val response = httpRequest.send()
            Gson().fromJson<GDriveDeleteResponse>(response, object : TypeToken<GDriveDeleteResponse>() {}.type)

            return@runCatching true
        }.getOrDefault(false)
    }

    /**
     * Returns the id of the first file whose name matches, or null when nothing matches or any
     * step throws. For "backup" the query becomes name%3D%27backup%27. The app data space is
     * searched when isInAppDataFolder is true, otherwise the user's own files.
     */
    suspend fun getIdForFilename(filename: String, isInAppDataFolder: Boolean): String? {
        val listFileResponse = runCatching {
            val filenameEncoded = URLEncoder.encode("name='$filename'", "utf-8")
            val space = if (isInAppDataFolder) "spaces=appDataFolder" else "corpora=user"
            val path = "/drive/v3/files?$space&q=$filenameEncoded"
            val headers = headers()
            val httpRequest = httpRequester.buildHttpRequest(
                httpRequester.baseUrl + path, "GET", headers
            )

            val response = httpRequest.send()
            PortalLogger.debug("[Portal.HttpRequester] Http Response: $response")

            Gson().fromJson<GDriveFilesListResponse>(response, object : TypeToken<GDriveFilesListResponse>() {}.type)
        }.getOrNull()

        return listFileResponse?.let {
            // When several files share the name, only the first listed id is returned.
            if (it.files.isNotEmpty()) it.files[0].id else null
        }
    }

    /**
     * Unlike delete and getIdForFilename, failures here are not caught and reach the caller.
     * alt=media makes Drive return the file's content instead of its metadata.
     */
    suspend fun read(id: String): String {
        val path = "/drive/v3/files/${id}?alt=media"
        val headers = headers()

        val httpRequest = httpRequester.buildHttpRequest(
            httpRequester.baseUrl + path, "GET", headers
        )

        val response = httpRequest.send()
        // The response holds the stored file content, so it is not logged.
        PortalLogger.debug("[Portal.HttpRequester] Http Response received")

        return response
    }

    /**
     * Saves the given `content` into a GDrive file with the provided `filename`.
     */
    suspend fun write(filename: String, content: String): String? {
        // Delete the existing file if it exists
        val existingFileId = getIdForFilename(filename, backupOption.useAppDataFolderForBackup);
        // The old file is removed before uploading, so the name is not duplicated. The Boolean
        // from delete is ignored, so a failed delete does not stop the upload.
        if (!existingFileId.isNullOrEmpty()) {
            delete(existingFileId);
        }

        // CustomFolder resolves to a named folder, found or created, while both app data variants
        // upload into the hidden appDataFolder. This when has no else branch, so any new option
        // type must be handled here.
        val folder = when (backupOption) {
            is GDriveBackupOption.CustomFolder -> {
                getOrCreateCustomFolder(backupOption.folderName)
            }
            is GDriveBackupOption.AppDataFolder,
            is GDriveBackupOption.AppDataFolderWithFallback -> {
                getAppDataFolder()
            }
        }

        // Upload new file
        val metadata = mutableMapOf(
            "name" to filename,
            "parents" to listOf(folder.id)
        )

        // The metadata names the file and places it in the resolved folder through its single
        // parent id.
        val body = buildMultipartFormData(content, metadata);
        val path = "/upload/drive/v3/files?ignoreDefaultVisibility=true&uploadType=multipart"
        val headers = mutableMapOf(
            "Authorization" to "Bearer ${getGDriveAccessToken()}",
            "Content-Type" to "multipart/related; boundary=$BOUNDARY"
        )

        // The finished multipart string is handed over under the rawBody key instead of as a map
        // of fields.
        val requestMap = mutableMapOf<String, Any>("rawBody" to body)

        val httpRequest = httpRequester.buildHttpRequest(
            url = httpRequester.baseUrl + path,
            method = "POST",
            headers = headers,
            body = requestMap
        )

        val response = httpRequest.send()
        val gDriveFile = Gson().fromJson<GDriveFile>(response, object : TypeToken<GDriveFile>() {}.type)

        // The id of the newly created file is returned, or null when the parsed id is empty.
        return if (gDriveFile.id.isNotEmpty()) gDriveFile.id else null
    }

    /**
     * Validates that everything is set up to perform requests to the GDrive API.
     */
    @Throws(Exception::class)
    suspend fun validateOperations(): Boolean {
        // Check if user is signed in
        if (!auth.isSignedIn()) {
            // The result of signIn is not checked here. The permission and token checks below
            // decide whether validation passes.
            auth.signIn()
        }

        //Check if user granted permissions to Google Drive
        val areGDrivePermissionsGranted = auth.validateGDrivePermissions()
        // Missing Drive permissions are reported as a user-recoverable error rather than a storage
        // auth error.
        if (!areGDrivePermissionsGranted) {
            throw UserRecoverableGDriveException("Google Drive permissions are not granted.")
        }

        // User should have been signed in already. If not, bail early.
        val accessToken = auth.getAccessToken()
        if (accessToken.isEmpty()) {
            throw UserRecoverableGDriveException("Unable to access Google Drive. User is not authenticated.")
        }

        return true
    }

    /**
     * Creates a multipart form data string body used to upload files to GDrive.
     */
    private fun buildMultipartFormData(content: String, metadata: Map<String, Any>): String {
        // Builds two parts: JSON metadata, then plain-text content. With metadata
        // {"name":"f","parents":["p1"]} and content "abc", the body is the boundary line, the JSON
        // header and object, the boundary again, the text header and abc, then the closing
        // --portal-backup-share--.
        return arrayOf(
            "--$BOUNDARY\n",
            "Content-Type: application/json; charset=UTF-8\n\n",
            "${Gson().toJson(metadata)}\n",
            "--$BOUNDARY\n",
            "Content-Type: text/plain\n\n",
            "$content\n",
            "--$BOUNDARY--"
        ).joinToString("")
    }

    /**
     * Creates a folder with the given `folderName` in google drive and returns the GDriveFile
     * instance of the created folder.
     */
    private suspend fun createFolder(folderName: String): GDriveFile {
        // The parent "root" creates the folder at the top level of the user's My Drive.
        val body = mutableMapOf<String, Any>(
            "name" to folderName,
            "mimeType" to "application/vnd.google-apps.folder",
            "parents" to arrayOf("root")
        )

        val path = "/drive/v3/files?ignoreDefaultVisibility=true"
        val httpRequestHeaders = headers()
        // Content-Length is set from the length of Gson's JSON form of the same map that is sent
        // as the body.
        httpRequestHeaders["Content-Length"] = Gson().toJson(body).length.toString()
        val httpRequest = httpRequester.buildHttpRequest(
            url = httpRequester.baseUrl + path,
            method = "POST",
            headers = httpRequestHeaders,
            body = body
        )

        val response = httpRequest.send()
        return Gson().fromJson<GDriveFile>(response, object : TypeToken<GDriveFile>() {}.type)
    }

    /**
     * Get or Create a Google Drive folder based on the provided `folderName`.
     *
     * If not found, it will create a new one.
     */
    private suspend fun getOrCreateCustomFolder(folderName: String): GDriveFile {
        // Folders are searched by name only, with no mimeType or parent filter, and the first
        // match is reused. A FileNotFoundException also leads to creating the folder. Other
        // exceptions reach the caller.
        return try {
            val filenameEncoded = URLEncoder.encode("name='$folderName'", "utf-8")
            val path = "/drive/v3/files?q=$filenameEncoded"

            val httpRequestHeaders = headers()
            val httpRequest = httpRequester.buildHttpRequest(
                url = httpRequester.baseUrl + path,
                method = "GET",
                headers = httpRequestHeaders
            )
            val response = httpRequest.send()
            PortalLogger.debug("[Portal.HttpRequester] Http Response: $response")
            val existingFolder = Gson().fromJson<GDriveFilesListResponse>(
                response,
                object : TypeToken<GDriveFilesListResponse>() {}.type
            )

            if (existingFolder.files.isNotEmpty()) {
                return existingFolder.files[0]
            }

            createFolder(folderName)
        } catch (e: FileNotFoundException) {
            PortalLogger.debug("[Portal.GoogleStorage] No existing folder found. Creating one.")
            createFolder(folderName)
        }
    }

    /**
     * Gets the app data folder from Google Drive
     * @return The app data folder as a GDriveFile
     */
    private suspend fun getAppDataFolder(): GDriveFile {
        // appDataFolder is Drive's alias for the app's hidden data folder, so no lookup by name is
        // needed.
        val path = "/drive/v3/files/appDataFolder"
        val httpRequestHeaders = headers()
        val httpRequest = httpRequester.buildHttpRequest(
            url = httpRequester.baseUrl + path,
            method = "GET",
            headers = httpRequestHeaders
        )
        val response = httpRequest.send()
        PortalLogger.debug("[Portal.HttpRequester] Http Response: $response")

        return Gson().fromJson<GDriveFile>(response, object : TypeToken<GDriveFile>() {}.type)
    }

    /**
     * A new mutable map is built on every call so callers such as createFolder can add headers.
     * Each call fetches the token again and can throw StorageAuthError.
     */
    private suspend fun headers(): MutableMap<String, String> {
        return mutableMapOf(
            "Accept" to "application/json",
            "Authorization" to "Bearer ${getGDriveAccessToken()}",
            "Content-Type" to "application/json"
        )
    }

    fun signOut() {
        // Sign-out runs in GlobalScope and is not awaited, so this returns before auth.signOut
        // completes.
        GlobalScope.launch {
            auth.signOut()
        }
    }

    suspend fun isSignedIn(): Boolean {
        return auth.isSignedIn()
    }

    suspend fun signIn(): Boolean {
        return auth.signIn()
    }

    private suspend fun getGDriveAccessToken(): String {
        // If user is signed in
        if (this.auth.isSignedIn()) {
            // Try to get access token
            val token = this.auth.getAccessToken()
            // If access is granted
            if (token.isNotEmpty()) {
                // getAccessToken is called a second time here, and it is that second value that is
                // returned.
                return this.auth.getAccessToken()
            }
        }

        // Reached when the user is not signed in or the token is empty.
        throw PortalException.Storage.StorageAuthError("Unable to access Google Drive. User is not authenticated.")
    }
}
