/*
 * Raw scan reply: a required success flag, while the data, error text, version and service fields
 * may be null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMRawResponse(
    val success: Boolean,
    val data: ScanEVMRiskData? = null,
    val error: String? = null,
    val version: String? = null,
    val service: String? = null,
)
