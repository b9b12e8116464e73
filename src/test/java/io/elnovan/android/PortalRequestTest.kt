/*
 * Checks how Portal.request routes calls: read-only Ethereum methods go to the chain's RPC gateway
 * path on the server, eth_accounts is answered from the wallet without a request, and malformed or
 * failing requests become specific PortalException types.
 */
package io.elnovan.android

import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalProviderRpcResponse
import io.elnovan.android.provider.data.PortalRequestMethod
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger

class PortalRequestTest : PortalTestBase() {

    /**
     * Unwraps the gateway's JSON-RPC result from the provider result.
     */
    private suspend fun rpcResult(chainId: String, method: PortalRequestMethod, params: List<Any>) =
        (portal.request(chainId, method, params).result as PortalProviderRpcResponse).result

    @Test
    fun readOnlyMethodsGoToTheChainsRpcGatewayAndAccountsAreAnsweredLocally() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        state.rpc.fund("eip155:137", address, BigInteger.TEN.pow(18))
        // Clearing the log means only the requests below are checked.
        server.log.clear()
        // Chain 137 comes back in hex as 0x89.
        assertEquals("0x89", rpcResult("eip155:137", PortalRequestMethod.eth_chainId, emptyList()))
        @Suppress("DEPRECATION")
        val balance = (portal.ethGetBalance("eip155:137") as PortalProviderResult).result as PortalProviderRpcResponse
        // The funded 10^18 comes back in hex.
        assertEquals("0xde0b6b3a7640000", balance.result)
        // Every request went to the one gateway path whose last segment is the chain's reference.
        assertEquals(listOf("POST /rpc/v1/eip155/137"), server.log.distinct())
        server.log.clear()
        assertEquals(address, portal.request("eip155:137", PortalRequestMethod.eth_accounts, emptyList()).result)
        assertFalse(server.log.any { it.contains("/rpc/") })
    }

    @Test
    fun requestMistakesAreRefusedOrReported() = runBlocking<Unit> {
        // Returns the thrown exception (assertThrows hands it back), so callers can inspect it.
        fun refused(type: Class<out Throwable>, chainId: String, method: PortalRequestMethod, params: List<Any> = emptyList()) =
            assertThrows(type) { runBlocking { portal.request(chainId, method, params) } }
        // A chain id without its namespace, a method the namespace lacks, a chain with no RPC URL.
        refused(PortalException.Blockchain.InvalidChainId::class.java, "137", PortalRequestMethod.eth_chainId)
        refused(PortalException.Provider.UnsupportedRequestMethod::class.java, "eip155:1", PortalRequestMethod.wallet_addEthereumChain)
        refused(PortalException.Provider.NoRpcUrlFoundForChainId::class.java, "eip155:999", PortalRequestMethod.eth_chainId)
        // Accounts before there is a wallet.
        refused(PortalException.Provider.NoAddress::class.java, "eip155:1", PortalRequestMethod.eth_accounts)
        // An error the gateway answers reaches the app with its code.
        val error = refused(PortalException.Api.RpcError::class.java, "eip155:1", PortalRequestMethod.eth_getBalance) as PortalException.Api.RpcError
        // JSON-RPC error codes are negative.
        assertTrue(error.code < 0)
    }
}
