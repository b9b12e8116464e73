/*
 * Groups network identifiers as namespace:reference strings in CAIP-2 style, pairing each main
 * network with its test network.
 */
package io.elnovan.android.api.data.noah

internal object NoahNetwork {
    const val ETHEREUM = "eip155:1"
    const val ETHEREUM_SEPOLIA = "eip155:11155111"
    const val BASE = "eip155:8453"
    const val BASE_SEPOLIA = "eip155:84532"
    const val POLYGON = "eip155:137"
    const val POLYGON_AMOY = "eip155:80002"
    const val GNOSIS = "eip155:100"
    const val GNOSIS_CHIADO = "eip155:10200"
    /**
     * Solana entries carry a string reference rather than a numeric eip155 ID, so match them as
     * whole strings.
     */
    const val SOLANA = "solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp"
    const val SOLANA_DEVNET = "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1"
}
