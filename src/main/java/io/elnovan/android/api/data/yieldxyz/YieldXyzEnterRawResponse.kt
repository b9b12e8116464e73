/*
 * Models one enter action as a record of strings, nested types and a transaction list; every
 * optional field defaults to null, so it may be absent.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzEnterRawResponse(
    val id: String,
    val intent: YieldXyzActionIntent,
    val type: YieldXyzActionType,
    val yieldId: String,
    val address: String,
    val amount: String? = null,
    val amountRaw: String? = null,
    val amountUsd: String? = null,
    val transactions: List<YieldXyzActionTransaction>,
    val executionPattern: YieldXyzActionExecutionPattern,
    val rawArguments: YieldXyzEnterArguments? = null,
    val createdAt: String,
    val completedAt: String? = null,
    val status: YieldXyzActionStatus
)
