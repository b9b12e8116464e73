package io.elnovan.android.provider.data

/**
 * Optional settings of one provider request.
 */
data class RequestOptions(
    val signatureApprovalMemo: String? = null,
    val sponsorGas: Boolean? = null,
    val traceId: String? = null,
)
