/*
 * Converts between numeric chain IDs and chain names using two fixed maps in a companion object,
 * so both static lookups need no instance and return null for unknown keys.
 */
package io.elnovan.android.utils.chains

class ChainUtils {
    companion object {
        private val chainIdToName = mapOf(
            1 to "mainnet",
            5 to "goerli",
            11155111 to "sepolia"
        )
        /**
         * Mirrors chainIdToName; edit both maps together or the lookups stop agreeing.
         */
        private val chainNameToId = mapOf(
            "mainnet" to 1,
            "goerli" to 5,
            "sepolia" to 11155111
        )

        @JvmStatic
        fun getChainIdForName(chainName: String): Int? {
            return chainNameToId[chainName]
        }

        @JvmStatic
        fun getChainNameForId(chainId: Int): String? {
            return chainIdToName[chainId]
        }

    }
}
