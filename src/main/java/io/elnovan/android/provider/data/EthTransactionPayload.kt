/*
 * Pairs a request method with transaction parameters and an optional signature that defaults to
 * null.
 */
package io.elnovan.android.provider.data

data class EthTransactionPayload(
    val method: EthRequestMethods,
    val params: EthTransactionParam,
    val signature: String? = null
)
