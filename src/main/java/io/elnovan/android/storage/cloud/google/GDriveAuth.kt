/*
 * Contract for Google sign-in and Drive access: implementations expose a configuration, sign in
 * and out, report sign-in state, check Drive permissions and supply an OAuth access token. Every
 * operation suspends, so callers must run them from coroutines. The interface itself enforces no
 * call order.
 */
package io.elnovan.android.storage.cloud.google

import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration

interface GDriveAuth {
    val config: GDriveConfiguration

    /**
     * Retrieves the Google OAuth Access Token.
     *
     * @return Returns the access token as a [String].
     */
    suspend fun getAccessToken(): String

    /**
     * Checks if the user is currently authenticated with Google.
     *
     * @return Returns true if the user is signed in.
     */
    suspend fun isSignedIn(): Boolean

    /**
     * Signs the user out of Google
     */
    suspend fun signOut()

    /**
     * Signs the user into Google.
     *
     * @return Returns true if the sign-in succeeded.
     */
    suspend fun signIn(): Boolean

    /**
     * Checks whether the required Google Drive permissions are granted.
     */
    suspend fun validateGDrivePermissions(): Boolean
}
