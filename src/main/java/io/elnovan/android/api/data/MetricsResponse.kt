/*
 * Wraps a single non-null Boolean status, with data-class equality and copy.
 */
package io.elnovan.android.api.data

data class MetricsResponse(
    val status: Boolean
)
