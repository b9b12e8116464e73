/*
 * Holds at most one storage backend per backup method and lets callers look one up by its
 * BackupMethods key.
 */
package io.elnovan.android.storage

import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.storage.cloud.firebase.FirebaseStorage
import io.elnovan.android.storage.cloud.google.GoogleStorage
import io.elnovan.android.storage.cloud.passkey.PasskeyStorage
import io.elnovan.android.storage.cloud.password.PasswordStorage

data class BackupOptions(
    var gdrive: GoogleStorage? = null,
    var password: PasswordStorage? = null,
    var passkey: PasskeyStorage? = null,
    var firebase: FirebaseStorage? = null
) {
    /**
     * Returns the backend typed as Any?, so callers must cast it. Null means either that no
     * backend was set for that method or that the key is Unknown.
     */
    fun get(key: BackupMethods): Any? {
        return when (key) {
            BackupMethods.Gdrive -> gdrive
            BackupMethods.Password -> password
            BackupMethods.Passkey -> passkey
            BackupMethods.Firebase -> firebase
            BackupMethods.Unknown -> null
        }
    }
}
