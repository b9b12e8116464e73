/*
 * Checks the account-type client. A fresh wallet reads as EIP_155_EOA with no smart contract
 * address. upgradeTo7702 returns a 32-byte hash, after which status and addresses both report an
 * EIP_7702_EOA whose smart contract address is the wallet's own. A second upgrade, or a chain
 * outside eip155, throws a typed error, and the refused second upgrade makes no request beyond
 * reading the status.
 */
package io.elnovan.android.evmaccounttype

import io.elnovan.android.PortalTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EvmAccountTypeTest : PortalTestBase() {
    private val chain = "eip155:11155111"

    @Test
    fun upgradeTo7702SignsTheAuthorizationAndChangesTheAccountType() = runBlocking {
        val address = createWallet().ethereumAddress
        val accountType = portal.evmAccountType

        val before = accountType.getStatus(chain)
        assertEquals("EIP_155_EOA", before.data.status)
        assertEquals(chain to address.lowercase(), before.metadata.chainId to before.metadata.eoaAddress.lowercase())
        assertNull(accountType.getAddresses(chain).smartContractAddress)

        val hash = accountType.upgradeTo7702(chain)
        // A hash is 0x followed by 64 lowercase hex digits, which is 32 bytes.
        assertTrue(hash, Regex("0x[0-9a-f]{64}").matches(hash))
        assertEquals("EIP_7702_EOA", accountType.getStatus(chain).data.status)
        val addresses = accountType.getAddresses(chain)
        assertEquals(address.lowercase(), addresses.eoaAddress.lowercase())
        assertEquals(address.lowercase(), addresses.smartContractAddress!!.lowercase())
    }

    @Test
    fun upgradeIsRefusedForAnUpgradedAccountOrAnotherNamespace() = runBlocking {
        createWallet()
        val accountType = portal.evmAccountType
        accountType.upgradeTo7702(chain)
        // Log position after the first upgrade, so only the refused attempt's requests are
        // examined.
        val calls = server.log.size

        val again = runCatching { accountType.upgradeTo7702(chain) }.exceptionOrNull()
        assertTrue(again is EvmAccountTypeError.InvalidAccountType)
        assertTrue(again!!.message!!.contains("EIP_7702_EOA"))
        // Only the status was read: no authorization list was built and nothing was signed.
        assertEquals(listOf("GET /api/v3/clients/me/chains/eip155%3A11155111/wallet/account-type"),
            server.log.drop(calls).filter { "/wallet/" in it || "/mpc/" in it })

        // The namespace is checked too: a solana: chain id fails with its own error type.
        val solana = runCatching { accountType.upgradeTo7702("solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1") }.exceptionOrNull()
        assertTrue(solana is EvmAccountTypeError.UnsupportedChainNamespace)
    }
}
