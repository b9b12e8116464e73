/*
 * Simulation result: a required change list; gas used and both errors default null.
 */
package io.elnovan.android.api.data

data class SimulatedTransaction(
    val changes: List<SimulatedTransactionChange>,
    val gasUsed: String? = null,
    val error: SimulatedTransactionError? = null,
    val requestError: SimulatedTransactionError? = null
)
