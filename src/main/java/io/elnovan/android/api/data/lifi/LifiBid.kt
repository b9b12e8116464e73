/*
 * Holds the details of one bid as a plain value, with equality, copy and destructuring generated
 * by the data class. Every field is nullable and defaults to null, so a bid can be built from
 * partial data.
 */
package io.elnovan.android.api.data.lifi

/**
 * Amounts, chain and asset ids stay as strings, and only expiry and bidExpiry are integers.
 */
data class LifiBid(
    val user: String? = null,
    val router: String? = null,
    val initiator: String? = null,
    val sendingChainId: String? = null,
    val sendingAssetId: String? = null,
    val amount: String? = null,
    val receivingChainId: String? = null,
    val receivingAssetId: String? = null,
    val amountReceived: String? = null,
    val receivingAddress: String? = null,
    val transactionId: String? = null,
    val expiry: Int? = null,
    val callDataHash: String? = null,
    val callTo: String? = null,
    val encryptedCallData: String? = null,
    val sendingChainTxManagerAddress: String? = null,
    val receivingChainTxManagerAddress: String? = null,
    val bidExpiry: Int? = null

)
