/*
 * Implements a cloud-storage adapter that keeps an encryption key on a WebAuthn backup server,
 * gated by a device passkey. Writing first asks the server for passkey status, then either creates
 * a new passkey and sends the key with its attestation, or signs in with an existing one and sends
 * the key with its assertion. Reading signs in and returns the key from the server's finish-login
 * response. Each flow makes a begin call that stores a sessionId, has passkeyAuth perform the
 * platform ceremony on the returned publicKey options, and then echoes that sessionId in the
 * finish call. configurePasskey must set the relying party before read, which fails without it.
 */
package io.elnovan.android.storage.cloud.passkey

import android.os.Build

import androidx.annotation.RequiresApi

import com.google.gson.Gson

import io.elnovan.android.api.Api
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.EncryptedData
import io.elnovan.android.storage.CloudStorageAdapter
import io.elnovan.android.storage.cloud.passkey.data.FinishLoginReadResponse
import io.elnovan.android.storage.cloud.passkey.data.PasskeyStatus
import io.elnovan.android.storage.cloud.passkey.data.StatusResponse
import io.elnovan.android.storage.cloud.passkey.data.WebAuthnAuthenticationOption
import io.elnovan.android.storage.cloud.passkey.data.WebAuthnRegistrationOptions
import io.elnovan.android.utils.PortalEncryption
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.PortalRequests

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PasskeyStorage(
    apiKey: String,
    private val mpc: PortalMobileMpc,
    private val encryption: PortalEncryption,
    internal val requests: PortalRequests = PortalRequests(),
    internal var webAuthnHost: String = "https://backup.web.elnovan.io",
    private val preferImmediatelyAvailableCredentials: Boolean = false,
    internal val passkeyAuth: PasskeyAuth = PasskeyAuth(preferImmediatelyAvailableCredentials)
) : CloudStorageAdapter {
    private var relyingPartyId: String? = null
        set(value) {
            if (value != null) {
                field = value
                relyingPartyOrigins = if (relyingPartyOrigins.isNotEmpty()) {
                    relyingPartyOrigins + "https://$field"
                } else {
                    listOf("https://$field")
                }
            }
        }

    /**
     * This initializer runs while relyingPartyId is still null, so the template is built from that
     * null value.
     */
    internal var relyingPartyOrigins: List<String> = listOf("https://$relyingPartyId")
    /**
     * Written by every begin-registration or begin-login response and read back by the matching
     * finish call, so flows running at the same time on one instance would overwrite each other's
     * session.
     */
    internal var sessionId: String? = null

    /**
     * Sent with every request to the WebAuthn host.
     */
    var apiKey: String = apiKey
    override var api: Api? = null
    override var method: BackupMethods = BackupMethods.Passkey

    internal val gson = Gson()

    override fun decrypt(value: String, key: String): String {
        return encryption.decrypt(value, key)
    }

    /**
     * Reports success without contacting the server, so nothing stored there is removed.
     */
    override suspend fun delete(): Boolean {
        return true
    }

    override fun encrypt(value: String): EncryptedData {
        return encryption.encrypt(value)
    }

    /**
     * The network calls run on the IO dispatcher. The returned string is the encryptionKey field
     * of the finish-login/read response.
     */
    override suspend fun read(): String = withContext(Dispatchers.IO) {
        // Checked before the try block, so a missing id surfaces as IllegalStateException rather
        // than being wrapped as a passkey error.
        val relyingPartyId = this@PasskeyStorage.relyingPartyId ?: throw IllegalStateException(
            "Relying Party ID is not set."
        )

        try {
            PortalLogger.info("[PasskeyStorage] Passkey registered with credential")
            // Passkey was registered with credential, sign in with passkey

            val beginLoginRequestBody = mutableMapOf(
                "relyingParty" to relyingPartyId, "relyingPartyOrigins" to relyingPartyOrigins
            )

            val beginLoginUrl = URL("$webAuthnHost/passkeys/begin-login")
            val requestJsonString =
                requests.post(beginLoginUrl, apiKey, gson.toJson(beginLoginRequestBody))
            val requestJson =
                gson.fromJson(requestJsonString, WebAuthnAuthenticationOption::class.java)
            // The session must be kept so the finish call can tie the assertion to this login
            // challenge.
            sessionId = requestJson.sessionId

            // Only the publicKey part of the server options is handed to the platform credential
            // API.
            val json = gson.toJson(requestJson.options.publicKey)
            val assertion = passkeyAuth.signInWithPasskey(json)

            PortalLogger.info("[PasskeyStorage] Signed-in with passkey $assertion")

            // A let on the mutable field is needed because a var property cannot be smart-cast
            // after the null check. A null sessionId, meaning the server sent none, aborts the
            // flow here.
            val body = sessionId?.let {
                mutableMapOf(
                    "relyingParty" to relyingPartyId,
                    "relyingPartyOrigins" to relyingPartyOrigins,
                    "sessionId" to it,
                    "assertion" to assertion
                )
            } ?: run {
                PortalLogger.error("[PasskeyStorage] No session id found")
                // This is thrown inside the try, so the catch below rewraps it as
                // PasskeyOperationError with this exception as the cause.
                throw PortalException.Storage.PasskeySessionIdNotFound()
            }

            val finishLoginUrl = URL("$webAuthnHost/passkeys/finish-login/read")

            val finishLoginResponseJson = requests.post(
                finishLoginUrl,
                apiKey,
                gson.toJson(body)
            )
            val finishLoginResponse =
                gson.fromJson(finishLoginResponseJson, FinishLoginReadResponse::class.java)

            return@withContext finishLoginResponse.encryptionKey
        } catch (e: java.util.concurrent.CancellationException) {
            throw e // Re-throw CancellationException to properly cancel the coroutine
        } catch (error: Throwable) {
            PortalLogger.error("[PasskeyStorage] Error signing in with passkey", error)
            // Every failure other than cancellation reaches callers as this one exception type,
            // with "Unknown passkey error" used when the cause has no message.
            throw PortalException.Storage.PasskeyOperationError(
                error.message ?: "Unknown passkey error",
                error
            )
        }
    }

    /**
     * Returns the attestation when a passkey is created, or the assertion when an existing passkey
     * is used, not anything the server sends back.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override suspend fun write(content: String): String = withContext(Dispatchers.IO) {
        val url = URL("$webAuthnHost/passkeys/status")

        val passkeyStatus = requests.get(url, apiKey)
        val status = gson.fromJson(passkeyStatus, StatusResponse::class.java)

        PortalLogger.info("[PasskeyStorage] ${status.status}")

        // Both the NotRegistered and Registered statuses lead to creating a new passkey. Only any
        // other status value leads to signing in and overwriting the stored key.
        return@withContext if (status.status == PasskeyStatus.NotRegistered.status || status.status == PasskeyStatus.Registered.status) {
            // create and register a passkey
            createAndRegisterPasskey(content)
        } else {
            // the user has a passkey, sign in with it
            loginWriteWithPasskey(content)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    internal suspend fun createAndRegisterPasskey(content: String): String {
        try {
            // Unlike read, this path does not check relyingPartyId first, so the body is
            // serialized with whatever the field holds.
            val beginRegistrationRequestBody = mutableMapOf(
                "relyingParty" to relyingPartyId, "relyingPartyOrigins" to relyingPartyOrigins
            )

            val beginRegistrationUrl =
                URL("$webAuthnHost/passkeys/begin-registration")
            val requestJsonString =
                requests.post(beginRegistrationUrl, apiKey, gson.toJson(beginRegistrationRequestBody))
            val requestJson =
                gson.fromJson(requestJsonString, WebAuthnRegistrationOptions::class.java)
            sessionId = requestJson.sessionId

            val json = gson.toJson(requestJson.options.publicKey)
            val attestation = passkeyAuth.createPasskey(json)

            PortalLogger.info("[PasskeyStorage] Passkey created $attestation")

            // The content passed to write is sent as the encryptionKey. The server stores it
            // alongside the new credential when it finishes registration.
            val body = sessionId?.let {
                mutableMapOf(
                    "relyingParty" to relyingPartyId,
                    "relyingPartyOrigins" to relyingPartyOrigins,
                    "sessionId" to it,
                    "attestation" to attestation,
                    "encryptionKey" to content
                )
            } ?: run {
                throw PortalException.Storage.PasskeySessionIdNotFound()
            }

            val finishRegistrationUrl =
                URL("$webAuthnHost/passkeys/finish-registration")

            // The response body is discarded. A failed request can only abort the flow by throwing
            // from requests.post.
            requests.post(finishRegistrationUrl, apiKey, gson.toJson(body))

            return attestation
        } catch (e: java.util.concurrent.CancellationException) {
            throw e // Re-throw CancellationException to properly cancel the coroutine
        } catch (error: Throwable) {
            PortalLogger.error("[PasskeyStorage] Error creating passkey", error)
            throw PortalException.Storage.PasskeyOperationError(
                error.message ?: "Unknown passkey error",
                error
            )
        }
    }

    /**
     * Follows the same begin-login and sign-in steps as read, but finishes at the write endpoint
     * and includes the new encryptionKey.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    internal suspend fun loginWriteWithPasskey(content: String): String {
        try {
            PortalLogger.info("[PasskeyStorage] Passkey registered with credential")
            // Passkey was registered with credential, sign in with passkey

            val beginLoginRequestBody = mutableMapOf(
                "relyingParty" to relyingPartyId, "relyingPartyOrigins" to relyingPartyOrigins
            )

            val beginLoginUrl = URL("$webAuthnHost/passkeys/begin-login")
            val requestJsonString =
                requests.post(beginLoginUrl, apiKey, gson.toJson(beginLoginRequestBody))
            val requestJson =
                gson.fromJson(requestJsonString, WebAuthnAuthenticationOption::class.java)
            sessionId = requestJson.sessionId

            val json = gson.toJson(requestJson.options.publicKey)
            val assertion = passkeyAuth.signInWithPasskey(json)

            PortalLogger.info("[PasskeyStorage] Passkey created $assertion")

            val body = sessionId?.let {
                mutableMapOf(
                    "relyingParty" to relyingPartyId,
                    "relyingPartyOrigins" to relyingPartyOrigins,
                    "sessionId" to it,
                    "assertion" to assertion,
                    "encryptionKey" to content
                )
            } ?: run {
                throw PortalException.Storage.PasskeySessionIdNotFound()
            }

            // The write endpoint replaces the stored key, while the read endpoint returns it.
            val finishLoginUrl = URL("$webAuthnHost/passkeys/finish-login/write")

            requests.post(finishLoginUrl, apiKey, gson.toJson(body))

            return assertion
        } catch (e: java.util.concurrent.CancellationException) {
            throw e // Re-throw CancellationException to properly cancel the coroutine
        } catch (error: Throwable) {
            PortalLogger.error("[PasskeyStorage] Error signing in with passkey", error)
            throw PortalException.Storage.PasskeyOperationError(
                error.message ?: "Unknown passkey error",
                error
            )
        }
    }

    @Throws(Exception::class)
    override suspend fun validateOperations(): Boolean {
        // Always reports success, so no server or passkey check runs here.
        return true
    }

    /**
     * Delegates to passkeyAuth, which was built with the preferImmediatelyAvailableCredentials
     * flag from the constructor.
     */
    suspend fun canUsePasskeys(): Boolean {
        return passkeyAuth.canUsePasskeys()
    }

    fun configurePasskey(
        relyingPartyId: String,
        relyingPartyOrigins: List<String>,
        webAuthnHost: String
    ) {
        // The setter first appends this id's origin to the current list. The next line then
        // replaces that whole list with the caller's origins, so only the origins passed in
        // remain.
        this.relyingPartyId = relyingPartyId
        this.relyingPartyOrigins = relyingPartyOrigins
        // Replaces the default host for all later begin, finish and status URLs.
        this.webAuthnHost = webAuthnHost
    }
}
