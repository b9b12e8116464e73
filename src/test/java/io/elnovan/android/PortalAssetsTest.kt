/*
 * Runs Portal's read-only backend calls against a stubbed backend, whose data each test seeds or
 * checks through state. The calls covered are testnet funding, balances, paged history and
 * per-chain transaction details, then NFTs, transaction evaluation, networks, dapps and analytics.
 * The tests also cover caching of the client record, the deprecated swaps API, and backend errors
 * returned as Result failures. Four of the five tests start with backendWallet(), and results are
 * compared against BACKEND_EVM_ADDRESS and BACKEND_SOLANA_ADDRESS.
 */
package io.elnovan.android

import io.elnovan.android.api.data.EvaluateTransactionOperationType
import io.elnovan.android.api.data.EvaluateTransactionParam
import io.elnovan.android.api.data.FundParams
import io.elnovan.android.api.data.GetTransactionsOrder
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.swaps.PortalSwaps
import io.elnovan.android.swaps.data.QuoteArgs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.StubState

/** Backend-served jobs that read or ask the backend only (no signing on the device). */
class PortalAssetsTest : PortalTestBase() {
    /**
     * CAIP-2 id of Sepolia, chain 11155111, as the history check confirms.
     */
    private val sepolia = "eip155:11155111"
    private val devnet = "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1"

    @Test
    fun testnetFundsShowInBalancesHistoryAndTransactionDetails() = runBlocking {
        backendWallet()
        // The funding result's metadata carries the stub's client id, and its data carries the
        // transfer hash, which the explorer URL ends with.
        val eth = portal.receiveTestnetAsset(sepolia, FundParams(amount = "0.5", token = "ETH")).getOrThrow()
        assertEquals(state.clientId, eth.metadata.clientId)
        assertTrue(eth.data!!.explorerUrl.endsWith(eth.data!!.txHash))
        val usdc = portal.receiveTestnetAsset(sepolia, FundParams(amount = "2.25", token = "USDC")).getOrThrow().data!!.txHash

        val assets = portal.api.getAssets(sepolia).getOrThrow()
        assertEquals("0.5", assets.nativeBalance.balance)
        // 2.25 USDC reads back as raw 2250000, that is, scaled by 10^6, while the native balance
        // stays a decimal string.
        assertEquals("2250000", assets.tokenBalances.single { it.symbol == "USDC" }.rawBalance)

        // Oldest first, one per page: the second page is the USDC transfer; newest first by default.
        val page = portal.api.getTransactions(sepolia, limit = 1, offset = 1, order = GetTransactionsOrder.ASC).getOrThrow()
        assertEquals(listOf(usdc), page.map { it.hash })
        assertEquals(listOf(usdc, eth.data!!.txHash), portal.api.getTransactions(sepolia).getOrThrow().map { it.hash })
        // Each history entry reports the numeric chain id taken from the CAIP-2 string.
        assertEquals(11155111, page.single().chainId)

        val details = portal.getTransactionDetails(sepolia, eth.data!!.txHash).getOrThrow()
        assertEquals(BACKEND_EVM_ADDRESS, details.data.evmTransaction!!.to)
        // The value is hex wei: 0.5 ETH is 5 × 10^17 wei, which is "0x6f05b59d3b20000".
        assertEquals("0x" + 500_000_000_000_000_000L.toString(16), details.data.evmTransaction!!.value)

        val sol = portal.receiveTestnetAsset(devnet, FundParams(amount = "1", token = "SOL")).getOrThrow().data!!.txHash
        val solana = portal.getTransactionDetails(devnet, sol).getOrThrow().data.solanaTransaction!!
        // The backend's Solana address is the second account key in the funding transaction's
        // message.
        assertEquals(BACKEND_SOLANA_ADDRESS, solana.transactionDetails!!.transaction!!.message!!.accountKeys!![1])

        // Satoshi amounts past an Int (50 BTC), and a data output with no address.
        val txid = "f4".repeat(32)
        // One output map serves both as the paid output and, with 1,200 added, as the spent
        // prevout. So 5,000,001,200 in minus 5,000,000,000 out equals the 1,200 fee.
        val payTo = mapOf("scriptpubkey" to "0014" + "1d".repeat(20), "scriptpubkey_address" to "bc1qr5", "value" to 5_000_000_000L)
        // Seeding state.bitcoinTransactions under txid is what the lookup below reads. The
        // sequence 4,294,967,293 also exceeds the Int range.
        state.bitcoinTransactions[txid] = mapOf("txid" to txid, "version" to 2, "size" to 235, "weight" to 610, "locktime" to 0, "fee" to 1_200,
            "status" to mapOf("confirmed" to true), "vout" to listOf(payTo, mapOf("scriptpubkey" to "6a0568656c6c6f", "value" to 0)),
            "vin" to listOf(mapOf("txid" to "e3".repeat(32), "vout" to 0, "prevout" to payTo + ("value" to 5_000_001_200L),
                "scriptsig" to "", "witness" to listOf("30"), "sequence" to 4_294_967_293L)))
        val bitcoin = portal.getTransactionDetails("bip122:000000000019d6689c085ae165831e93", txid).getOrThrow().data.bitcoinTransaction!!
        assertEquals(listOf(5_000_000_000L, 0L), bitcoin.vout.map { it.value })
        // The data output is kept, with a null address, rather than dropped.
        assertEquals(listOf("bc1qr5", null), bitcoin.vout.map { it.scriptpubkeyAddress })
        assertEquals(5_000_001_200L, bitcoin.vin.single().prevout!!.value)
    }

