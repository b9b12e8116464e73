/*
 * Holds two flags named enter and exit, both required, with no defaults.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzStatus(
    val enter: Boolean,
    val exit: Boolean
)
