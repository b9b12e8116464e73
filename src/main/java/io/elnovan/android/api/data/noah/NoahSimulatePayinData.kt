/*
 * Holds a simulated payin's fiat deposit id and an optional reference that may be null.
 */
package io.elnovan.android.api.data.noah

data class NoahSimulatePayinData(
    val fiatDepositId: String,
    val reference: String? = null,
)
