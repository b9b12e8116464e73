/*
 * Pairs authentication options with a session id; both fields are read-only.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class WebAuthnAuthenticationOption(
     val options: AuthenticationOptions,
     val sessionId: String,
)
