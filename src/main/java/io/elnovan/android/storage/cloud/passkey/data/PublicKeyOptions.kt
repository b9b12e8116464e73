/*
 * Registration options where relying party, user, challenge and timeout are required and the
 * remaining fields may be null.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class PublicKeyOptions(
    var rp: RelyingParty,
    var user: User,
    var challenge: String,
    var pubKeyCredParams: List<CredentialParameter>?,
    var timeout: Int,
    var authenticatorSelection: AuthenticatorSelection?,
    var attestation: String?,
)
