/*
 * Holds a yield id with optional action intent, type, execution pattern, status and amounts, all
 * defaulting to null so callers set only what they know; amounts stay strings.
 */
package io.elnovan.android.yield

import io.elnovan.android.api.data.yieldxyz.YieldXyzActionExecutionPattern
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionIntent
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionStatus
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionType

data class YieldOpportunityDetails(
    val yieldId: String,
    val intent: YieldXyzActionIntent? = null,
    val type: YieldXyzActionType? = null,
    val executionPattern: YieldXyzActionExecutionPattern? = null,
    val status: YieldXyzActionStatus? = null,
    val amount: String? = null,
    val amountUsd: String? = null,
)
