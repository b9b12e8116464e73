package io.elnovan.android.api.data.blockaid

/**
 * Request to scan an EVM transaction
 * 
 * @param chain The chain ID for this transaction
 * @param metadata Optional metadata
 * @param data The transaction data to scan
 * @param options List of options for the transaction scan (simulation, validation, gas_estimation, events)
 * @param block Optional block for the transaction
 */
data class BlockaidScanEVMRequest(
    val chain: String,
    val metadata: BlockaidScanEVMMetadata? = null,
    val data: BlockaidScanEVMTransactionData,
    val options: List<BlockaidScanEVMOption>? = null,
    val block: String? = null
)
