/*
 * Passkey sign-in options: challenge, timeout, relying party id, user verification and allowed
 * credentials, nested under publicKey.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class AuthenticationOptions(
    val publicKey: PublicKey,
) {
  data class PublicKey(
      val challenge: String,
      val timeout: Int,
      val rpId: String,
      val allowCredentials: List<Credential>,
      val userVerification: String,
  )

  data class Credential(
      val type: String,
      val id: String?,
  )
}
