/*
 * Carries an exit request for a yield and address; arguments are optional and use the same type as
 * entering.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzExitRequest(
    val yieldId: String,
    val address: String,
    val arguments: YieldXyzEnterArguments? = null,
)
