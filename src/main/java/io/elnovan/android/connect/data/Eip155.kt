/*
 * Groups chain, method and event lists and an rpc map; each is nullable but defaults to empty.
 */
package io.elnovan.android.connect.data

data class Eip155(
    val chains: List<String>? = emptyList(),
    val methods: List<String>? = emptyList(),
    val events: List<String>? = emptyList(),
    val rpcMap: Map<String, String>? = emptyMap()
)
