// Stand-in for Google sign-in on the device (Play services' account picker and Drive consent),
// at the SDK's GDriveAuth seam that GoogleStorage's GDriveClient takes: the user picks [account]
// and grants the Drive scopes the configuration asks for (drive.file, plus drive.appdata when the
// backup goes to the application data folder); the access token comes from the Google Drive
// stand-in (stubs/server/GDriveRoutes.kt), which accepts only the tokens it granted.
package stubs

import io.elnovan.android.storage.cloud.google.GDriveAuth
import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration

class GoogleSignInStub(
    override val config: GDriveConfiguration,
    private val google: GoogleDrive,
    private val account: String,
) : GDriveAuth {
    @Volatile private var accessToken: String? = null

    private val scopes: Set<String>
        get() = if (config.useAppDataFolderForBackup) setOf(GoogleDrive.SCOPE_FILE, GoogleDrive.SCOPE_APPDATA) else setOf(GoogleDrive.SCOPE_FILE)

    override suspend fun signIn(): Boolean {
        accessToken = google.grant(account, scopes)
        return true
    }

    override suspend fun isSignedIn(): Boolean = accessToken != null

    override suspend fun signOut() {
        accessToken = null
    }

    override suspend fun getAccessToken(): String = accessToken ?: throw IllegalStateException("Not signed in to Google")

    override suspend fun validateGDrivePermissions(): Boolean = accessToken != null
}
