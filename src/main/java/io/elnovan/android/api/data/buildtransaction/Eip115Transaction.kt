/*
 * Holds the sender and recipient as required strings, while data and value may be null.
 */
package io.elnovan.android.api.data.buildtransaction

data class Eip115Transaction(
    val from: String,
    val to: String,
    val data: String?,
    val value: String?
)
