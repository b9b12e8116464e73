/*
 * Holds one call entry of an EVM scan trace as an immutable value, where only from and to are
 * required and every other detail defaults to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMTrace(
    val from: String,
    val to: String,
    val funcId: String? = null,
    val callType: String? = null,
    val value: Long? = null,
    val traceAddress: List<Int>? = null,
    val status: Boolean? = null,
    val callInput: String? = null,
    val extraInfo: Map<String, String>? = null
)
