/*
 * A pending balance action with intent, type and passthrough; arguments may be null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzBalancePendingAction(
    val intent: YieldXyzActionIntent,
    val type: YieldXyzActionType,
    val passthrough: String,
    val arguments: YieldXyzArgument? = null,
)
