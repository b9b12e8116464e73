/*
 * Pairs optional data with an optional error string, both null by default.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzManageYieldResponse(
        val data: YieldXyzManageYieldData? = null,
        val error: String? = null
)
