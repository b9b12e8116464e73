/*
 * Wraps the Android Credential Manager to register passkeys, sign in with them and check whether a
 * device can use them. Each call turns a WebAuthn request JSON into a platform request and returns
 * the response JSON. createPasskey and signInWithPasskey switch to the main dispatcher and pass
 * the activity from ActivityProvider, so an activity must be available when they run.
 * canUsePasskeys runs the cheap checks first (Android version, Play Services presence, Play
 * Services version) and only then probes the Credential Manager with a placeholder request. The
 * preferImmediatelyAvailableCredentials flag given at construction applies to both create and get
 * requests.
 */
package io.elnovan.android.storage.cloud.passkey

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.elnovan.android.activityresultmanager.ActivityProvider
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.initializers.PortalApplicationContextHolder
import io.elnovan.android.utils.PortalLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class PasskeyAuth(private val preferImmediatelyAvailableCredentials: Boolean) {

    /**
     * Built at construction from the application-context getter below. This works despite the
     * declaration order because context has no backing field and is read through its getter.
     */
    private val credentialManager = CredentialManager.create(context)

    /**
     * Resolved on each access rather than cached, so each request uses whichever activity
     * ActivityProvider reports at that moment.
     */
    private val activity: Activity
        get() = ActivityProvider.requireActivity
    private val context: Context
        get() = PortalApplicationContextHolder.applicationContext

    companion object {
        /**
         * The minimum supported version code of Google Play Services (GMS) for passkeys.
         **/
        private const val MIN_SUPPORTED_PLAY_SERVICES_VERSION = 230815045
    }

    @RequiresApi(Build.VERSION_CODES.O)
    suspend fun createPasskey(requestJson: String): String {
        PortalLogger.debug("[PasskeyAuth] Creating passkey with options $requestJson")

        // The annotation admits API 26 callers, but creation is refused below API 28. For example,
        // on API 27 this throws PasskeyNotSupported before any request is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val errorMessage =
                "Passkey not supported on this device, Android version 9 or higher required, current version: ${Build.VERSION.SDK_INT}"
            PortalLogger.error("[PasskeyAuth] $errorMessage")
            throw PortalException.Storage.PasskeyNotSupported(errorMessage)
        }

        // The block's last expression, the registration JSON, becomes the method's return value.
        return withContext(Dispatchers.Main) {
            val request: CreatePublicKeyCredentialRequest = CreatePublicKeyCredentialRequest(
                requestJson = requestJson, preferImmediatelyAvailableCredentials = preferImmediatelyAvailableCredentials
            )

            val response: CreateCredentialResponse
            try {
                response = credentialManager.createCredential(
                    activity,
                    request,
                )
            } catch (e: CreateCredentialException) {
                PortalLogger.error("[PasskeyAuth] Error creating passkey", e)
                // Logged and rethrown unchanged, so callers see the original Credential Manager
                // exception type.
                throw e
            }

            /* Return the registration JSON to caller */
            val passKeyResponse =
                (response as CreatePublicKeyCredentialResponse).registrationResponseJson
            PortalLogger.info("[PasskeyAuth] Passkey created")
            passKeyResponse
        }
    }

    suspend fun signInWithPasskey(requestJson: String): String {
        // Only the request JSON is supplied here; clientDataHash is left null.
        val getPublicKeyCredentialOption = GetPublicKeyCredentialOption(
            requestJson = requestJson,
            clientDataHash = null
        )
        return withContext(Dispatchers.Main) {
            PortalLogger.info("[PasskeyAuth] Signing-in with passkey")
            try {

                // origin is null and preferIdentityDocUi is false; only
                // preferImmediatelyAvailableCredentials comes from the constructor.
                val request = GetCredentialRequest(
                    listOf(getPublicKeyCredentialOption),
                    origin = null,
                    preferIdentityDocUi = false,
                    preferImmediatelyAvailableCredentials = preferImmediatelyAvailableCredentials
                )
                // The returned credential is cast to PublicKeyCredential. Any failure in this
                // block, including a failed cast, is caught below, logged and rethrown.
                val credential = credentialManager.getCredential(
                    activity,
                    request
                ).credential
                (credential as PublicKeyCredential).authenticationResponseJson
            } catch (e: Exception) {
                PortalLogger.error("[PasskeyAuth] Error signing in with passkey", e)
                throw e
            }
        }
    }

    suspend fun canUsePasskeys(): Boolean {
        // Passkeys require Android 9 (API 28) or higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            PortalLogger.debug("[PasskeyAuth] Passkeys are not supported on Android versions lower than 9")
            return false
        }

        // Below Android 14 (API 34), Google Play Services must be available
        if (Build.VERSION.SDK_INT < 34) {
            if (!isGooglePlayServicesAvailable()) {
                PortalLogger.debug("[PasskeyAuth] Passkeys are not supported as Google Play Services are not available")
                return false
            }
        }

        // The device needs an up-to-date Google Play Services (GMS) in order to use passkeys
        if (deviceGMSVersionCode() < MIN_SUPPORTED_PLAY_SERVICES_VERSION) {
            PortalLogger.debug("[PasskeyAuth] Passkeys are not supported as Google Play Services needs to be updated.")
            return false
        }


        // Any normal return from the probe counts as support; thrown exceptions are classified in
        // the catch block.
        return try {
            val getCredRequest = GetCredentialRequest(
                listOf(
                    GetPublicKeyCredentialOption(
                        requestJson = buildDummyPasskeyRequestJson(),
                        clientDataHash = null
                    )
                )
            )
            // Probe the Credential Manager with a dummy request
            credentialManager.getCredential(activity, getCredRequest)
            true
        } catch (e: Exception) {
            // Only unsupported or misconfigured provider errors mean
            // passkeys aren't supported on this device.

            val isPasskeySupported = !isPasskeyUnsupportedException(e)
            // Only the unsupported case is logged; every other exception returns true without a
            // log.
            if (!isPasskeySupported) {
                PortalLogger.debug("[PasskeyAuth] Passkeys are not supported due to error: $e")
            }
            isPasskeySupported
        }
    }

    /**
     * Placeholder request used only by the canUsePasskeys probe; nothing else in this class reads
     * it.
     */
    private fun buildDummyPasskeyRequestJson() = """
        {
          "attestation":"none",
          "timeout":300000,
          "user":{
            "displayName":"SampleApp Prod MPC Test Backup",
            "name":"SampleApp Prod MPC Test Backup"
          }
        }
    """.trimIndent()

    private fun isGooglePlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Any result code other than SUCCESS counts as unavailable, including codes the user could
        // resolve by updating or enabling Play Services.
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(PortalApplicationContextHolder.applicationContext)
        return resultCode == ConnectionResult.SUCCESS
    }

    /**
     * longVersionCode needs API 28, which canUsePasskeys checks before calling this. A device
     * without Play Services reports 0.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun deviceGMSVersionCode(): Long {
        val pInfo = try {
            context.packageManager.getPackageInfo("com.google.android.gms", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return 0
        }
        return pInfo.longVersionCode
    }

    /** Returns true if device doesn't support passkeys */
    private fun isPasskeyUnsupportedException(e: Exception): Boolean {
        // Classification uses the exception type alone; the message and cause are not inspected.
        return e is GetCredentialUnsupportedException ||
            e is GetCredentialProviderConfigurationException ||
            e is UnsupportedOperationException
    }
}
