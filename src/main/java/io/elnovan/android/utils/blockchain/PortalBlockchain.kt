/*
 * Turns a colon-separated chain id string into the curve, namespace and mainnet flag used
 * elsewhere, and decides which request methods a chain allows and which must be signed. The init
 * block reads the companion tables, which are filled before any instance exists. It parses the id,
 * looks up the namespace, then the curve, then the mainnet reference and the signer list. If the
 * id is malformed or the namespace is unknown, construction throws. Otherwise the two query
 * methods only read the fixed namespace and signer list.
 */
package io.elnovan.android.utils.blockchain

import io.elnovan.android.PortalCurve
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.storage.mobile.PortalNamespace

class PortalBlockchain(private val chainId: String) {
    val curve: PortalCurve
    val isMainnet: Boolean
    val namespace: PortalNamespace
    private val reference: String?

    private val signerMethods: List<PortalRequestMethod>

    init {
        // "eip155:1" splits into ["eip155", "1"], but an id with no colon yields one part, so
        // getOrNull(1) is null and InvalidChainId is thrown; any parts after the second are
        // ignored.
        val chainIdParts = chainId.split(":")
        val namespaceString = chainIdParts[0]
        val referenceString = chainIdParts.getOrNull(1) ?: throw PortalException.Blockchain.InvalidChainId(this.chainId)

        // The namespace is checked before the curve, so an unrecognised prefix reports
        // NoSupportedNamespaceForChainId rather than a curve error.
        val namespace = PortalNamespace.fromValue(namespaceString)
            ?: throw PortalException.Blockchain.NoSupportedNamespaceForChainId(this.chainId)
        val curve = namespaceCurves[namespace]
            ?: throw PortalException.Blockchain.NoSupportedCurveForChainId(this.chainId)

        this.curve = curve
        // "eip155:1" gives true and "eip155:137" gives false; namespaces without an entry compare
        // against null, so they are never mainnet.
        this.isMainnet = referenceString == mainnetReferences[namespace]
        this.namespace = namespace
        this.reference = referenceString
        // A namespace with no signer entry gets an empty list, so shouldMethodBeSigned returns
        // false for every method.
        this.signerMethods = namespaceSignerMethods[namespace] ?: emptyList()
    }

    companion object {
        /**
         * Every namespace accepted by the constructor needs an entry here, or construction throws
         * NoSupportedCurveForChainId.
         */
        val namespaceCurves: Map<PortalNamespace, PortalCurve>
        val namespaceSignerMethods: Map<PortalNamespace, List<PortalRequestMethod>>
        val mainnetReferences: Map<PortalNamespace, String>

        init {
            namespaceCurves = mapOf(
                PortalNamespace.EIP155 to PortalCurve.SECP256K1,
                PortalNamespace.SOLANA to PortalCurve.ED25519,
                PortalNamespace.BIP122 to PortalCurve.SECP256K1,
            )

            // raw_sign is listed under every namespace, so it is signed on any supported chain.
            namespaceSignerMethods = mapOf(
                PortalNamespace.EIP155 to listOf(
                    PortalRequestMethod.eth_sendTransaction,
                    PortalRequestMethod.eth_sign,
                    PortalRequestMethod.eth_signTransaction,
                    PortalRequestMethod.eth_signTypedData_v3,
                    PortalRequestMethod.eth_signTypedData_v4,
                    PortalRequestMethod.eth_signUserOperation,
                    PortalRequestMethod.personal_sign,
                    PortalRequestMethod.raw_sign
                ),
                PortalNamespace.SOLANA to listOf(
                    PortalRequestMethod.sol_signAndConfirmTransaction,
                    PortalRequestMethod.sol_signAndSendTransaction,
                    PortalRequestMethod.sol_signMessage,
                    PortalRequestMethod.sol_signTransaction,
                    PortalRequestMethod.raw_sign
                ),
                PortalNamespace.BIP122 to listOf(
                    PortalRequestMethod.raw_sign
                ),
            )

            // BIP122 has no mainnet reference, so its chains always report isMainnet as false.
            mainnetReferences = mapOf(
                PortalNamespace.EIP155 to "1",
                PortalNamespace.SOLANA to "5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp"
            )
        }
    }

    /**
     * Only EIP155 filters methods; every other namespace accepts all methods.
     */
    fun isMethodSupported(method: PortalRequestMethod): Boolean {
        return when (namespace) {
            // On EIP155 only a few wallet_ methods are supported
            PortalNamespace.EIP155 -> !method.value.startsWith("wallet_")
                    || method == PortalRequestMethod.wallet_switchEthereumChain
                    || method == PortalRequestMethod.wallet_revokePermissions
                    || method == PortalRequestMethod.wallet_requestPermissions

            else -> true
        }
    }

    /**
     * The result depends only on the namespace's list, so the same method can need signing on one
     * chain and not on another.
     */
    fun shouldMethodBeSigned(method: PortalRequestMethod): Boolean =
        signerMethods.contains(method)
}
