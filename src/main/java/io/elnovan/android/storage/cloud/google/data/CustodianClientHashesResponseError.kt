/*
 * The error body of a hash response, pairing an id with a message.
 */
package io.elnovan.android.storage.cloud.google.data

data class CustodianClientHashesResponseError(
    val id: String,
    val message: String
)
