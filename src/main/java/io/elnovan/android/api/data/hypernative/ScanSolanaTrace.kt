/*
 * Describes one call in a scan's trace, from caller to callee, with optional details about the
 * call.
 */
package io.elnovan.android.api.data.hypernative

import com.google.gson.annotations.JsonAdapter

/**
 * Gson builds funcId with the named deserializer instead of its default reflection, so the JSON
 * shape that field accepts is set there.
 */
data class ScanSolanaTrace(
    val from: String,
    val to: String,
    @JsonAdapter(ScanSolanaFuncIdDeserializer::class)
    val funcId: ScanSolanaFuncId? = null,
    val callType: String? = null,
    val value: Long? = null,
    val traceAddress: List<Int>? = null,
    val status: String? = null,
    val callInput: ScanSolanaTraceCallInput? = null,
    val extraInfo: Map<String, String>? = null,
)
