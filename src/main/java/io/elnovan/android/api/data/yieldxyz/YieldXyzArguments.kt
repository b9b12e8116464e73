package io.elnovan.android.api.data.yieldxyz

/**
 * File: YieldXyzArguments.kt
 * Description: Separate entry and exit argument descriptors for a Yield.xyz yield.
 */

/**
 * YieldXyzArguments
 *
 * Separate entry and exit argument descriptors for a Yield.xyz yield.
 */
data class YieldXyzArguments(
    val enter: YieldXyzArgument,
    val exit: YieldXyzArgument,
    val manage: Map<String, Any?>? = null,
    val balance: YieldXyzArgument? = null
)
