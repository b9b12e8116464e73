/*
 * Carries a single result of any type, which must not be null.
 */
package io.elnovan.android.provider.data

data class GatewayResponse(
    val result: Any
)
