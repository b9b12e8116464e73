/*
 * Response body carrying a single non-null share string.
 */
package io.elnovan.android.api.data

data class ClientPrepareEjectResponse(
    val share: String,
)
