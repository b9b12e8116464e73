/*
 * Describes one traced call: sender and target are required, while every other call detail
 * defaults to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEip712Trace(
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
