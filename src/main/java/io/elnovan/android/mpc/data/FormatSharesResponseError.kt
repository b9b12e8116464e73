/*
 * Error detail for share formatting: a required identifier and a message.
 */
package io.elnovan.android.mpc.data

data class FormatSharesResponseError(
    val id: String,
    val message: String,
)
