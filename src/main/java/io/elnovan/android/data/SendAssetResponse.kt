/*
 * Holds a send result as optional data and optional error text, both null by default.
 */
package io.elnovan.android.data

data class SendAssetResponse (
    val data: SendAssetResponseData? = null,
    val error: String? = null
)
