/*
 * Carries a send request: recipient, amount and token strings, plus optional extras that default
 * to null.
 */
package io.elnovan.android.data

data class SendAssetParams (
    val to: String,
    val amount: String,
    val token: String,
    val signatureApprovalMemo: String? = null,
    val sponsorGas: Boolean? = null,
    val traceId: String? = null,
)
