/*
 * Gson maps the JSON field encryptionKey onto this class's single property.
 */
package io.elnovan.android.storage.cloud.passkey.data

import com.google.gson.annotations.SerializedName

data class FinishLoginReadResponse(
  @SerializedName("encryptionKey")
  val encryptionKey: String
)
