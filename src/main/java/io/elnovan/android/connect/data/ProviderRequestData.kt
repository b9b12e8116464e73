/*
 * Holds a method name with params typed Any, so any non-null object fits.
 */
package io.elnovan.android.connect.data

data class ProviderRequestData(
    val method: String,
    val params: Any,
)
