/*
 * Pairs a list of amount conditions with required currency, network and destination address
 * strings.
 */
package io.elnovan.android.api.data.noah

data class NoahDepositSourceTriggerCondition (
    val amountConditions: List<NoahAmountCondition>,
    val cryptoCurrency: String,
    val network: String,
    val destinationAddress: String
)
