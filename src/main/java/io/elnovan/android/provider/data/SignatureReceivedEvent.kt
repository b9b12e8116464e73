/*
 * Bundles an id and method with untyped params and signature values.
 */
package io.elnovan.android.provider.data

data class SignatureReceivedEvent(
    val id: String,
    val method: EthRequestMethods,
    val params: Any,
    val signature: Any
)
