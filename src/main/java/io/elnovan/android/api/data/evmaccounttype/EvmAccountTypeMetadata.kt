/*
 * Holds chainId with eoaAddress; smartContractAddress is optional and defaults to null.
 */
package io.elnovan.android.api.data.evmaccounttype

data class EvmAccountTypeMetadata(
    val chainId: String,
    val eoaAddress: String,
    val smartContractAddress: String? = null,
)
