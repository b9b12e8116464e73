/*
 * Holds a caller-set password in memory as the secret for password backups: read returns it,
 * encrypt uses it through the injected PortalEncryption, and write keeps nothing. Read and encrypt
 * throw IllegalStateException until the password is set.
 */
package io.elnovan.android.storage.cloud.password

import io.elnovan.android.api.Api
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.EncryptedData
import io.elnovan.android.storage.CloudStorageAdapter
import io.elnovan.android.utils.PortalEncryption

open class PasswordStorage(private val encryption: PortalEncryption) : CloudStorageAdapter {

    override var method = BackupMethods.Password
    override var api: Api? = null

    var password: String? = null

    // Mutation

    override suspend fun write(content: String): String {
        return "ok"
    }

    // Operations

    override suspend fun read(): String {
        return password ?: throw IllegalStateException("Password is not set")
    }

    // Operations - Stateless

    override suspend fun validateOperations(): Boolean {
        return true
    }

    // Encryption

    override fun encrypt(value: String): EncryptedData {
        password?.let { password ->
            return encryption.encryptWithPassword(value, password)
        } ?: throw IllegalStateException("Password is not set")
    }

    /**
     * Uses the key argument as the password instead of the stored field, so decryption works even
     * while password is null.
     */
    override fun decrypt(value: String, key: String): String {
        return encryption.decryptWithPassword(value, key)
    }
}
