/*
 * Turns a network name into a CAIP-2 id: eip155 ids pass through, Solana names give null, and
 * known EVM slugs go through a lowercase lookup table.
 */
package io.elnovan.android.yield

/**
 * Maps Portal network names and chain ids to CAIP-2 identifiers (EVM) for Yield.
 */
object YieldNetwork {

    /**
     * Keys are lowercase; aliases such as bsc and binance share one id, and an unknown slug gives
     * null.
     */
    private val evmSlugToCaip2: Map<String, String> = mapOf(
        "ethereum" to "eip155:1",
        "ethereum-sepolia" to "eip155:11155111",
        "ethereum-holesky" to "eip155:17000",
        "ethereum-hoodi" to "eip155:560048",
        "polygon" to "eip155:137",
        "binance" to "eip155:56",
        "bsc" to "eip155:56",
        "avalanche" to "eip155:43114",
        "avalanche-c" to "eip155:43114",
        "arbitrum" to "eip155:42161",
        "optimism" to "eip155:10",
        "base" to "eip155:8453",
        "gnosis" to "eip155:100",
        "linea" to "eip155:59144",
        "celo" to "eip155:42220",
    )

    fun resolveToCaip2(network: String): String? {
        val trimmed = network.trim()
        if (trimmed.isEmpty()) return null
        // An eip155 id is returned trimmed but not lowercased or checked against the table, so
        // isEvm accepts any such id.
        if (trimmed.startsWith("eip155:")) return trimmed
        if (trimmed.lowercase().startsWith("solana")) return null
        return evmSlugToCaip2[trimmed.lowercase()]
    }

    fun isEvm(network: String): Boolean = resolveToCaip2(network) != null

    fun isSolana(network: String): Boolean = network.trim().lowercase().startsWith("solana")
}
