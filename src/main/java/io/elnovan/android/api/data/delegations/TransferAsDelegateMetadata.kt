/*
 * Describes a delegate transfer; only amount, amountRaw and chainId are required, and every other
 * field defaults to null.
 */
package io.elnovan.android.api.data.delegations

data class TransferAsDelegateMetadata(
    val amount: String,
    val amountRaw: String,
    val chainId: String,
    val delegateAddress: String? = null,
    val lastValidBlockHeight: String? = null,
    val needsRecipientTokenAccount: Boolean? = null,
    val ownerAddress: String? = null,
    val recipientAddress: String? = null,
    val serializedTransactionBase58Encoded: String? = null,
    val serializedTransactionBase64Encoded: String? = null,
    val tokenAddress: String? = null,
    val tokenSymbol: String? = null,
    val tokenDecimals: Int? = null
)
