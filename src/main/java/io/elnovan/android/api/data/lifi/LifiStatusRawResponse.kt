package io.elnovan.android.api.data.lifi

/**
 * LiFi status raw response
 */
data class LifiStatusRawResponse(
    val sending: LifiTransactionInfo,
    val receiving: LifiReceivingInfo? = null,
    val feeCosts: List<LifiFeeCost>? = null,
    val status: LifiTransferStatus,
    val substatus: LifiTransferSubstatus? = null,
    val substatusMessage: String? = null,
    val tool: String,
    val transactionId: String? = null,
    val fromAddress: String? = null,
    val toAddress: String? = null,
    val lifiExplorerLink: String? = null,
    val bridgeExplorerLink: String? = null,
    val metadata: LifiMetadata? = null
)
