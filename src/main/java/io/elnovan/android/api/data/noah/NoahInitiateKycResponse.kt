/*
 * Wraps the KYC initiation result in data, with optional metadata holding untyped values.
 */
package io.elnovan.android.api.data.noah

data class NoahInitiateKycResponse(
    val data: NoahInitiateKycData,
    val metadata: Map<String, Any>? = null
)
