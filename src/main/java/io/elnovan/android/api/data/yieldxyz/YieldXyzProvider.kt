/*
 * Every provider field is nullable and defaults to null, so any may be omitted.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzProvider(
    val name: String? = null,
    val uniqueId: String? = null,
    val website: String? = null,
    val rank: Int? = null,
    val preferred: Boolean? = null
)
