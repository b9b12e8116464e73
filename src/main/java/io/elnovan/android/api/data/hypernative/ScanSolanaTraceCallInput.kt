/*
 * Holds a trace call's input as a type label plus untyped info, which Gson fills with maps, lists
 * or primitives.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaTraceCallInput(
    val type: String? = null,
    val info: Any? = null,
)
