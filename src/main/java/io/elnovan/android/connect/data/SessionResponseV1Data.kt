/*
 * Holds id, topic, address and chainId as plain strings, with no proposal attached.
 */
package io.elnovan.android.connect.data

data class SessionResponseV1Data(
    val id: String,
    val topic: String,
    val address: String,
    val chainId: String
)
