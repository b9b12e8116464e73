/*
 * Combines status data with its chain and address metadata; both are required.
 */
package io.elnovan.android.api.data.evmaccounttype

data class EvmAccountTypeResponse(
    val data: EvmAccountTypeData,
    val metadata: EvmAccountTypeMetadata,
)
