/*
 * Pairs optional simulation and validation results from one Solana scan.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidSolanaResult(
    val simulation: BlockaidSolanaSimulation?,
    val validation: BlockaidSolanaValidation?
)
