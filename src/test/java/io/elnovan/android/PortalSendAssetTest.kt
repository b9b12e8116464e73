/*
 * Checks that sendAsset and sendSol end in a transfer the gateway recorded, read back through
 * getTransactionDetails or the RPC state, with sender, recipient and amount as asked. Amounts are
 * given as decimal strings (or lamports for sendSol) and must arrive in the chain's smallest unit,
 * whatever the device's locale. Bad arguments are refused by the SDK before any build request,
 * while an error from the backend's builder comes back as the Result's failure and nothing reaches
 * the chain.
 */
package io.elnovan.android

import io.elnovan.android.data.SendAssetParams
import io.elnovan.android.exceptions.PortalException
import kotlinx.coroutines.runBlocking
import org.bitcoinj.core.Base58
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

/** sendAsset and sendSol: the backend builds the transaction, the wallet signs it, the gateway takes it. */
class PortalSendAssetTest : PortalTestBase() {
    private val sepolia = "eip155:11155111"
    private val devnet = "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1"
    private val evmRecipient = "0x000000000000000000000000000000000000dead"
    private val solanaRecipient = "FVen3X669xLzsi6N2V91DoiyzHzg1uAgqiT8jZ9nS96Z"

    @Test
    fun sendAssetOnEvmChainSendsTheBuiltTransfer() = runBlocking {
        val wallet = createWallet()
        // getOrThrow fails the test if sendAsset returned a failure.
        val sent = portal.sendAsset(sepolia, SendAssetParams(to = evmRecipient, amount = "0.01", token = "ETH")).getOrThrow()
        // The gateway remembers it, and the backend's lookup finds it there.
        val tx = portal.getTransactionDetails(sepolia, sent.data!!.txHash).getOrThrow().data.evmTransaction!!
        assertEquals(wallet.ethereumAddress, tx.from)
        assertEquals(evmRecipient, tx.to)
        // 0.01 ETH is 10^16 wei, which in hex is 0x2386f26fc10000.
        assertEquals("0x" + BigInteger.TEN.pow(16).toString(16), tx.value)
    }

    @Test
    fun sendAssetOnSolanaChainSendsTheBuiltTransfer() = runBlocking {
        val wallet = createWallet()
        val sent = portal.sendAsset(devnet, SendAssetParams(to = solanaRecipient, amount = "0.002", token = "SOL")).getOrThrow()
        val tx = state.rpc.solanaTransaction(sent.data!!.txHash)!!
        // 0.002 SOL is 2,000,000 lamports, the single transfer from the wallet.
        assertEquals(listOf(Triple(wallet.solanaAddress, solanaRecipient, BigInteger.valueOf(2_000_000))), tx.transfers)
    }

    @Suppress("DEPRECATION")
    @Test
    fun sendSolSendsTheLamportsGiven() = runBlocking {
        val wallet = createWallet()
        // On a device whose locale writes decimals with a comma.
        val locale = Locale.getDefault()
        // A German locale writes decimals with a comma, so the amount must not depend on locale
        // formatting.
        Locale.setDefault(Locale.GERMANY)
        // The finally restores the locale even if the send throws, so later tests are not
        // affected.
        val signature = try { portal.sendSol(devnet, 1_234_567_891L, solanaRecipient) } finally { Locale.setDefault(locale) }
        val tx = portal.getTransactionDetails(devnet, signature).getOrThrow().data.solanaTransaction!!
        val message = tx.transactionDetails!!.transaction!!.message!!
        // The wallet is the first account key of the message.
        assertEquals(wallet.solanaAddress, message.accountKeys!![0])
        val data = Base58.decode(message.instructions!!.single().data)
        // The instruction data holds the lamports as eight little-endian bytes starting at offset
        // 4.
        assertEquals(1_234_567_891L, ByteBuffer.wrap(data, 4, 8).order(ByteOrder.LITTLE_ENDIAN).long)
    }

    @Test
    fun sendAssetMistakesAreRefusedBeforeAnythingIsSent() = runBlocking {
        createWallet()
        // Gives the failure's exception, or null if the send succeeded.
        fun failure(chainId: String, params: SendAssetParams) = runBlocking { portal.sendAsset(chainId, params).exceptionOrNull() }
        val eth = SendAssetParams(to = evmRecipient, amount = "0.01", token = "ETH")
        // Refused by the SDK itself: no build call reaches the backend.
        for ((chainId, params) in listOf(
            sepolia to eth.copy(to = ""),
            "cosmos:cosmoshub-4" to eth,
            "eip155" to eth,
        )) {
            // The message names the case that failed.
            assertTrue("$chainId $params", failure(chainId, params) is PortalException.Transaction.SendAssetArgumentError)
        }
        // None of the cases above reached the backend's builder.
        assertTrue(server.log.none { it.endsWith("/build-transaction") })
        // Refused by the backend's builder: its error comes back, and nothing is signed or sent.
        val unknownToken = failure(sepolia, eth.copy(token = "DOGE"))
        assertTrue(unknownToken is PortalException.Api.HttpBadRequest && unknownToken.message!!.contains("Unknown token DOGE"))
        // The failed build left no transaction at the gateway.
        assertTrue(state.rpc.evmTransactions.isEmpty())
    }
}
