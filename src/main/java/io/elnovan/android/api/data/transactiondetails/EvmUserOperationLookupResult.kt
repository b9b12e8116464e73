/*
 * Holds a looked-up EVM user operation: its submitted fields as strings, plus outcome fields
 * (success, gas cost, gas used, receipt) that default to null when absent.
 */
package io.elnovan.android.api.data.transactiondetails

data class EvmUserOperationLookupResult(
    val sender: String,
    val nonce: String,
    val callData: String,
    val callGasLimit: String,
    val verificationGasLimit: String,
    val preVerificationGas: String,
    val maxFeePerGas: String,
    val maxPriorityFeePerGas: String,
    val signature: String,
    val entryPoint: String,
    val success: Boolean? = null,
    val actualGasCost: String? = null,
    val actualGasUsed: String? = null,
    val receipt: EvmTransactionLookupResult? = null,
)
