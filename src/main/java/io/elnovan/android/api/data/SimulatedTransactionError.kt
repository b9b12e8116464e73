/*
 * Wraps one required message; SimulatedTransaction uses it for both error fields.
 */
package io.elnovan.android.api.data

data class SimulatedTransactionError(
    val message: String
)
