package io.elnovan.android.api.data.yieldxyz

/**
 * File: YieldXyzArgument.kt
 * Description: Argument descriptor made of structured fields and optional notes.
 */

/**
 * YieldXyzArgument
 *
 * Argument descriptor made of structured fields and optional notes.
 */
data class YieldXyzArgument(
    val fields: List<YieldXyzArgumentField>,
    val notes: String? = null
)
