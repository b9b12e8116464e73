/*
 * Every field is nullable and defaults to null, so an empty instance is valid.
 */
package io.elnovan.android.api.data.noah

data class NoahInitiatePayoutData(
    val destinationAddress: String? = null,
    val conditions: List<NoahDepositSourceTriggerCondition>? = null,
    val ruleId: String? = null
)
