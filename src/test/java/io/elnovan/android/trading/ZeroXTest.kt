package io.elnovan.android.trading

import io.elnovan.android.PortalTestBase
import io.elnovan.android.api.data.zerox.ZeroXPriceRequest
import io.elnovan.android.api.data.zerox.ZeroXQuoteRequest
import io.elnovan.android.exceptions.PortalException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ZeroXTest : PortalTestBase() {
    private val eth = "0xEeeeeEeeeEeEeeEeEeEeeEEEeeeeEeeeeeeeEEeE"
    private val usdc = "0x833589fCD6eDb6E08f4c7C32D4f71b54bdA02913"
    private val taker = "0x7e5f4552091a69125d5dfcb7b8c2659029395bdf"

    @Test
    fun sourcesPriceAndQuoteAreAnsweredForTheRequestedSwap() = runBlocking {
        val zeroX = portal.trading.zeroX
        val sources = zeroX.getSources("eip155:8453", zeroXApiKey = "own-0x-key").getOrThrow().data!!.rawResponse
        assertTrue(sources.sources.isNotEmpty())

        val price = zeroX.getPrice(ZeroXPriceRequest.create("eip155:8453", buyToken = usdc, sellToken = eth,
            sellAmount = "1000000000000000000", slippageBps = 50)).getOrThrow().data!!.rawResponse
        assertEquals("1000000000000000000", price.sellAmount)
        assertEquals(usdc, price.buyToken)
        assertEquals(price.buyAmount.toBigInteger() * 9950.toBigInteger() / 10000.toBigInteger(), price.minBuyAmount!!.toBigInteger())

        val quote = zeroX.getQuote(ZeroXQuoteRequest.create("eip155:8453", buyToken = usdc, sellToken = eth,
            sellAmount = "1000000000000000000", txOrigin = taker, swapFeeBps = 100, swapFeeRecipient = taker)).getOrThrow().data!!.rawResponse
        assertEquals(taker, quote.transaction.from)
        assertEquals("1000000000000000000", quote.transaction.value)
        assertTrue(quote.fees!!.integratorFee!!.amount!!.toBigInteger() > 0.toBigInteger())

        // A firm quote needs the taker: the service's 400 comes back as a failed Result.
        val refused = zeroX.getQuote(ZeroXQuoteRequest("eip155:8453", buyToken = usdc, sellToken = eth, sellAmount = "1"))
        assertTrue((refused.exceptionOrNull() as PortalException.Api.HttpBadRequest).message!!.contains("txOrigin"))
    }
}
