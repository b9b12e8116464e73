package io.elnovan.android.trading

import io.elnovan.android.PortalTestBase
import io.elnovan.android.api.data.lifi.LifiQuoteRequest
import io.elnovan.android.api.data.lifi.LifiRoutesRequest
import io.elnovan.android.api.data.lifi.LifiStatusRequest
import io.elnovan.android.api.data.lifi.LifiStepType
import io.elnovan.android.api.data.lifi.LifiTradeAssetException
import io.elnovan.android.api.data.lifi.LifiTradeAssetParams
import io.elnovan.android.api.data.lifi.LifiTradeAssetProgressStatus
import io.elnovan.android.api.data.lifi.LifiTransferStatus
import io.elnovan.android.provider.data.EthTransactionParam
import io.elnovan.android.provider.data.PortalRequestMethod
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger

class LifiTest : PortalTestBase() {
    private val eth = "0x0000000000000000000000000000000000000000"
    private val baseUsdc = "0x833589fCD6eDb6E08f4c7C32D4f71b54bdA02913"
    private val sender = "0x7e5f4552091a69125d5dfcb7b8c2659029395bdf"

    @Test
    fun routesQuoteStepAndStatusAreAnsweredForTheRequestedTransfer() = runBlocking {
        val lifi = portal.trading.lifi
        val route = lifi.getRoutes(LifiRoutesRequest("1", "10000000000000000", eth, "8453", baseUsdc, fromAddress = sender))
            .getOrThrow().data!!.rawResponse.routes.single()
        assertEquals("10000000000000000", route.fromAmount)
        assertEquals(baseUsdc, route.toToken.address)
        val step = route.steps.single()
        assertEquals(LifiStepType.cross, step.type)
        assertEquals(sender, step.action.fromAddress)

        val prepared = lifi.getRouteStep(step).getOrThrow().data!!.rawResponse
        assertEquals(step.id, prepared.id)
        val tx = prepared.transactionRequest!!.asJsonObject
        assertEquals(sender, tx["from"].asString)
        assertEquals("0x2386f26fc10000", tx["value"].asString)
        assertEquals(1, tx["chainId"].asInt)

        val quote = lifi.getQuote(LifiQuoteRequest("eip155:8453", "eip155:8453", "USDC", "ETH", sender, "2500000"))
            .getOrThrow().data!!.rawResponse
        assertEquals(LifiStepType.swap, quote.type)
        assertEquals("2500000", quote.action.fromAmount)
        assertEquals("0x0", quote.transactionRequest!!.asJsonObject["value"].asString)

        val unknown = "0x" + "ab".repeat(32)
        val status = lifi.getStatus(LifiStatusRequest(unknown, fromChain = "1", toChain = "8453")).getOrThrow().data!!.rawResponse
        assertEquals(LifiTransferStatus.NOT_FOUND, status.status)
        assertEquals(unknown, status.sending.txHash)
    }

    @Test
    fun routeWithNothingToDoEndsInAnErrorReportedAsFailed() = runBlocking {
        val progress = mutableListOf<LifiTradeAssetProgressStatus>()
        val result = portal.trading.lifi.tradeAsset(LifiTradeAssetParams("1", "1", eth, eth, "1000", sender,
            onProgress = { status, _ -> progress += status }))
        assertEquals(LifiTradeAssetException.RouteHasNoSteps, result.exceptionOrNull())
        assertEquals(listOf(LifiTradeAssetProgressStatus.FETCHING_ROUTES, LifiTradeAssetProgressStatus.FAILED), progress)
    }

    @Test
    fun tradeAssetSignsSendsConfirmsAndFollowsTheTransferToDone() = runBlocking {
        val address = createWallet().ethereumAddress
        val progress = mutableListOf<LifiTradeAssetProgressStatus>()
        val result = portal.trading.lifi.tradeAsset(LifiTradeAssetParams("11155111", "84532", eth, eth, "10000000000000000", address,
            onProgress = { status, data -> progress += status; if (status == LifiTradeAssetProgressStatus.STEP_DONE) assertEquals(LifiTransferStatus.DONE, data.lifiStatus!!.status) }))
            .getOrThrow()
        val sent = state.rpc.evmTransaction(result.hashes.single())!!
        assertEquals(address.lowercase(), sent.from)
        assertEquals(BigInteger("10000000000000000"), sent.value)
        assertEquals(result.steps.single().transactionRequest!!.asJsonObject["to"].asString, sent.to)
        assertEquals(listOf("FETCHING_ROUTES", "ROUTE_SELECTED", "PREPARING_STEP", "SIGNING", "SUBMITTED", "CONFIRMING", "LIFI_PENDING",
            "STEP_DONE", "COMPLETE"), progress.map { it.name })
    }

    @Test
    fun transferWhoseCallUnderpaysItsStepEndsInFailedStatus() = runBlocking {
        val address = createWallet().ethereumAddress
        val lifi = portal.trading.lifi
        val step = lifi.getQuote(LifiQuoteRequest("11155111", "84532", eth, eth, address, "10000000000000000")).getOrThrow().data!!.rawResponse
        val call = step.transactionRequest!!.asJsonObject
        // The step's call sent without the amount it moves.
        val hash = portal.request("eip155:11155111", PortalRequestMethod.eth_sendTransaction, listOf(EthTransactionParam(address,
            call["to"].asString, call["gasLimit"].asString, call["gasPrice"].asString, null, null, "0x0", call["data"].asString))).result as String
        val error = lifi.pollStatus(LifiStatusRequest(hash, fromChain = "11155111", toChain = "84532")).exceptionOrNull()
        assertTrue(error is LifiTradeAssetException.LifiTransferFailed && error.message!!.contains("refunded"))
    }
}
