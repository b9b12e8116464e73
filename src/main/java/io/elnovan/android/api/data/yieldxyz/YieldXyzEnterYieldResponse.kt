/*
 * Carries either data or an error string, and both default to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzEnterYieldResponse(
    val data: YieldXyzEnterYieldData? = null,
    val error: String? = null
)
