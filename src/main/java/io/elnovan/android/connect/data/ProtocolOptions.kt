/*
 * Holds a protocol string plus optional data, which may be null.
 */
package io.elnovan.android.connect.data

data class ProtocolOptions(
    val protocol: String,
    val data: String?
)
