/*
 * Holds one exit action as returned: its yield, address, transactions, execution pattern and
 * status, with optional amounts and timestamps.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * The nullable fields default to null, so they may be left out; rawArguments reuses the enter
 * argument type.
 */
data class YieldXyzExitRawResponse(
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
    val status: YieldXyzActionStatus,
)
