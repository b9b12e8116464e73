/*
 * Declares a deprecated sealed family of chain-id errors, each carrying the offending chain id.
 * Every member's ReplaceWith points to the matching PortalException.Blockchain class, and
 * PortalBlockchain already throws those, not these.
 */
package io.elnovan.android.utils.blockchain

@Deprecated(
    "Use PortalException.Blockchain instead",
    ReplaceWith("PortalException.Blockchain", "io.elnovan.android.exceptions.PortalException")
)
sealed class PortalBlockchainError : Exception() {
    @Deprecated(
        "Use PortalException.Blockchain.InvalidChainId instead",
        ReplaceWith(
            "PortalException.Blockchain.InvalidChainId(chainId)",
            "io.elnovan.android.exceptions.PortalException"
        )
    )
    /**
     * Equals the condition where the id has no part after the first colon.
     */
    data class InvalidChainId(val chainId: String) : PortalBlockchainError()
    @Deprecated(
        "Use PortalException.Blockchain.NoSupportedCurveForChainId instead",
        ReplaceWith(
            "PortalException.Blockchain.NoSupportedCurveForChainId(chainId)",
            "io.elnovan.android.exceptions.PortalException"
        )
    )
    /**
     * Equals the case where the namespace parses but has no curve entry; data class equality
     * compares only chainId.
     */
    data class NoSupportedCurveForChainId(val chainId: String) : PortalBlockchainError()
    @Deprecated(
        "Use PortalException.Blockchain.NoSupportedNamespaceForChainId instead",
        ReplaceWith(
            "PortalException.Blockchain.NoSupportedNamespaceForChainId(chainId)",
            "io.elnovan.android.exceptions.PortalException"
        )
    )
    /**
     * Equals the case where the prefix matches no known PortalNamespace value.
     */
    data class NoSupportedNamespaceForChainId(val chainId: String) : PortalBlockchainError()
}
