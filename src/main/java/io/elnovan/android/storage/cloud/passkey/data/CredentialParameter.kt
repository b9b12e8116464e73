/*
 * Pairs a credential type with an algorithm number; either may be null.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class CredentialParameter(
    var type: String?,
    var alg: Int?,
)
