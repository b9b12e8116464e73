/*
 * Wraps a single status string, nested as data inside EvmAccountTypeResponse.
 */
package io.elnovan.android.api.data.evmaccounttype

data class EvmAccountTypeData(
    val status: String,
)
