/*
 * Input for a deposit: the target, the amount as a string, and optional enter arguments.
 */
package io.elnovan.android.yield

import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterArguments

data class YieldDepositParams(
    val target: YieldActionTarget,
    val amount: String,
    val arguments: YieldXyzEnterArguments? = null,
)
