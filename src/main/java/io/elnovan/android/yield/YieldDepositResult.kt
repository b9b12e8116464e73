/*
 * Outcome of a deposit: the submitted hashes, yield id, status and opportunity details. Chain and
 * token default to null.
 */
package io.elnovan.android.yield

data class YieldDepositResult(
    val hashes: List<String>,
    val yieldId: String,
    val status: YieldSubmitResultStatus,
    val chain: String? = null,
    val token: String? = null,
    val yieldOpportunityDetails: YieldOpportunityDetails
)
