package io.elnovan.android.utils.blockchain

import io.elnovan.android.PortalCurve
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.storage.mobile.PortalNamespace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PortalBlockchainTest {
    @Test
    fun chainIdGivesNamespaceCurveAndMainnet() {
        val eth = PortalBlockchain("eip155:1")
        assertEquals(PortalNamespace.EIP155, eth.namespace)
        assertEquals(PortalCurve.SECP256K1, eth.curve)
        assertTrue(eth.isMainnet)
        assertFalse(PortalBlockchain("eip155:11155111").isMainnet)
        val sol = PortalBlockchain("solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1")
        assertEquals(PortalCurve.ED25519, sol.curve)
        assertFalse(sol.isMainnet)
    }

    @Test(expected = IllegalArgumentException::class)
    fun unknownNamespaceIsRefused() {
        PortalBlockchain("cosmos:hub")
    }

    @Test
    fun signerMethodsDependOnNamespace() {
        val eth = PortalBlockchain("eip155:1")
        assertTrue(eth.shouldMethodBeSigned(PortalRequestMethod.personal_sign))
        assertFalse(eth.shouldMethodBeSigned(PortalRequestMethod.eth_getBalance))
        assertTrue(eth.isMethodSupported(PortalRequestMethod.wallet_switchEthereumChain))
        val sol = PortalBlockchain("solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp")
        assertFalse(sol.shouldMethodBeSigned(PortalRequestMethod.personal_sign))
        assertTrue(sol.shouldMethodBeSigned(PortalRequestMethod.sol_signAndSendTransaction))
    }
}
