/*
 * Holds a required eoaAddress and a smartContractAddress that defaults to null.
 */
package io.elnovan.android.api.data.evmaccounttype

data class EvmAccountTypeAddresses(
    val eoaAddress: String,
    val smartContractAddress: String? = null,
)
