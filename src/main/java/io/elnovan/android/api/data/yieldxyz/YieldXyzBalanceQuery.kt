/*
 * Balance lookup by address and network; yieldId defaults to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzBalanceQuery(
    val address: String,
    val network: String,
    val yieldId: String? = null,
)
