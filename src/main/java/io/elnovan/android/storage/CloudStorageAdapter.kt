/*
 * Defines the contract every cloud backup backend fulfils: reading, writing and deleting share
 * content, encrypting and decrypting it, and checking that the backend is usable. read, write,
 * delete and validateOperations have default bodies that return null or false. An implementer who
 * overrides only encrypt and decrypt therefore gets a backend that always looks empty, unwritable
 * and invalid.
 */
package io.elnovan.android.storage

import io.elnovan.android.api.Api
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.EncryptedData

/**
 * Interface for storage adapters that handle cloud storage of secret shares.
 */
interface CloudStorageAdapter {
    /**
     * api is mutable and nullable, so it can be assigned after construction. method ties each
     * adapter to one BackupMethods value.
     */
    var api: Api?
    var method: BackupMethods

    /**
     * Reads the secret shares from the cloud storage.
     * @return The local secret shares as a String, or null if not available.
     */
    suspend fun read(): String? = null

    /**
     * Writes the secret shares to the cloud storage.
     * @param content The secret shares as a String.
     * @return The write operation result, or null if not successful.
     */
    suspend fun write(content: String): String? = null

    /**
     * Encrypts the provided plaintext.
     * @param value The plaintext to encrypt.
     * @return The encrypted data.
     */
    fun encrypt(value: String): EncryptedData

    /**
     * Decrypts the provided ciphertext.
     * @param value The ciphertext to decrypt.
     * @param key The key used for decryption.
     * @return The decrypted plaintext.
     */
    fun decrypt(value: String, key: String): String

    /**
     * Deletes the secret shares / passkey from the cloud storage.
     * @return A Boolean indicating whether or not anything was deleted from the storage, or false if the operation was not successful.
     */
    suspend fun delete(): Boolean = false

    /**
     * Validates that the cloud storage is properly configured and accessible.
     * @return True if the storage is properly configured, false otherwise.
     */
    suspend fun validateOperations(): Boolean = false
}
