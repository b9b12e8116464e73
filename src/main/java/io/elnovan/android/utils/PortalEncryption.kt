/*
 * Wraps the four encrypt and decrypt operations of PortalMobileMpc, turning each result object
 * into either its payload or a thrown exception. Every method keeps the same order: call the MPC,
 * check the result's error with isValidError, and only then unwrap data. That way a reported error
 * always surfaces as PortalException.Mpc.MpcResultError rather than as a missing-data failure.
 */
package io.elnovan.android.utils

import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.data.EncryptedData
import io.elnovan.android.utils.errors.isValidError

/**
 * Lets you encrypt and decrypt using the Portal MPC.
 */
open class PortalEncryption(
    private val mpc: PortalMobileMpc,
) {
    /**
     * Decrypts the value using the encryption key
     *
     * @param value     The text you want to decrypt
     * @param key       The encryption key
     * @return          A decrypted string
     */
    open fun decrypt(value: String, key: String): String {
        // The MPC call takes the key first and the ciphertext second, the reverse of this method's
        // parameter order.
        val decrypted = mpc.decrypt(key, value)
        if (decrypted.error.isValidError()) {
            throw PortalException.Mpc.MpcResultError(decrypted.error)
        }
        // If no error was reported but data is null, requireNotNull throws
        // IllegalArgumentException rather than a PortalException.
        return requireNotNull(decrypted.data).text
    }

    /**
     * Decrypts the value using the password
     *
     * @param value     The text you want to decrypt
     * @param password  The password
     * @return          A decrypted string
     */
    open fun decryptWithPassword(value: String, password: String): String {
        // Like decrypt, the MPC call takes the password first and the cipher text second.
        val decrypted = mpc.decryptWithPassword(password, value)
        if (decrypted.error.isValidError()) {
            throw PortalException.Mpc.MpcResultError(decrypted.error)
        }
        return requireNotNull(decrypted.data).text
    }

    /**
     * Encrypts the value and returns the encrypted data parameters
     *
     * @param value             The text you want to encrypt
     * @return                  An encrypted data object
     */
    open fun encrypt(value: String): EncryptedData {
        val encrypted = mpc.encrypt(value)
        if (encrypted.error.isValidError()) {
            throw PortalException.Mpc.MpcResultError(encrypted.error)
        }
        // Returns the MPC's EncryptedData object as is, not only its text.
        return requireNotNull(encrypted.data)
    }

    /**
     * Encrypts the value using the password
     *
     * @param value             The text you want to encrypt
     * @param password          The password
     * @return                  An encrypted data object
     */
    open fun encryptWithPassword(value: String, password: String): EncryptedData {
        val encrypted = mpc.encryptWithPassword(value, password)
        if (encrypted.error.isValidError()) {
            throw PortalException.Mpc.MpcResultError(encrypted.error)
        }
        return requireNotNull(encrypted.data)
    }
}
