/*
 * Holds one yield action record as immutable values, including its transactions, execution
 * pattern, status and creation time.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * The amount fields, rawArguments and completedAt default to null, so a record can be built
 * without them.
 */
data class YieldXyzManageYieldRawResponse(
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
