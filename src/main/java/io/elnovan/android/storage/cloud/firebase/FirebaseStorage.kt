/*
 * Stores and fetches a backup encryption key on a remote backup service over HTTP. Each request is
 * authenticated with the Portal API key as a bearer token and a Firebase ID token in a custom
 * header. read and write switch to the IO dispatcher, take a token from the injected getToken
 * closure, and hand off to getEncryptionKey or putEncryptionKey, which build the URL from tbsHost
 * and the fixed encrypt-key path. A 401 from either request surfaces as
 * FirebaseUnauthorizedException, which read and write catch to fetch a token once more and retry a
 * single time. Local encryption and decryption go straight to the injected PortalEncryption.
 */
package io.elnovan.android.storage.cloud.firebase

import com.google.gson.Gson
import io.elnovan.android.api.Api
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.EncryptedData
import io.elnovan.android.storage.CloudStorageAdapter
import io.elnovan.android.utils.PortalEncryption
import io.elnovan.android.utils.PortalLogger
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The tbsHost property is normalized only once, at construction, so a value assigned to it later
 * skips the scheme logic below.
 */
open class FirebaseStorage(
    val apiKey: String,
    private val encryption: PortalEncryption,
    internal val getToken: suspend () -> String?,
    tbsHost: String = "backup.web.sdk.example",
) : CloudStorageAdapter {

    companion object {
        private const val TAG = "[Portal:Firebase]"
        private const val ENCRYPT_KEY_PATH = "/v1/backup/encrypt-key"
        private const val FIREBASE_TOKEN_HEADER = "X-Firebase-Token"
    }

    override var api: Api? = null
    override var method: BackupMethods = BackupMethods.Firebase

    private val gson = Gson()

    /**
     * Resolves the base URL for TBS API calls.
     * Uses https:// for remote hosts and http:// for local development (localhost / 127.0.0.1).
     */
    internal var tbsHost: String = when {
        tbsHost.startsWith("http://") || tbsHost.startsWith("https://") -> tbsHost
        tbsHost.startsWith("localhost") || tbsHost.startsWith("127.0.0.1") -> "http://$tbsHost"
        else -> "https://$tbsHost"
    }

    override fun decrypt(value: String, key: String): String {
        return encryption.decrypt(value, key)
    }

    override fun encrypt(value: String): EncryptedData {
        return encryption.encrypt(value)
    }

    /**
     * Reads the encryption key from TBS using the Firebase auth token.
     *
     * Uses the injected [getToken] closure to obtain a Firebase ID token. If the TBS
     * request fails with 401, the token is refreshed via [getToken] once and the request
     * is retried.
     */
    override suspend fun read(): String? = withContext(Dispatchers.IO) {
        PortalLogger.debug("$TAG Reading encryption key from TBS via Firebase auth")
        // A null token aborts before any request is made.
        val firebaseToken = getToken()
            ?: throw IllegalStateException("Firebase token is not available. Ensure the user is signed in.")

        try {
            getEncryptionKey(firebaseToken)
        } catch (e: FirebaseUnauthorizedException) {
            PortalLogger.debug("$TAG Got 401, refreshing token and retrying")
            val refreshedToken = getToken()
                ?: throw IllegalStateException("Firebase token refresh failed. Ensure the user is signed in.")
            getEncryptionKey(refreshedToken)
        }
    }

    /**
     * Writes (stores) the encryption key on TBS using the Firebase auth token.
     *
     * Uses the injected [getToken] closure to obtain a Firebase ID token. If the TBS
     * request fails with 401, the token is refreshed and the request is retried.
     */
    override suspend fun write(content: String): String? = withContext(Dispatchers.IO) {
        PortalLogger.debug("$TAG Storing encryption key on TBS via Firebase auth")
        val firebaseToken = getToken()
            ?: throw IllegalStateException("Firebase token is not available. Ensure the user is signed in.")

        try {
            // The same single-retry rule as read applies here. On success this returns the fixed
            // "ok" string from putEncryptionKey, not the stored key.
            putEncryptionKey(firebaseToken, content)
        } catch (e: FirebaseUnauthorizedException) {
            PortalLogger.debug("$TAG Got 401 on PUT, refreshing token and retrying")
            val refreshedToken = getToken()
                ?: throw IllegalStateException("Firebase token refresh failed. Ensure the user is signed in.")
            putEncryptionKey(refreshedToken, content)
        }
    }

    /**
     * Checks only local preconditions and sends no request. A blank API key or a null token throws
     * rather than returning false, so true is the only value this can return.
     */
    override suspend fun validateOperations(): Boolean {
        if (apiKey.isBlank()) {
            throw IllegalArgumentException("Portal API key is not configured")
        }
        getToken()
            ?: throw IllegalStateException("Firebase token is not available. Ensure the user is signed in.")
        return true
    }

    override suspend fun delete(): Boolean {
        // Always throws, so the stored key cannot be removed through this adapter.
        throw UnsupportedOperationException("Delete is not supported for Firebase storage")
    }

    // TBS GET request: Authorization: Bearer {portal_api_key} + X-Firebase-Token: {firebase_jwt}
    internal fun getEncryptionKey(firebaseToken: String): String {
        // The path is appended directly, so a tbsHost ending in a slash produces a double slash
        // before v1.
        val url = URL("${tbsHost}${ENCRYPT_KEY_PATH}")
        val connection = url.openConnection() as java.net.HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
            connection.setRequestProperty(FIREBASE_TOKEN_HEADER, firebaseToken)

            connection.connect()

            // The when below maps each status either to the key or to a thrown exception, so this
            // method never returns null.
            val statusCode = connection.responseCode

            PortalLogger.debug("$TAG GET $ENCRYPT_KEY_PATH response: $statusCode")

            return when (statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    // The body is read in full and the reader is closed by use before parsing.
                    // Only the encryptionKey field of the JSON is kept.
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    val response = gson.fromJson(body, EncryptKeyResponse::class.java)
                    response.encryptionKey
                }
                // A distinct exception type lets read tell a rejected token apart from other
                // failures and retry.
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    throw FirebaseUnauthorizedException("401 - Unauthorized")
                }
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    throw Exception("403 - Firebase account does not match this client")
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    throw Exception("404 - No encryption key found for Firebase backup method")
                }
                else -> {
                    // Any status not listed above, including any 2xx other than 200, throws with
                    // the server's status message.
                    throw Exception("$statusCode - ${connection.responseMessage}")
                }
            }
        } finally {
            // Runs on both return and throw, so the connection is released even when a status
            // branch throws.
            connection.disconnect()
        }
    }

    // TBS PUT request: Authorization: Bearer {portal_api_key} + X-Firebase-Token: {firebase_jwt}
    internal fun putEncryptionKey(firebaseToken: String, encryptionKey: String): String {
        val url = URL("${tbsHost}${ENCRYPT_KEY_PATH}")
        val connection = url.openConnection() as java.net.HttpURLConnection
        try {
            connection.requestMethod = "PUT"
            // Enables the request body; it must be set before outputStream is opened.
            connection.doOutput = true
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
            connection.setRequestProperty(FIREBASE_TOKEN_HEADER, firebaseToken)
            connection.setRequestProperty("Content-Type", "application/json")

            // The key is wrapped as JSON with the single field encryptionKey, the same field
            // getEncryptionKey reads back.
            val requestBody = gson.toJson(EncryptKeyRequest(encryptionKey = encryptionKey))
            connection.outputStream.use { os ->
                BufferedWriter(OutputStreamWriter(os, "UTF-8")).use { writer ->
                    writer.write(requestBody)
                    writer.flush()
                }
            }

            connection.connect()

            val statusCode = connection.responseCode

            PortalLogger.debug("$TAG PUT $ENCRYPT_KEY_PATH response: $statusCode")

            return when (statusCode) {
                // Only 200 counts as success. Every other status, including 404, goes to a
                // throwing branch.
                HttpURLConnection.HTTP_OK -> "ok"
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    throw FirebaseUnauthorizedException("401 - Unauthorized")
                }
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    throw Exception("403 - Firebase account does not match this client")
                }
                else -> {
                    throw Exception("$statusCode - ${connection.responseMessage}")
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}
