/*
 * Holds registration options as one mutable publicKey field of PublicKeyOptions.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class RegistrationOptions(
    var publicKey: PublicKeyOptions,
)
