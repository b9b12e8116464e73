/*
 * Progress event: the step reached, its index out of total, and an optional hash.
 */
package io.elnovan.android.yield

data class YieldSubmitProgress(
    val step: YieldSubmitStep,
    val index: Int,
    val total: Int,
    val hash: String? = null,
)
