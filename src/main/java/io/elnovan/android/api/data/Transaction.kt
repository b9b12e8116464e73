/*
 * Models one network transaction as an immutable data class, with nested types for raw contract
 * data, block timestamp and ERC1155 entries.
 */
package io.elnovan.android.api.data

/**
 * Represents a specific transaction on the network
 *
 * @property blockNum the block number
 * @property hash the hash of the transaction
 * @property from the sender's address
 * @property to the recipient's address
 * @property value the value of the transfer
 * @property erc721TokenId the ERC721 token ID for the transaction
 * @property erc1155Metadata the ERC1155 metadata for the transaction
 * @property asset the type of currency involved in the transaction
 * @property chainId the chain ID for the transaction
 */
data class Transaction(
    val blockNum: String,
    val uniqueId: String,
    val hash: String,
    val from: String,
    val to: String?,
    val value: Double?,
    val erc721TokenId: String?,
    val erc1155Metadata: List<Erc1155Metadata>?,
    val tokenId: String?,
    val asset: String?,
    val category: String,
    val rawContract: RawContract?,
    val metadata: Metadata?,
    val chainId: Int,
) {
    /**
     * Every field is nullable text, so the contract value and decimal arrive unparsed.
     */
    data class RawContract(
        val value: String?,
        val address: String?,
        val decimal: String?,
    )

    /**
     * The timestamp is kept as a non-null string, not a parsed time.
     */
    data class Metadata(
        val blockTimestamp: String,
    )

    /**
     * Each list entry pairs an optional token ID with an optional value string.
     */
    data class Erc1155Metadata(
        val tokenId: String?,
        val value: String?,
    )
}
