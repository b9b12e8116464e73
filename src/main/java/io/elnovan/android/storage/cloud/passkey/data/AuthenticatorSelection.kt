/*
 * Authenticator requirements as mutable nullable fields, so any setting may be left unset.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class AuthenticatorSelection(
    var authenticatorAttachment: String?,
    var requireResidentKey: Boolean?,
    var residentKey: String?,
    var userVerification: String?,
)
