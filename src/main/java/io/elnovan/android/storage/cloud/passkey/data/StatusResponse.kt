/*
 * Reduces a response to one read-only status string with no other fields.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class StatusResponse(
    val status: String,
)
