/*
 * Asks to enter a yield for an address, with optional arguments.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzEnterRequest(
    val yieldId: String,
    val address: String,
    val arguments: YieldXyzEnterArguments? = null
)
