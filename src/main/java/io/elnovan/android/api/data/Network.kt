/*
 * Immutable value holding a network's id, chain id and display name.
 */
package io.elnovan.android.api.data

data class Network (
    val id: String,
    val chainId: String,
    val name: String,
)
