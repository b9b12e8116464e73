/*
 * Pairs a string id with a result of any non-null type.
 */
package io.elnovan.android.provider.data

data class PortalProviderResult(
    val id: String,
    val result: Any
)
