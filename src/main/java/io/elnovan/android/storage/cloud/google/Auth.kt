/*
 * Signs a user in with Google, asks for the Drive file scope, and hands out an OAuth access token
 * for that scope. Every method uses one lazily built sign-in client. signIn shows the interactive
 * prompt through ActivityResultManager, and signInContract turns the returned intent into an
 * account or a typed error. getAccessToken, getCurrentUser and isSignedIn use silent sign-in
 * instead. After the first fetch the token stays in _accessToken, shared by every caller of the
 * instance until signOut clears it.
 */
package io.elnovan.android.storage.cloud.google

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.contract.ActivityResultContract
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Tasks
import io.elnovan.android.activityresultmanager.ActivityResultManager
import io.elnovan.android.initializers.PortalApplicationContextHolder

open class Auth(private val clientId: String) {

  companion object {
    private const val TAG = "Portal.GoogleStorage.Auth"
  }

  /**
   * Empty means no token is cached; once set, it is returned as is without contacting Google
   * until signOut clears it.
   */
  var _accessToken: String = ""

  /**
   * Built on first use, so PortalApplicationContextHolder must hold a context before any member
   * touches the client; the scope here is the same one getAccessToken asks a token for.
   */
  private val client: GoogleSignInClient by lazy {
    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken(clientId)
      .requestEmail()
      .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
      .build()
    GoogleSignIn.getClient(PortalApplicationContextHolder.applicationContext, gso)
  }

  /**
   * createIntent ignores its input and always launches the client's own sign-in intent.
   */
  private val signInContract = object : ActivityResultContract<Intent, Result<GoogleSignInAccount>>() {
    override fun createIntent(context: Context, input: Intent): Intent {
      return client.signInIntent
    }

    // A task exception is checked first: a message containing 12501 becomes
    // UserRecoverableGDriveException and any other becomes StorageAuthError, so only a task
    // without an exception reaches the isSuccessful check.
    override fun parseResult(resultCode: Int, intent: Intent?): Result<GoogleSignInAccount> {
      try {
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)

        if (task.exception != null) {
          Log.d(TAG, "Task contains exception: ${task.exception}")
          val errMessage = task.exception?.message
          // Status code 12501: the user cancelled the sign-in / permission prompt
          if (errMessage?.contains("12501") == true) {
            return Result.failure(UserRecoverableGDriveException("[$TAG] User did not accept required Google Drive permissions to enable storage."))
          } else {
            return Result.failure(StorageAuthError(task.exception?.message))
          }
        }

        Log.d(TAG, "Parsed task: $task")

        if (task.isSuccessful) {
          Log.d(TAG, "Sign-in successful: ${resultCode}")
          return Result.success(task.result)
        } else {
          Log.d(TAG, "Google sign-in was unsuccessful.")
          return Result.failure(StorageAuthError("Google sign-in was unsuccessful."))
        }
      } catch (err: Error) {
        Log.d(TAG, "Error parsing result: $err")
        return Result.failure(StorageAuthError(err.message))
      }
    }
  }

  fun getAccessToken(): String {
    if (_accessToken.isNotEmpty()) {
      return _accessToken
    } else {
      // Silent sign-in may need a network round trip, so the task is awaited (off the main thread,
      // like getToken below); a failed sign-in throws.
      val task = client.silentSignIn()
      // runCatching discards any failure from the await, such as an interruption or a failed task,
      // and lets isSuccessful decide.
      runCatching { Tasks.await(task) }
      if (!task.isSuccessful) {
        throw Error("Unable to silently sign in.")
      }

      val account = task.result!!
      // The token is asked for the signed-in email as a com.google account, and the !! throws if
      // the account has no email; getToken can block on the network.
      val authToken = GoogleAuthUtil.getToken(
        PortalApplicationContextHolder.applicationContext,
        Account(account.email!!, "com.google"),
        "oauth2:https://www.googleapis.com/auth/drive.file"
      )
      _accessToken = authToken
      return _accessToken
    }
  }

  fun getCurrentUser(): GoogleSignInAccount? {
    val signInClient = client ?: throw Error("GoogleSignInClient is not initialized.")
    val task = signInClient.silentSignIn()
    return task.result
  }

  fun isSignedIn(): Boolean {
    val task = client.silentSignIn()
    return task.isSuccessful
  }

  suspend fun signIn(): GoogleSignInAccount? {
    val signInIntent = client.signInIntent
    Log.d(TAG, "Waiting for result for Sign-in...")
    val result = ActivityResultManager.requestResult(signInContract, signInIntent)
    Log.d(TAG, "Returning result: $result")
    // A null result from the manager returns null, not an error.
    return result?.getOrThrow()
  }

  /**
   * Clears _accessToken, so the next getAccessToken asks for the account signed in then.
   */
  fun signOut() {
    client.signOut()
    _accessToken = ""
  }
}
