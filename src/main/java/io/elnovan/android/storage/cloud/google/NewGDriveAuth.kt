/*
 * Signs the user in with a Google ID token through Credential Manager, then obtains a Google Drive
 * OAuth access token through the Play services authorization client. signIn must run first: it
 * stores the ID token credential, then requests the Drive scopes, showing a consent screen through
 * ActivityResultManager when authorization needs user action. The access token and sign-in account
 * are cached in mutable fields that getAccessToken, isSignedIn, validateGDrivePermissions and
 * signOut all read or reset. Suspending wrappers turn the Play services task and the activity
 * result into plain sequential calls.
 */
package io.elnovan.android.storage.cloud.google

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import io.elnovan.android.activityresultmanager.ActivityProvider
import io.elnovan.android.activityresultmanager.ActivityResultManager
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.initializers.PortalApplicationContextHolder
import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration
import io.elnovan.android.utils.PortalLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@ExperimentalApi
class NewGDriveAuth(
    override val config: GDriveConfiguration
) : GDriveAuth {

    /**
     * drive.file is always requested, and drive.appdata is added only when
     * useAppDataFolderForBackup is true. hasDrivePermissions checks the granted scopes against
     * this same list, so changing it changes when re-authorization happens.
     */
    private val requiredScopes = if (config.useAppDataFolderForBackup) listOf(
        Scope("https://www.googleapis.com/auth/drive.file"),
        Scope("https://www.googleapis.com/auth/drive.appdata")
    ) else listOf(Scope("https://www.googleapis.com/auth/drive.file"))


    /**
     * Turning off authorized-account filtering lets the account picker offer any Google account on
     * the device, not only accounts that already used this app.
     */
    private val googleIdOption: GetGoogleIdOption =
        GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(config.clientId)
            .build()

    private val credentialRequest = GetCredentialRequest.Builder()
        .addCredentialOption(googleIdOption)
        .build()

    /**
     * Built from the application context when the object is constructed, so
     * PortalApplicationContextHolder must already hold a context by then.
     */
    private val credentialManager: CredentialManager = CredentialManager.create(PortalApplicationContextHolder.applicationContext)

    /**
     * A non-null value is the only thing isSignedIn and signOut check; it does not show that Drive
     * access was granted.
     */
    private var googleIdTokenCredential: GoogleIdTokenCredential? = null

    /**
     * Set only after a successful Drive authorization and cleared by signOut; getAccessToken hands
     * it out as is.
     */
    private var gDriveAccessToken: String? = null
    private var googleSignInAccount: GoogleSignInAccount? = null

    /**
     * Never returns false: it returns true after both the ID token and the Drive authorization
     * succeed, and otherwise throws.
     */
    override suspend fun signIn(): Boolean {
        return try {
            PortalLogger.info("[NewGDriveAuth] Starting Google Sign-in")

            // The same activity hosts the credential picker and is then passed to the
            // authorization client.
            val activity = ActivityProvider.requireActivity
            val result = credentialManager.getCredential(
                activity,
                credentialRequest,
            )
            // Process Google ID token
            handleSignInResult(result)
            //request additional permission for GD Access
            checkAndRequestGDrivePermissions(activity)
            true
        } catch (e: NoCredentialException) {
            // NoCredentialException is turned into UserRecoverableGDriveException so callers can
            // ask the user to act, with the original exception text in the message. Any other
            // throwable is logged and rethrown unchanged.
            throw UserRecoverableGDriveException(
                """
              No credentials available, either user has no account signed in or "
              most likely user has sign-in prompts disabled in their Google Account settings.
              Actual exception: $e
            """.trimIndent()
            )
        } catch (t: Throwable) {
            PortalLogger.error("[NewGDriveAuth] Google Sign-in failed", t)
            // Without Drive access the user is not signed in, so the next use asks again.
            googleIdTokenCredential = null
            throw t
        }
    }

    private fun handleSignInResult(result: GetCredentialResponse): Boolean {
        try {
            // createFrom parses the credential's data bundle and throws if it is not a Google ID
            // token credential; that error is logged and rethrown to signIn.
            googleIdTokenCredential = GoogleIdTokenCredential.createFrom(result.credential.data)
            PortalLogger.debug("[NewGDriveAuth] Google Sign-in succeeded")
            return true
        } catch (t: Throwable) {
            PortalLogger.error("[NewGDriveAuth] Google Sign-in failed", t)
            throw t
        }
    }

    override suspend fun signOut() {
        // Does nothing when no ID token credential is held, for example before signIn.
        if (googleIdTokenCredential != null) {
            credentialManager.clearCredentialState(
                ClearCredentialStateRequest()
            )
            googleIdTokenCredential = null
            gDriveAccessToken = null
            googleSignInAccount = null
        }
    }

    override suspend fun isSignedIn(): Boolean {
        return googleIdTokenCredential != null
    }

    override suspend fun getAccessToken(): String {
        // Throws before signIn has finished authorization or after signOut, because the token is
        // null then.
        return gDriveAccessToken ?: throw IllegalArgumentException("No GDrive access token available")
    }

    private suspend fun checkAndRequestGDrivePermissions(
        activity: Activity
    ): Boolean {
        PortalLogger.info("[NewGDriveAuth] Requesting Google Drive permissions")

        val authorizationRequest: AuthorizationRequest =
            AuthorizationRequest.builder()
                .setRequestedScopes(requiredScopes)
                .build()

        val authorizationResultResponse = try {
            val authorizationClient = Identity.getAuthorizationClient(activity)
            authorizeCo(authorizationClient, authorizationRequest)
        } catch (t: Throwable) {
            PortalLogger.error("[NewGDriveAuth] Google Drive permissions request failed", t)
            throw t
        }

        // Without a resolution the scopes are already granted and the result carries the token
        // directly; with one, the user must approve in a consent screen first. Both branches
        // return true, and failures only appear as exceptions.
        return if (!authorizationResultResponse.hasResolution()) {
            // Access already granted, continue with user action
            PortalLogger.debug("[NewGDriveAuth] Google Drive permissions request already granted")
            googleSignInAccount = authorizationResultResponse.toGoogleSignInAccount()
            gDriveAccessToken = authorizationResultResponse.accessToken
            true
        } else {
            val authorizationResult =
                requestGDrivePermissions(activity, authorizationResultResponse)
            googleSignInAccount = authorizationResult.toGoogleSignInAccount()
            gDriveAccessToken = authorizationResult.accessToken
            true
        }
    }

    override suspend fun validateGDrivePermissions(): Boolean {
        // Authorization runs again only when the cached account is missing a required scope. For
        // example, with the app data folder enabled, an account granted only drive.file triggers a
        // new request.
        if (!hasDrivePermissions()) {
            return checkAndRequestGDrivePermissions(ActivityProvider.requireActivity)
        }
        return true
    }

    private fun hasDrivePermissions(): Boolean {
        val signInAccount = googleSignInAccount

        // A null account means Drive authorization never finished in this instance, so the
        // permission check fails.
        if (signInAccount == null || signInAccount.grantedScopes.isEmpty()) {
            return false
        }

        // Every required scope must be granted; extra granted scopes are ignored.
        return requiredScopes.all { scope ->
            signInAccount.grantedScopes.contains(scope)
        }
    }


    private suspend fun authorizeCo(
        authorizationClient: AuthorizationClient,
        authorizationRequest: AuthorizationRequest
    ): AuthorizationResult =
        suspendCancellableCoroutine {
            // Bridges the Play services Task to the coroutine: success resumes with the result and
            // failure resumes with the exception.
            val task = authorizationClient.authorize(authorizationRequest)
            task.addOnSuccessListener { authorizationResult ->
                it.resume(authorizationResult)

            }.addOnFailureListener { e ->
                it.resumeWithException(e)
            }
        }

    internal suspend fun requestGDrivePermissions(
        activity: Activity, authorizationResult: AuthorizationResult
    ): AuthorizationResult {
        PortalLogger.debug("[NewGDriveAuth] Google Drive permissions request needs resolution")
        val pendingIntent = authorizationResult.pendingIntent

        // This is only reached when hasResolution was true, which is why the pending intent is
        // asserted non-null.
        val request = IntentSenderRequest.Builder(pendingIntent!!.intentSender).build()
        val activityResult =
            ActivityResultManager.requestResult(contract = ActivityResultContracts.StartIntentSenderForResult(),
                                                input = request)

        // A null activity result means the consent screen could not be started, which is reported
        // as a storage auth error.
        if (activityResult == null) {
            throw PortalException.Storage.StorageAuthError("Unable to launch Google Drive permissions request UI")
        }
        PortalLogger.debug("[NewGDriveAuth] Google Drive permissions request result: $activityResult")


        //parse result and get additional info
        return parseGDrivePermissionResult(activity, activityResult)
    }

    private fun parseGDrivePermissionResult(
        activity: Activity, activityResult: ActivityResult
    ): AuthorizationResult {
        // RESULT_OK means the user approved, and the returned intent holds the AuthorizationResult
        // with the access token. Any other code, such as the user backing out, becomes a
        // UserRecoverableGDriveException.
        if (activityResult.resultCode == Activity.RESULT_OK) {
            val authorizationResult = Identity.getAuthorizationClient(activity)
                .getAuthorizationResultFromIntent(activityResult.data)
            return authorizationResult!!
        } else {
            throw UserRecoverableGDriveException("[Portal.GoogleStorage.Auth] User did not accept required Google Drive permissions to enable storage.")
        }
    }
}
