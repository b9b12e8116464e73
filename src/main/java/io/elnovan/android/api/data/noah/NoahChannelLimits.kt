/*
 * Holds a required minimum limit and an optional maximum that defaults to null, both as strings.
 */
package io.elnovan.android.api.data.noah

data class NoahChannelLimits (
    val minLimit: String,
    val maxLimit: String? = null
)
