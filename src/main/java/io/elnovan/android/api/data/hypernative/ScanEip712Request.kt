package io.elnovan.android.api.data.hypernative

/**
 * Request body for an EIP-712 typed-data scan.
 *
 * @property walletAddress Wallet address that will provide the signature.
 * @property chainId Chain identifier string.
 * @property eip712Message Full EIP-712 typed-data message to be analyzed.
 * @property showFullFindings Optional flag to request full findings.
 * @property policy Optional policy identifier.
 */
data class ScanEip712Request(
    val walletAddress: String,
    val chainId: String,
    val eip712Message: ScanEip712TypedData,
    val showFullFindings: Boolean? = null,
    val policy: String? = null
)
