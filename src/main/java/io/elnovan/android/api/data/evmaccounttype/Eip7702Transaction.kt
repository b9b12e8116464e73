/*
 * Models an EIP-7702 transaction with every numeric field held as a String; only from and to are
 * required, and the rest default to null.
 */
package io.elnovan.android.api.data.evmaccounttype

data class Eip7702Transaction(
    val type: String? = null,
    val from: String,
    val to: String,
    val value: String? = null,
    val data: String? = null,
    val nonce: String? = null,
    val chainId: String? = null,
    val authorizationList: List<AuthorizationListItem>? = null,
    val gasLimit: String? = null,
    val maxFeePerGas: String? = null,
    val maxPriorityFeePerGas: String? = null,
)
