/*
 * Pairs registration options with a session id; unlike the authentication pair, both fields are
 * mutable.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class WebAuthnRegistrationOptions(
    var options: RegistrationOptions,
    var sessionId: String,
)
