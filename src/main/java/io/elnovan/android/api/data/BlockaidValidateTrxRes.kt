/*
 * Bundles optional validation and simulation results with their block and chain.
 */
package io.elnovan.android.api.data

data class BlockaidValidateTrxRes(
    val validation: BlockaidValidation?,
    val simulation: BlockaidSimulation?,
    val block: Int,
    val chain: String
)