    @Test
    fun nftsEvaluationNetworksDappsAndAnalytics() = runBlocking {
        backendWallet()
        state.nfts.add(StubState.Nft(sepolia, "0x00000000000000000000000000000000000b0a75", "7", "Boat #7", "Boats", BACKEND_EVM_ADDRESS))
        assertEquals(listOf("Boat #7"), portal.api.getNftAssets(sepolia).getOrThrow().nfts.map { it.name })

        val to = "0x000000000000000000000000000000000000dead"
        // 0x2386f26fc10000 is 10^16 wei, the 0.01 checked in the simulation diff. Gas 0x5208 is
        // 21,000 and gasPrice 0x3b9aca00 is 10^9.
        val transfer = EvaluateTransactionParam(to = to, value = "0x2386f26fc10000", gas = "0x5208", gasPrice = "0x3b9aca00")
        val both = portal.api.evaluateTransaction(sepolia, transfer).getOrThrow()
        // The last request the stub received kept gas and gasPrice as the same hex strings.
        assertEquals(listOf("0x5208", "0x3b9aca00"), listOf("gas", "gasPrice").map { state.evaluatedTransactions.last().get(it).asString })
        assertEquals("Benign", both.validation!!.resultType)
        assertEquals(BACKEND_EVM_ADDRESS, both.simulation!!.accountAddress)
        assertEquals("0.01", both.simulation!!.assetsDiffs.getValue(BACKEND_EVM_ADDRESS).single().out.single()["value"])
        // The operation type, when given, limits the answer to that part.
        val validation = portal.api.evaluateTransaction(sepolia, transfer, EvaluateTransactionOperationType.VALIDATION).getOrThrow()
        assertEquals("Benign", validation.validation!!.resultType)
        assertNull(validation.simulation)

        // getNetworks returns the list directly, not wrapped in a Result.
        assertTrue(portal.api.getNetworks().any { it.chainId == devnet })
        state.dapps.add(StubState.Dapp("Uniswap", "https://app.uniswap.org", "aWNvbg==", mapOf(sepolia to "0x3bfa4769fb09eefc5a80d6e87c3b9c650f7ae48e")))
        val dapp = portal.api.getEnabledDapps().single()
        // The dapp's contract is keyed by CAIP-2 id, and the answer resolves that id to the
        // network named Sepolia.
        assertEquals("Sepolia", dapp.contracts.single().network.name)

        assertTrue(portal.api.identify(mapOf("plan" to "pro")).status)
        assertTrue(portal.api.track("Asset Viewed", mapOf("chainId" to sepolia)).status)
        // Each of identify and track answers with a status flag, and the stub records the traits
        // and events for these checks.
        assertEquals("pro", state.identifiedTraits.last()["plan"])
        assertTrue(state.trackedEvents.any { it.name == "Asset Viewed" && it.properties["chainId"] == sepolia })
    }

    @Test
    fun clientIsCachedUntilRefreshed() = runBlocking {
        val before = portal.api.getClient()
        assertEquals(state.clientId, before.id)
        backendWallet()
        state.environmentName = "renamed"
        // The result still equals the first read although the backend changed, so getClient
        // answers from its cache.
        assertEquals(before, portal.api.getClient())
        portal.api.refreshClient()
        val after = portal.api.getClient()
        assertEquals("renamed", after.environment!!.name)
        // Only after refreshClient do the renamed environment and the backend wallet's address
        // appear.
        assertEquals(BACKEND_EVM_ADDRESS, after.metadata.namespaces.eip155.address)
    }

    @Suppress("DEPRECATION")
    @Test
    fun deprecatedSwapsQuoteAndSources() = runBlocking {
        backendWallet()
        val swaps = PortalSwaps("swaps-key", portal)
        assertEquals(setOf("Uniswap_V3"), swaps.getSources(sepolia).getOrThrow().keys)
        val args = QuoteArgs(buyToken = "USDC", sellToken = "ETH", sellAmount = 0.1, buyAmount = null, affiliateAddress = null,
            buyTokenPercentageFee = null, enableSlippageProtection = null, excludedSources = null, feeRecipient = null,
            gasPrice = null, includedSources = null, intentOnFilling = null, priceImpactProtectionPercentage = null,
            skipValidation = null, slippagePercentage = null, takerAddress = null, apiKey = null, chainId = null, address = null)
        val quote = swaps.getQuote(sepolia, args).getOrThrow()
        assertEquals(BACKEND_EVM_ADDRESS, quote.transaction.from)
        // sellAmount 0.1 appears in the quote transaction as 10^17 wei, "0x16345785d8a0000".
        assertEquals("0x16345785d8a0000", quote.transaction.value)
        // Without a swaps API key the aggregator refuses.
        val refused = PortalSwaps("", portal).getQuote(sepolia, args).exceptionOrNull()
        // An empty swaps key yields HttpUnauthorized specifically, not just any failure.
        assertTrue(refused is PortalException.Api.HttpUnauthorized)
    }

    @Test
    fun backendErrorsComeBackAsFailures() = runBlocking {
        backendWallet()
        // Funding is only for testnets; the backend's error message reaches the caller.
        val mainnet = portal.receiveTestnetAsset("eip155:1", FundParams(amount = "1", token = "ETH")).exceptionOrNull()
        assertTrue(mainnet is PortalException.Api.HttpBadRequest && mainnet.message!!.contains("not a testnet"))
        val unknown = portal.getTransactionDetails(sepolia, "0x" + "ab".repeat(32)).exceptionOrNull()
        // An unknown hash surfaces as HttpRequestFailed carrying status 404.
        assertTrue(unknown is PortalException.Api.HttpRequestFailed && (unknown as PortalException.Api.HttpRequestFailed).statusCode == 404)
        // An unusable to address yields a failed Result instead of throwing.
        assertTrue(portal.api.evaluateTransaction(sepolia, EvaluateTransactionParam(to = "nobody")).isFailure)
    }
}
