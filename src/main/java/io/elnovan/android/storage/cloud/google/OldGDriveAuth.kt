/*
 * Handles Google Drive authorization through the Google Sign-In API by building a sign-in client
 * that asks for an ID token, the email and the Drive scopes. It launches that client's intent
 * through ActivityResultManager and turns the returned intent into a Result. The set of scopes is
 * fixed at construction from config.useAppDataFolderForBackup. signIn and
 * validateGDrivePermissions share signInContract, while the token, user and permission calls get
 * their account from silentSignInCo.
 */
package io.elnovan.android.storage.cloud.google

import android.accounts.Account
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.VisibleForTesting
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import io.elnovan.android.activityresultmanager.ActivityResultManager
import io.elnovan.android.initializers.PortalApplicationContextHolder
import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration
import io.elnovan.android.storage.cloud.google.data.StorageAuthError
import io.elnovan.android.utils.PortalLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal open class OldGDriveAuth(
    override val config: GDriveConfiguration,
) : GDriveAuth {
    /**
     * Tests can swap this field; signIn reads it.
     */
    @VisibleForTesting
    internal var activityResultManager: ActivityResultManager = ActivityResultManager

    /**
     * Lazy, so the builder runs on first use after construction; by then requiredScopes, which is
     * declared further down, is already set and not null.
     */
    private val client: GoogleSignInClient by lazy {
        val gso =
            GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(config.clientId)
                .requestEmail()
        gso.requestScopes(requiredScopes[0], *requiredScopes.copyOfRange(1, requiredScopes.size))
            .build()
            .let {
                GoogleSignIn.getClient(PortalApplicationContextHolder.applicationContext, it)
            }
    }

    /**
     * The contract returns the given intent unchanged. parseResult only logs resultCode and takes
     * the outcome from the intent's sign-in task.
     */
    private val signInContract =
        object : ActivityResultContract<Intent, Result<GoogleSignInAccount>?>() {
            override fun createIntent(
                context: Context,
                input: Intent,
            ): Intent = input

            override fun parseResult(
                resultCode: Int,
                intent: Intent?,
            ): Result<GoogleSignInAccount> {
                try {
                    val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(intent)
                    // This branch runs before task.result is read, because reading the result of a
                    // failed task throws.
                    if (task.exception != null) {
                        PortalLogger.warn("[OldGDriveAuth] Task contains exception: ${task.exception}")
                        // 12501: the user cancelled the sign-in flow
                        return if (task.exception?.message?.contains("12501") == true) {
                            Result.failure(
                                UserRecoverableGDriveException(
                                    "[Portal.GoogleStorage.Auth] User did not accept required Google Drive permissions to enable storage.",
                                ),
                            )
                        } else {
                            Result.failure(StorageAuthError(task.exception?.message))
                        }
                    }
                    // Serializes the account with Gson for the debug log only.
                    PortalLogger.debug("[OldGDriveAuth] Parsed task: $task - ${Gson().toJson(task.result)}")
                    if (task.isSuccessful) {
                        PortalLogger.debug("[OldGDriveAuth] Sign-in successful: $resultCode")
                        return Result.success(task.result)
                    } else {
                        PortalLogger.warn("[OldGDriveAuth] Google sign-in was unsuccessful.")
                        return Result.failure(StorageAuthError("Google sign-in was unsuccessful."))
                    }
                } catch (err: Error) {
                    PortalLogger.error("[OldGDriveAuth] Error parsing result", err)
                    return Result.failure(StorageAuthError(err.message))
                }
            }
        }

    /**
     * When useAppDataFolderForBackup is true this holds drive.file and drive.appdata; when it is
     * false it holds only drive.file. Both the client and the permission checks use it.
     */
    private val requiredScopes: Array<Scope> =
        if (config.useAppDataFolderForBackup) {
            arrayOf(
                Scope("https://www.googleapis.com/auth/drive.file"),
                Scope("https://www.googleapis.com/auth/drive.appdata"),
            )
        } else {
            arrayOf(Scope("https://www.googleapis.com/auth/drive.file"))
        }

    override suspend fun signIn(): Boolean {
        val signInIntent = client.signInIntent
        PortalLogger.debug("[OldGDriveAuth] Waiting for result for Sign-in...")
        val result = activityResultManager.requestResult(signInContract, signInIntent)
        PortalLogger.debug("[OldGDriveAuth] Returning result: $result")
        // A null result from the manager returns false. A failed Result is rethrown by getOrThrow
        // rather than returned as false.
        return result?.getOrThrow() != null
    }

    override suspend fun isSignedIn(): Boolean {
        // A throw from silentSignInCo and a null idToken both become an empty string, so either
        // case reports not signed in.
        val idToken = runCatching { silentSignInCo(client) }.getOrNull()?.idToken ?: ""
        return idToken.isNotEmpty()
    }

    override suspend fun getAccessToken(): String {
        val googleAccount = silentSignInCo(client)
        // The token is requested for the account's email with account type "com.google" and only
        // the drive.file scope, whatever requiredScopes holds.
        return GoogleAuthUtil.getToken(
            PortalApplicationContextHolder.applicationContext,
            Account(googleAccount.email!!, "com.google"),
            "oauth2:https://www.googleapis.com/auth/drive.file",
        )
    }

    suspend fun getCurrentUser(): GoogleSignInAccount = silentSignInCo(client)

    override suspend fun signOut() {
        client.signOut()
    }

    override suspend fun validateGDrivePermissions(): Boolean {
        val account = silentSignInCo(client)
        // Returns true only if the account already holds every scope in requiredScopes. When
        // useAppDataFolderForBackup is true, both scopes are needed.
        val hasPermissions = GoogleSignIn.hasPermissions(account, *requiredScopes)
        if (hasPermissions) {
            PortalLogger.debug("[OldGDriveAuth] GDrive permissions are already granted.")
            return true
        } else {
            PortalLogger.debug("[OldGDriveAuth] Requesting GDrive permissions...")
            val signInIntent = getIntentForGDrivePermissions(account)
            // Sends the consent intent through the same contract as signIn, so a cancelled consent
            // surfaces as UserRecoverableGDriveException when getOrThrow runs.
            val requestedPermissions = ActivityResultManager.requestResult(signInContract, signInIntent)
            PortalLogger.debug("[OldGDriveAuth] GDrive permissions request result: $requestedPermissions")
            return requestedPermissions?.getOrThrow() != null
        }
    }

    /**
     * Builds a separate client without DEFAULT_SIGN_IN that asks only for the required scopes. A
     * non-empty email preselects the account; a null or empty email leaves the choice to the user.
     */
    private fun getIntentForGDrivePermissions(account: GoogleSignInAccount): Intent {
        val builder = GoogleSignInOptions.Builder().requestScopes(requiredScopes[0], *requiredScopes.copyOfRange(1, requiredScopes.size))
        val email = account.email ?: ""
        if (email.isNotEmpty()) {
            builder.setAccountName(email)
        }
        return GoogleSignIn
            .getClient(PortalApplicationContextHolder.applicationContext, builder.build())
            .signInIntent
    }

    private suspend fun silentSignInCo(
        client: GoogleSignInClient
    ): GoogleSignInAccount =
        suspendCancellableCoroutine {
            // Bridges the Play services Task to the coroutine: success resumes with the account and
            // failure resumes with the exception.
            val task = client.silentSignIn()
            task.addOnSuccessListener { account ->
                it.resume(account)
            }.addOnFailureListener { e ->
                it.resumeWithException(e)
            }
        }
}
