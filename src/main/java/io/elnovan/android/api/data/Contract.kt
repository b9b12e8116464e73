/*
 * Immutable record tying a contract address and client URL to a network under one id.
 */
package io.elnovan.android.api.data

data class Contract(
        val id: String,
        val contractAddress: String,
        val clientUrl: String,
        val network: Network
)
