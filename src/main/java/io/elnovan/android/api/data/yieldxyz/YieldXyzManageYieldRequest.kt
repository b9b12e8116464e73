/*
 * Bundles the values of one yield action request; only arguments is optional and defaults to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzManageYieldRequest(
        val yieldId: String,
        val address: String,
        val arguments: YieldXyzEnterArguments? = null,
        val action: YieldXyzActionType,
        val passthrough: String,
)
