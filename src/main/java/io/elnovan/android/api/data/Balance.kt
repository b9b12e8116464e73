/*
 * Pairs a contract address with its balance, both kept as strings.
 */
package io.elnovan.android.api.data

data class Balance (
    val contractAddress: String,
    val balance: String
)
