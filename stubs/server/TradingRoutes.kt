// Stand-in for the third-party aggregators that the backend fronts under
// /api/v3/clients/me/integrations: LI.FI (routes, quotes, step transactions, transfer status), 0x
// (swap sources, prices, quotes) and Yield.xyz (yields, defaults, validators, balances, actions and
// their transactions). Each reply is the backend's `{data:{rawResponse…}}` envelope built from the
// request: its chains, tokens, amounts and addresses, priced with a small made-up price table. The
// transactions handed out (LI.FI step transactionRequest, Yield.xyz unsignedTransaction) are plain
// EVM calls the SDK can sign and send through the RPC gateway stand-in; LI.FI's status and
// Yield.xyz's transaction views ask the gateway's memory whether a hash was sent.
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import mobile.Evm
import mobile.Hex
import mobile.quantityHex
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object TradingRoutes {
    private const val BASE = "/api/v3/clients/me/integrations"

    fun install(server: StubServer, state: StubState) {
        val aggregators = Aggregators(state)
        fun on(method: String, path: String, handler: (Call) -> Reply) = server.keyedRoute(state, method, BASE + path, "Unauthorized", handler)
        on("POST", "/lifi/routes") { aggregators.lifiRoutes(it.obj) }
        on("POST", "/lifi/quote") { aggregators.lifiQuote(it.obj) }
        on("POST", "/lifi/route-step-details") { aggregators.lifiStepDetails(it.obj) }
        on("GET", "/lifi/status") { aggregators.lifiStatus(it.query) }
        on("POST", "/0x/swap/sources") { aggregators.zeroXSources(it.obj) }
        on("POST", "/0x/swap/price") { aggregators.zeroXSwap(it.obj, withTransaction = false) }
        on("POST", "/0x/swap/quote") { aggregators.zeroXSwap(it.obj, withTransaction = true) }
        on("GET", "/yield-xyz/yields") { aggregators.yields(it.query) }
        on("GET", "/yield-xyz/yields/defaults") { aggregators.yieldDefaults(it.query) }
        on("GET", "/yield-xyz/yields/{yieldId}/validators") { aggregators.validators(it.params.getValue("yieldId")) }
        on("POST", "/yield-xyz/yields/balances") { aggregators.balances(it.obj) }
        on("POST", "/yield-xyz/actions/enter") { aggregators.action("enter", it.obj) }
        on("POST", "/yield-xyz/actions/exit") { aggregators.action("exit", it.obj) }
        on("POST", "/yield-xyz/actions/manage") { aggregators.action("manage", it.obj) }
        on("GET", "/yield-xyz/actions") { aggregators.actions(it.query) }
        on("PUT", "/yield-xyz/transactions/{id}/submit-hash") { aggregators.submitHash(it.params.getValue("id"), it.obj) }
        on("GET", "/yield-xyz/transactions/{id}") { aggregators.transaction(it.params.getValue("id")) }
    }
}

/** A field as text: a string, number or boolean as is, other JSON as written; null when absent. */
private fun JsonObject.text(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.let {
    if (it.isJsonPrimitive) it.asString else it.toString()
}
private fun sha(vararg parts: Any?): String = Hex.encode(sha256(*parts))

private fun envelope(raw: Any?) = Reply.ok(mapOf("data" to mapOf("rawResponse" to raw)))

/** "eip155:137", "0x89" or "137" -> 137. */
private fun chainNumber(value: String?): Long? {
    val v = value?.trim()?.removePrefix("eip155:") ?: return null
    return if (v.startsWith("0x")) v.drop(2).toLongOrNull(16) else v.toLongOrNull()
}

/** A token the stand-in knows: given by address or by symbol on one chain. */
private class Token(val chain: Long, val address: String, val symbol: String, val decimals: Int, val priceUsd: BigDecimal) {
    val native get() = address == NATIVE || address.equals(NATIVE_EEE, ignoreCase = true)
    fun units(raw: BigInteger): BigDecimal = BigDecimal(raw).movePointLeft(decimals)
    fun raw(units: BigDecimal): BigInteger = units.movePointRight(decimals).setScale(0, RoundingMode.DOWN).toBigIntegerExact()
    fun usd(raw: BigInteger): String = units(raw).multiply(priceUsd).setScale(2, RoundingMode.HALF_UP).toPlainString()

    companion object {
        const val NATIVE = "0x0000000000000000000000000000000000000000"
        const val NATIVE_EEE = "0xEeeeeEeeeEeEeeEeEeEeeEEEeeeeEeeeeeeeEEeE"
        private val nativeSymbol = mapOf(137L to "POL", 56L to "BNB", 43114L to "AVAX")
        private val known = mapOf(
            "ETH" to (18 to "3000"), "WETH" to (18 to "3000"), "POL" to (18 to "0.5"), "BNB" to (18 to "600"),
            "AVAX" to (18 to "30"), "USDC" to (6 to "1"), "USDT" to (6 to "1"), "DAI" to (18 to "1"), "WBTC" to (8 to "60000"),
        )

        // Unknown tokens never fail here, unlike the real aggregators, which report a token's
        // actual decimals and market price. A contract address matching a table symbol's made-up
        // address resolves to that symbol. Any other address becomes an 18-decimal token priced
        // from a hash of the address, from 0.01 to 5.00 (hash mod 500, plus 1, over 100). An
        // unknown symbol gets 18 decimals and a price of 1.
        fun of(chain: Long, addressOrSymbol: String): Token {
            val given = addressOrSymbol.trim()
            if (given.startsWith("0x")) {
                if (given == NATIVE || given.equals(NATIVE_EEE, ignoreCase = true)) {
                    val symbol = nativeSymbol[chain] ?: "ETH"
                    return Token(chain, given, symbol, 18, BigDecimal(known.getValue(symbol).second))
                }
                // An unknown contract: a made-up 18-decimal token whose price follows its address.
                val symbol = known.keys.firstOrNull { addressOf("token", chain, it).equals(given, ignoreCase = true) }
                if (symbol != null) return of(chain, symbol)
                val price = BigDecimal(BigInteger(sha(given).take(4), 16).mod(BigInteger.valueOf(500)).add(BigInteger.ONE)).movePointLeft(2)
                return Token(chain, given, "TKN" + given.drop(2).take(4).uppercase(), 18, price)
            }
            val symbol = given.uppercase()
            if (symbol == (nativeSymbol[chain] ?: "ETH")) return of(chain, NATIVE)
            val (decimals, price) = known[symbol] ?: (18 to "1")
            return Token(chain, addressOf("token", chain, symbol), symbol, decimals, BigDecimal(price))
        }
    }
}

/** Converts [raw] units of [from] into units of [to] at the price table, less [feeBps]. */
private fun convert(raw: BigInteger, from: Token, to: Token, feeBps: Int): BigInteger {
    // The output follows only the fixed price table and a flat basis-point fee, so trade size and
    // liquidity play no part, unlike live aggregator quotes. For example, 1 ETH (3000) into USDC
    // (1) at 30 bps gives 3000 × 9970 / 10000 = 2991 USDC, raw 2991000000.
    val value = from.units(raw).multiply(from.priceUsd).divide(to.priceUsd, 18, RoundingMode.DOWN)
    return to.raw(value.multiply(BigDecimal(10_000 - feeBps)).divide(BigDecimal(10_000), 18, RoundingMode.DOWN))
}

private class Aggregators(val state: StubState) {
    private val lifiDiamond = addressOf("lifi-diamond")
    private val zeroXSettler = addressOf("0x-settler")
    private val gasPrice = BigInteger.valueOf(1_500_000_000L)

    /** The transaction the RPC gateway stand-in was sent under [hash] on [chain], if any. */
    private fun sentOnChain(hash: String, chain: Long): GatewayEvmTx? =
        state.rpc.evmTransaction(hash)?.takeIf { it.chainId == "eip155:$chain" }

    // ── LI.FI ────────────────────────────────────────────────────────────────

    private fun lifiToken(t: Token) = mapOf(
        "address" to t.address, "symbol" to t.symbol, "decimals" to t.decimals, "chainId" to t.chain.toString(),
        "name" to t.symbol, "priceUSD" to t.priceUsd.toPlainString(),
    )

    /** One LI.FI step moving [raw] of [from] (held by fromAddress) into [to]. */
    private fun lifiStep(from: Token, to: Token, raw: BigInteger, fromAddress: String?, toAddress: String?, slippage: Double): Map<String, Any?> {
        val crossChain = from.chain != to.chain
        val tool = if (crossChain) "across" else "uniswap"
        val feeBps = if (crossChain) 25 else 30
        val toAmount = convert(raw, from, to, feeBps)
        val toAmountMin = to.raw(to.units(toAmount).multiply(BigDecimal.ONE.subtract(BigDecimal(slippage))))
        val gasLimit = BigInteger.valueOf(if (crossChain) 250_000L else 180_000L)
        val action = mapOf(
            "fromChainId" to from.chain.toString(), "fromAmount" to raw.toString(), "fromToken" to lifiToken(from),
            "toChainId" to to.chain.toString(), "toToken" to lifiToken(to), "slippage" to slippage,
            "fromAddress" to fromAddress, "toAddress" to (toAddress ?: fromAddress),
        )
        val gasToken = Token.of(from.chain, Token.NATIVE)
        val gasCost = gasLimit.multiply(gasPrice)
        return mapOf(
            "id" to sha("step", from.chain, from.address, to.chain, to.address, raw, fromAddress).take(16),
            "type" to if (crossChain) "cross" else "swap",
            "tool" to tool,
            "toolDetails" to mapOf("key" to tool, "name" to tool.replaceFirstChar { it.uppercase() }),
            "action" to action,
            "estimate" to mapOf(
                "tool" to tool, "fromAmount" to raw.toString(), "toAmount" to toAmount.toString(),
                "toAmountMin" to toAmountMin.toString(), "approvalAddress" to lifiDiamond,
                "executionDuration" to if (crossChain) 120.0 else 30.0,
                "fromAmountUSD" to from.usd(raw), "toAmountUSD" to to.usd(toAmount),
                "feeCosts" to listOf(mapOf(
                    "name" to "LI.FI fee", "percentage" to BigDecimal(feeBps).movePointLeft(4).toPlainString(),
                    "token" to lifiToken(from), "amountUSD" to from.usd(raw.multiply(BigInteger.valueOf(feeBps.toLong())).divide(BigInteger.valueOf(10_000))),
                    "included" to true, "amount" to raw.multiply(BigInteger.valueOf(feeBps.toLong())).divide(BigInteger.valueOf(10_000)).toString(),
                )),
                "gasCosts" to listOf(mapOf(
                    "type" to "SEND", "amount" to gasCost.toString(), "token" to lifiToken(gasToken), "price" to gasPrice.toString(),
                    "estimate" to gasLimit.toString(), "limit" to gasLimit.toString(), "amountUSD" to gasToken.usd(gasCost),
                )),
            ),
            "integrator" to "elnovan",
        )
    }

    fun lifiRoutes(body: JsonObject): Reply {
        val fromChain = chainNumber(body.text("fromChainId")) ?: return Reply.error(400, "fromChainId is required")
        val toChain = chainNumber(body.text("toChainId")) ?: return Reply.error(400, "toChainId is required")
        val raw = body.text("fromAmount")?.toBigIntegerOrNull() ?: return Reply.error(400, "fromAmount must be an integer amount")
        val from = Token.of(fromChain, body.text("fromTokenAddress") ?: return Reply.error(400, "fromTokenAddress is required"))
        val to = Token.of(toChain, body.text("toTokenAddress") ?: return Reply.error(400, "toTokenAddress is required"))
        val options = body.child("options")
        val slippage = options.get("slippage")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.005
        val fromAddress = body.text("fromAddress")
        // The same token on the same chain needs nothing done: the route has no steps.
        val steps = if (from.chain == to.chain && from.address.equals(to.address, true)) emptyList()
        else listOf(lifiStep(from, to, raw, fromAddress, body.text("toAddress"), slippage))
        val toAmount = (steps.firstOrNull()?.get("estimate") as Map<*, *>?)?.get("toAmount")?.toString() ?: raw.toString()
        val toAmountMin = (steps.firstOrNull()?.get("estimate") as Map<*, *>?)?.get("toAmountMin")?.toString() ?: raw.toString()
        val route = mapOf(
            "id" to sha("route", fromChain, from.address, toChain, to.address, raw, fromAddress).take(32),
            "fromChainId" to fromChain.toString(), "fromAmountUSD" to from.usd(raw), "fromAmount" to raw.toString(),
            "fromToken" to lifiToken(from), "toChainId" to toChain.toString(),
            "toAmountUSD" to to.usd(toAmount.toBigInteger()), "toAmount" to toAmount, "toAmountMin" to toAmountMin,
            "toToken" to lifiToken(to), "steps" to steps,
            "gasCostUSD" to if (steps.isEmpty()) "0.00" else Token.of(fromChain, Token.NATIVE).usd(gasPrice.multiply(BigInteger.valueOf(200_000))),
            "fromAddress" to fromAddress, "toAddress" to (body.text("toAddress") ?: fromAddress),
            "containsSwitchChain" to false,
            "tags" to listOf(options.text("order") ?: "RECOMMENDED"),
        )
        return envelope(mapOf("routes" to listOf(route), "unavailableRoutes" to mapOf("filteredOut" to emptyList<Any>(), "failed" to emptyList<Any>())))
    }

    fun lifiQuote(body: JsonObject): Reply {
        val fromChain = chainNumber(body.text("fromChain")) ?: return Reply.error(400, "fromChain is required")
        val toChain = chainNumber(body.text("toChain")) ?: return Reply.error(400, "toChain is required")
        val raw = body.text("fromAmount")?.toBigIntegerOrNull() ?: return Reply.error(400, "fromAmount must be an integer amount")
        val fromAddress = body.text("fromAddress") ?: return Reply.error(400, "fromAddress is required")
        val from = Token.of(fromChain, body.text("fromToken") ?: return Reply.error(400, "fromToken is required"))
        val to = Token.of(toChain, body.text("toToken") ?: return Reply.error(400, "toToken is required"))
        val step = lifiStep(from, to, raw, fromAddress, body.text("toAddress"), body.get("slippage")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.005)
        prepared[sha(step["id"]).take(64)] = step
        return envelope(step + ("transactionRequest" to transactionRequest(step)))
    }

    /** The call that carries out [step]: sent by its fromAddress to the LI.FI contract. */
    private fun transactionRequest(step: Map<String, Any?>): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val action = step["action"] as Map<String, Any?>
        @Suppress("UNCHECKED_CAST") val fromToken = action["fromToken"] as Map<String, Any?>
        val raw = BigInteger(action["fromAmount"].toString())
        val native = Token.of(action["fromChainId"].toString().toLong(), fromToken["address"].toString()).native
        // swapTokensGeneric-like calldata: the step id, the amount and the receiver.
        val data = "0x4630a0d8" + word(sha(step["id"]).take(64)) + word(raw) + word(action["toAddress"].toString())
        val gasLimit = ((step["estimate"] as Map<*, *>?)?.get("gasCosts") as List<*>?)?.firstOrNull()?.let { (it as Map<*, *>)["limit"] }
        return mapOf(
            "from" to action["fromAddress"], "to" to lifiDiamond, "data" to data,
            "value" to if (native) quantityHex(raw) else "0x0",
            "gasLimit" to quantityHex(BigInteger(gasLimit?.toString() ?: "200000")), "gasPrice" to quantityHex(gasPrice),
            "chainId" to action["fromChainId"].toString().toLong(),
        )
    }

    fun lifiStepDetails(body: JsonObject): Reply {
        val action = body.child("action")
        if (action.text("fromAddress") == null) return Reply.error(400, "action.fromAddress is required")
        val fromChain = chainNumber(action.text("fromChainId")) ?: return Reply.error(400, "action.fromChainId is required")
        val toChain = chainNumber(action.text("toChainId")) ?: return Reply.error(400, "action.toChainId is required")
        val from = Token.of(fromChain, action.child("fromToken").text("address") ?: return Reply.error(400, "action.fromToken is required"))
        val to = Token.of(toChain, action.child("toToken").text("address") ?: return Reply.error(400, "action.toToken is required"))
        val raw = action.text("fromAmount")?.toBigIntegerOrNull() ?: return Reply.error(400, "action.fromAmount is required")
        // The step is priced afresh, keeping the caller's id and tool.
        val fresh = lifiStep(from, to, raw, action.text("fromAddress"), action.text("toAddress"), action.get("slippage")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.005)
        val step = fresh + mapOf("id" to (body.text("id") ?: fresh["id"]), "tool" to (body.text("tool") ?: fresh["tool"]))
        prepared[sha(step["id"]).take(64)] = step
        return envelope(step + ("transactionRequest" to transactionRequest(step)))
    }

    /** Steps handed out with a transactionRequest (quote, route-step-details), by the id word their calldata carries. */
    private val prepared = ConcurrentHashMap<String, Map<String, Any?>>()

    /**
     * A transfer is found when the gateway was sent [txHash] on fromChain as a call to the LI.FI
     * contract carrying a step handed out here. It is DONE when the call paid the step's native
     * amount, FAILED (refunded) when it paid less; anything else is NOT_FOUND.
     */
    fun lifiStatus(query: Map<String, String>): Reply {
        val hash = query["txHash"] ?: return Reply.error(400, "txHash is required")
        val fromChain = chainNumber(query["fromChain"]) ?: 1L
        val tx = sentOnChain(hash, fromChain)?.takeIf { it.to.equals(lifiDiamond, true) && it.input.length >= 74 }
        val step = tx?.let { prepared[it.input.substring(10, 74)] }
        @Suppress("UNCHECKED_CAST") val action = step?.get("action") as Map<String, Any?>?
        @Suppress("UNCHECKED_CAST") val fromToken = action?.get("fromToken") as Map<String, Any?>?
        val toChain = action?.get("toChainId")?.toString()?.toLong() ?: chainNumber(query["toChain"]) ?: fromChain
        val gasToken = lifiToken(Token.of(fromChain, Token.NATIVE))
        // This status is never PENDING. A hash that the gateway holds for a prepared step reads
        // DONE or FAILED at once, whereas LI.FI reports PENDING while a transfer, a bridge above
        // all, is still in flight. A route taken only from lifiRoutes has no prepared step, so its
        // transaction reads NOT_FOUND.
        if (tx == null || step == null || action == null || fromToken == null) return envelope(mapOf(
            "sending" to mapOf("txHash" to hash, "txLink" to "https://explorer.invalid/$fromChain/tx/$hash", "amount" to "0",
                "token" to gasToken, "chainId" to fromChain.toString()),
            "status" to "NOT_FOUND", "tool" to (query["bridge"] ?: "lifi"),
        ))
        val amount = BigInteger(action["fromAmount"].toString())
        val owed = if (Token.of(fromChain, fromToken["address"].toString()).native) amount else BigInteger.ZERO
        val paid = tx.value >= owed
        val toAmount = (step["estimate"] as Map<*, *>)["toAmount"].toString()
        return envelope(mapOf(
            "sending" to mapOf(
                "txHash" to hash, "txLink" to "https://explorer.invalid/$fromChain/tx/$hash", "amount" to amount.toString(),
                "token" to fromToken, "chainId" to fromChain.toString(), "gasToken" to gasToken,
                "gasAmount" to tx.gasUsed.multiply(tx.effectiveGasPrice).toString(), "gasPrice" to tx.effectiveGasPrice.toString(),
                "gasUsed" to tx.gasUsed.toString(), "value" to tx.value.toString(),
            ),
            "receiving" to mapOf(
                "chainId" to toChain.toString(),
                "txHash" to if (toChain == fromChain) hash else "0x" + sha("receive", hash),
                "amount" to if (paid) toAmount else amount.toString(),
                "token" to if (paid) action["toToken"] else fromToken,
            ),
            "status" to if (paid) "DONE" else "FAILED",
            "substatus" to if (paid) "COMPLETED" else "REFUNDED",
            "substatusMessage" to if (paid) "The transfer is complete." else "The transaction paid ${tx.value} of $owed; the tokens were refunded.",
            "tool" to step["tool"],
            "transactionId" to "0x" + sha("transfer", hash),
            "fromAddress" to tx.from, "toAddress" to action["toAddress"],
            "lifiExplorerLink" to "https://explorer.invalid/lifi/tx/$hash",
            "metadata" to mapOf("integrator" to "elnovan"),
        ))
    }

    // ── 0x ───────────────────────────────────────────────────────────────────

    private val dexes = listOf("Uniswap_V3", "Uniswap_V2", "SushiSwap", "Curve", "Balancer_V2", "PancakeSwap_V3",
        "Aerodrome", "Maverick_V2", "DODO_V2", "Solidly")

    /** The DEXes the stand-in "has" on a chain: Uniswap V3 everywhere, the rest by chain. */
    private fun sourcesOn(chain: Long) = dexes.filterIndexed { i, name -> i == 0 || BigInteger(sha(chain, name).take(2), 16).toInt() % 3 != 0 }

    fun zeroXSources(body: JsonObject): Reply {
        val chain = chainNumber(body.text("chainId")) ?: return Reply.error(400, "chainId is required")
        return envelope(mapOf("sources" to sourcesOn(chain), "zid" to "0x" + sha("zid", chain, System.nanoTime()).take(24)))
    }

    fun zeroXSwap(body: JsonObject, withTransaction: Boolean): Reply {
        val chain = chainNumber(body.text("chainId")) ?: return Reply.error(400, "chainId is required")
        val sell = Token.of(chain, body.text("sellToken") ?: return Reply.error(400, "sellToken is required"))
        val buy = Token.of(chain, body.text("buyToken") ?: return Reply.error(400, "buyToken is required"))
        val sellAmount = body.text("sellAmount")?.toBigIntegerOrNull() ?: return Reply.error(400, "sellAmount must be an integer amount")
        val taker = body.text("txOrigin")
        if (withTransaction && taker == null) return Reply.error(400, "txOrigin is required for a firm quote")
        val swapFeeBps = body.text("swapFeeBps")?.toInt() ?: 0
        val slippageBps = body.text("slippageBps")?.toInt() ?: 100
        val price = body.text("gasPrice")?.toBigIntegerOrNull() ?: gasPrice
        val excluded = body.text("excludedSources")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        val available = sourcesOn(chain)
        val source = available.firstOrNull { it !in excluded } ?: return Reply.error(400, "No liquidity: every source is excluded")
        val gross = convert(sellAmount, sell, buy, 0)
        val zeroExFee = gross.multiply(BigInteger.valueOf(15)).divide(BigInteger.valueOf(10_000))
        val integratorFee = gross.multiply(BigInteger.valueOf(swapFeeBps.toLong())).divide(BigInteger.valueOf(10_000))
        val buyAmount = gross - zeroExFee - integratorFee
        val gas = BigInteger.valueOf(if (sell.native || buy.native) 150_000L else 210_000L)
        // Unlike the real 0x API, which can split a trade over several sources, the whole sell
        // amount fills through one source at 10000 bps. Also, blockNumber is epoch seconds divided
        // by 12 rather than the chain's current block.
        val raw = mutableMapOf<String, Any?>(
            "blockNumber" to (Instant.now().epochSecond / 12).toString(),
            "buyAmount" to buyAmount.toString(), "buyToken" to buy.address,
            "fees" to mapOf(
                "integratorFee" to if (swapFeeBps > 0) mapOf("amount" to integratorFee.toString(), "token" to (body.text("swapFeeToken") ?: buy.address), "type" to "volume") else null,
                "zeroExFee" to mapOf("amount" to zeroExFee.toString(), "token" to buy.address, "type" to "volume"),
                "gasFee" to null,
            ),
            "gas" to gas.toString(), "gasPrice" to price.toString(),
            "issues" to mapOf(
                "allowance" to if (!sell.native && taker != null) mapOf("actual" to "0", "spender" to zeroXSettler) else null,
                "balance" to null, "simulationIncomplete" to false,
                "invalidSourcesPassed" to excluded.filter { it !in dexes },
            ),
            "liquidityAvailable" to true,
            "minBuyAmount" to buyAmount.multiply(BigInteger.valueOf(10_000L - slippageBps)).divide(BigInteger.valueOf(10_000)).toString(),
            "route" to mapOf(
                "fills" to listOf(mapOf("from" to sell.address, "to" to buy.address, "source" to source, "proportionBps" to "10000")),
                "tokens" to listOf(mapOf("address" to sell.address, "symbol" to sell.symbol), mapOf("address" to buy.address, "symbol" to buy.symbol)),
            ),
            "sellAmount" to sellAmount.toString(), "sellToken" to sell.address,
            "tokenMetadata" to mapOf(
                "buyToken" to mapOf("buyTaxBps" to "0", "sellTaxBps" to "0", "transferTaxBps" to "0"),
                "sellToken" to mapOf("buyTaxBps" to "0", "sellTaxBps" to "0", "transferTaxBps" to "0"),
            ),
            "totalNetworkFee" to gas.multiply(price).toString(),
        )
        if (withTransaction) raw["transaction"] = mapOf(
            "data" to "0x1fff991f" + word(taker!!) + word(buy.address) + word(buyAmount) + word(sha(source, sellAmount).take(64)),
            "from" to taker, "gas" to gas.toString(), "gasPrice" to price.toString(), "to" to zeroXSettler,
            "value" to if (sell.native) sellAmount.toString() else "0",
        )
        return envelope(raw)
    }

    // ── Yield.xyz ────────────────────────────────────────────────────────────

    private val networks = linkedMapOf(
        "ethereum-sepolia" to 11155111L, "ethereum" to 1L, "base-sepolia" to 84532L, "base" to 8453L,
        "polygon" to 137L, "arbitrum" to 42161L, "optimism" to 10L,
    )

    /** A yield id "<network>-<token>-<provider…>-<kind>", e.g. "base-usdc-aave-v3-lending". */
    private inner class YieldId(val id: String) {
        val network: String = networks.keys.filter { id.startsWith("$it-") }.maxByOrNull { it.length }
            ?: throw IllegalArgumentException("Unknown network in yield id $id")
        private val rest = id.removePrefix("$network-").split('-')
        val kind: String = rest.last().takeIf { it in listOf("staking", "restaking", "lending", "vault") } ?: "vault"
        val chain: Long = networks.getValue(network)
        val token: Token = Token.of(chain, rest.first())
        val provider: String = rest.drop(1).dropLast(1).joinToString("-").ifEmpty { rest.first() }
        val contract: String = addressOf("yield", id)
        val staking get() = kind == "staking" || kind == "restaking"
    }

    private fun parseYield(id: String?): YieldId? = id?.let { runCatching { YieldId(it) }.getOrNull() }

    private fun yieldToken(t: Token, network: String) = mapOf(
        "symbol" to t.symbol, "name" to t.symbol, "decimals" to t.decimals, "network" to network,
        "address" to if (t.native) null else t.address, "isPoints" to false,
    )

    private fun opportunity(y: YieldId): Map<String, Any?> {
        // The reward rate comes from a hash of the yield id, not from the provider. The first four
        // hex digits mod 700, divided by 10000, plus 0.02, give a rate from 2% to 8.99% that stays
        // the same on every call.
        val rate = BigInteger(sha("rate", y.id).take(4), 16).toInt() % 700 / 10_000.0 + 0.02
        val rateType = if (y.staking) "APR" else "APY"
        val token = yieldToken(y.token, y.network)
        val fields = listOfNotNull(
            mapOf("name" to "amount", "type" to "string", "label" to "Amount", "required" to true),
            if (y.staking) mapOf("name" to "validatorAddress", "type" to "address", "label" to "Validator", "required" to true, "optionsRef" to "/v1/yields/${y.id}/validators") else null,
        )
        return mapOf(
            "id" to y.id, "network" to y.network, "inputTokens" to listOf(token),
            "outputToken" to yieldToken(Token.of(y.chain, addressOf("receipt", y.id)), y.network) + mapOf("symbol" to "y${y.token.symbol}", "name" to "${y.provider} ${y.token.symbol}"),
            "token" to token,
            "rewardRate" to mapOf("total" to rate, "rateType" to rateType, "components" to listOf(mapOf(
                "rate" to rate, "rateType" to rateType, "token" to token,
                "yieldSource" to when (y.kind) { "lending" -> "lending_interest"; "vault" -> "protocol_incentive"; else -> y.kind },
                "description" to "${y.provider} ${y.kind} reward",
            ))),
            "statistics" to mapOf("tvlUsd" to (BigInteger(sha("tvl", y.id).take(6), 16).toLong() * 100).toString(), "uniqueUsers" to positionsOf(y.id).size),
            "status" to mapOf("enter" to true, "exit" to true),
            "metadata" to mapOf(
                "name" to "${y.token.symbol} ${y.provider} ${y.kind}", "logoURI" to "https://assets.invalid/${y.provider}.png",
                "description" to "Earn on ${y.token.symbol} with ${y.provider} on ${y.network}.",
                "documentation" to "https://docs.invalid/${y.provider}", "underMaintenance" to false, "deprecated" to false,
                "supportedStandards" to if (y.kind == "vault") listOf("ERC4626") else emptyList(),
            ),
            "mechanics" to mapOf(
                "type" to y.kind, "requiresValidatorSelection" to y.staking,
                "rewardSchedule" to if (y.staking) "epoch" else "block",
                "rewardClaiming" to if (y.staking) "manual" else "auto",
                "gasFeeToken" to yieldToken(Token.of(y.chain, Token.NATIVE), y.network),
                "entryLimits" to mapOf("minimum" to "0.000001", "maximum" to null),
                "supportsLedgerWalletApi" to false,
                "arguments" to mapOf(
                    "enter" to mapOf("fields" to fields),
                    "exit" to mapOf("fields" to fields.take(1)),
                ),
                "possibleFeeTakingMechanisms" to mapOf("depositFee" to false, "managementFee" to false, "performanceFee" to true, "validatorRebates" to y.staking),
            ),
            "providerId" to y.provider, "tags" to listOf(y.kind, y.token.symbol.lowercase()),
        )
    }

    /** The yields the stand-in lists on a network: native staking and two USDC markets. */
    private fun yieldsOn(network: String): List<YieldId> {
        val native = Token.of(networks.getValue(network), Token.NATIVE).symbol.lowercase()
        return listOf("$network-$native-native-staking", "$network-usdc-aave-v3-lending", "$network-usdc-morpho-vault").map { YieldId(it) }
    }

    fun yields(query: Map<String, String>): Reply {
        val candidates = query["yieldId"]?.let { listOfNotNull(parseYield(it)) }
            ?: (query["network"]?.let { n -> if (n in networks) listOf(n) else emptyList() } ?: networks.keys).flatMap { yieldsOn(it) }
        val filtered = candidates.filter { y ->
            (query["network"] == null || y.network == query["network"]) &&
                (query["type"] == null || y.kind == query["type"]) &&
                (query["token"] == null || y.token.symbol.equals(query["token"], true) || y.token.address.equals(query["token"], true)) &&
                (query["provider"] == null || y.provider == query["provider"]) &&
                (query["search"] == null || y.id.contains(query["search"]!!.lowercase()))
        }
        val offset = query["offset"]?.toInt() ?: 0
        val limit = query["limit"]?.toInt() ?: 20
        return envelope(mapOf(
            "items" to filtered.drop(offset).take(limit).map { opportunity(it) },
            "limit" to limit, "offset" to offset, "total" to filtered.size,
        ))
    }

    fun yieldDefaults(query: Map<String, String>): Reply {
        val withOpportunities = query["includeOpportunities"] != "false"
        val entries = linkedMapOf<String, Any?>()
        for (network in networks.keys) for (y in yieldsOn(network).filter { it.kind != "vault" }) {
            entries["eip155:${y.chain}:${y.token.symbol}"] = mapOf("yieldId" to y.id, "opportunity" to if (withOpportunities) opportunity(y) else null)
        }
        return Reply.ok(mapOf("data" to entries))
    }

    fun validators(yieldId: String): Reply {
        val y = parseYield(yieldId) ?: return Reply.error(404, "Yield $yieldId not found")
        val items = if (!y.staking) emptyList() else (0 until 3).map { i ->
            mapOf(
                "address" to addressOf("validator", y.id, i), "name" to "${y.provider} validator ${i + 1}",
                "commission" to 0.05 + i * 0.01, "preferred" to (i == 0), "status" to "active",
                "rewardRate" to mapOf("total" to 0.04 - i * 0.002, "rateType" to "APR", "components" to emptyList<Any>()),
                "tvl" to (1000 * (i + 1)).toString(), "tokenSymbol" to y.token.symbol, "providerId" to y.provider,
            )
        }
        return envelope(mapOf("items" to items, "limit" to items.size, "offset" to 0, "total" to items.size))
    }

    // Yield actions and their transactions, as the SDK created them.
    private class YieldTx(
        val id: String, val actionId: String, val title: String, val network: String, val chain: Long, val type: String,
        val stepIndex: Int, val unsigned: String, val createdAt: String = Instant.now().toString(),
    ) {
        @Volatile var hash: String? = null
        @Volatile var broadcastedAt: String? = null
    }

    private class YieldAction(
        val id: String, val intent: String, val type: String, val yieldId: String, val address: String,
        val amount: String, val arguments: JsonElement, val transactions: List<YieldTx>, val createdAt: String = Instant.now().toString(),
    )

    private val actionList = CopyOnWriteArrayList<YieldAction>()
    private val txsById = ConcurrentHashMap<String, YieldTx>()
    /** Passthrough strings issued with balances' pending actions, and what they stand for. */
    private val passthroughs = ConcurrentHashMap<String, Pair<String, String>>()

    /** CONFIRMED once the gateway mined the tracked hash as a call to the unsigned transaction's target. */
    private fun txStatus(tx: YieldTx): String {
        val hash = tx.hash ?: return "WAITING_FOR_SIGNATURE"
        val sent = sentOnChain(hash, tx.chain) ?: return "BROADCASTED"
        val target = com.google.gson.JsonParser.parseString(tx.unsigned).asJsonObject.text("to")
        return if (sent.to.equals(target, true)) "CONFIRMED" else "FAILED"
    }

    private fun actionStatus(a: YieldAction): String {
        val statuses = a.transactions.map { txStatus(it) }
        return when {
            statuses.all { it == "CONFIRMED" } -> "SUCCESS"
            "FAILED" in statuses -> "FAILED"
            statuses.all { it == "WAITING_FOR_SIGNATURE" } -> "CREATED"
            statuses.any { it == "WAITING_FOR_SIGNATURE" } -> "WAITING_FOR_NEXT"
            else -> "PROCESSING"
        }
    }

    private fun txView(tx: YieldTx) = mapOf(
        "id" to tx.id, "title" to tx.title, "network" to tx.network, "status" to txStatus(tx), "type" to tx.type,
        "hash" to tx.hash, "createdAt" to tx.createdAt, "broadcastedAt" to tx.broadcastedAt,
        "unsignedTransaction" to tx.unsigned, "stepIndex" to tx.stepIndex, "gasEstimate" to "0.0003",
    )

    private fun actionView(a: YieldAction): Map<String, Any?> {
        val y = YieldId(a.yieldId)
        val amount = BigDecimal(a.amount)
        val status = actionStatus(a)
        return mapOf(
            "id" to a.id, "intent" to a.intent, "type" to a.type, "yieldId" to a.yieldId, "address" to a.address,
            "amount" to a.amount, "amountRaw" to y.token.raw(amount).toString(),
            "amountUsd" to amount.multiply(y.token.priceUsd).setScale(2, RoundingMode.HALF_UP).toPlainString(),
            "transactions" to a.transactions.map { txView(it) }, "executionPattern" to "synchronous",
            "rawArguments" to a.arguments, "createdAt" to a.createdAt,
            "completedAt" to if (status == "SUCCESS") a.transactions.mapNotNull { it.broadcastedAt }.maxOrNull() else null,
            "status" to status,
        )
    }

    /** Confirmed enter amounts less confirmed exit amounts, per (address, yieldId). */
    private fun positionsOf(yieldId: String? = null, address: String? = null): Map<Pair<String, String>, BigDecimal> =
        actionList.filter { (yieldId == null || it.yieldId == yieldId) && (address == null || it.address.equals(address, true)) && actionStatus(it) == "SUCCESS" }
            .groupBy { it.address.lowercase() to it.yieldId }
            .mapValues { (_, list) ->
                list.fold(BigDecimal.ZERO) { sum, a -> when (a.intent) { "enter" -> sum + BigDecimal(a.amount); "exit" -> sum - BigDecimal(a.amount); else -> sum } }
            }

    private fun call(selector: String, vararg words: String) = "0x$selector" + words.joinToString("") { word(it) }

    private fun unsigned(y: YieldId, from: String, to: String, data: String, value: BigInteger, gas: Long) = com.google.gson.Gson().toJson(mapOf(
        "from" to from, "to" to to, "data" to data, "value" to quantityHex(value), "gasLimit" to quantityHex(BigInteger.valueOf(gas)),
        "gasPrice" to quantityHex(gasPrice), "chainId" to y.chain,
    ))

    fun action(intent: String, body: JsonObject): Reply {
        val yieldId = body.text("yieldId") ?: return Reply.error(400, "yieldId is required")
        val y = parseYield(yieldId) ?: return Reply.error(400, "Unknown yield $yieldId")
        val address = body.text("address")?.takeIf { Evm.isAddress(it) }
            ?: return Reply.error(400, "address must be an EVM address")
        val arguments = body.child("arguments")
        val amount = arguments.text("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        if (intent != "manage" && amount == null) return Reply.error(400, "arguments.amount must be a positive number")
        val actionId = state.newId("action")
        val txs = mutableListOf<YieldTx>()
        fun tx(title: String, type: String, to: String, data: String, value: BigInteger = BigInteger.ZERO, gas: Long = 120_000) {
            txs += YieldTx(state.newId("tx"), actionId, title, y.network, y.chain, type, txs.size, unsigned(y, address, to, data, value, gas))
        }
        val type: String
        when (intent) {
            "enter" -> {
                if (y.staking && arguments.text("validatorAddress") == null) return Reply.error(400, "arguments.validatorAddress is required for ${y.kind} yields")
                val raw = y.token.raw(amount!!)
                if (!y.token.native) tx("Approve ${y.token.symbol}", "APPROVAL", y.token.address, call("095ea7b3", y.contract, quantityHex(raw)), gas = 60_000)
                if (y.staking) tx("Stake ${y.token.symbol}", "STAKE", y.contract, call("a694fc3a", quantityHex(raw)) + word(arguments.text("validatorAddress")!!), if (y.token.native) raw else BigInteger.ZERO)
                else tx("Supply ${y.token.symbol}", if (y.kind == "lending") "SUPPLY" else "DEPOSIT", y.contract, call("6e553f65", quantityHex(raw), address), if (y.token.native) raw else BigInteger.ZERO)
                type = "STAKE"
            }
            "exit" -> {
                val held = positionsOf(y.id, address)[address.lowercase() to y.id] ?: BigDecimal.ZERO
                if (amount!! > held) return Reply.error(400, "arguments.amount $amount exceeds the position of $held in $yieldId")
                val raw = y.token.raw(amount)
                if (y.staking) tx("Unstake ${y.token.symbol}", "UNSTAKE", y.contract, call("2e17de78", quantityHex(raw)))
                else tx("Withdraw ${y.token.symbol}", "WITHDRAW", y.contract, call("b460af94", quantityHex(raw), address, address))
                type = "UNSTAKE"
            }
            else -> {
                val passthrough = body.text("passthrough") ?: return Reply.error(400, "passthrough is required")
                val (owner, forYield) = passthroughs[passthrough] ?: return Reply.error(400, "Unknown passthrough")
                if (!owner.equals(address, true) || forYield != y.id) return Reply.error(400, "passthrough was issued for another position")
                type = body.text("action") ?: return Reply.error(400, "action is required")
                tx(type.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }, type, y.contract, call("372500ab", address))
            }
        }
        val action = YieldAction(actionId, intent, type, y.id, address, (amount ?: BigDecimal.ZERO).toPlainString(), arguments, txs)
        actionList += action
        txs.forEach { txsById[it.id] = it }
        return envelope(actionView(action))
    }

    fun balances(body: JsonObject): Reply {
        val queries = body.get("queries")?.takeIf { it.isJsonArray }?.asJsonArray ?: return Reply.error(400, "queries is required")
        val errors = mutableListOf<String>()
        val items = mutableListOf<Map<String, Any?>>()
        for (q in queries.map { it.asJsonObject }) {
            val address = q.text("address") ?: run { errors += "address is required"; null } ?: continue
            val network = q.text("network")
            val ids = q.text("yieldId")?.let { listOf(it) }
                ?: positionsOf(address = address).keys.map { it.second }.filter { network == null || parseYield(it)?.network == network }
            for (id in ids) {
                val y = parseYield(id) ?: run { errors += "Unknown yield $id"; null } ?: continue
                val held = positionsOf(id, address)[address.lowercase() to id] ?: BigDecimal.ZERO
                val passthrough = sha("claim", address.lowercase(), id).take(32)
                if (held.signum() > 0) passthroughs[passthrough] = address to id
                items.add(mapOf("yieldId" to id, "balances" to listOf(mapOf(
                    "address" to address, "amount" to held.toPlainString(), "amountRaw" to y.token.raw(held).toString(),
                    "type" to "active",
                    "token" to yieldToken(y.token, y.network) + ("address" to y.token.address),
                    "pendingActions" to if (held.signum() > 0) listOf(mapOf("intent" to "manage", "type" to "CLAIM_REWARDS", "passthrough" to passthrough)) else emptyList<Map<String, String>>(),
                    "amountUsd" to held.multiply(y.token.priceUsd).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    "isEarning" to (held.signum() > 0),
                ))))
            }
        }
        return Reply.ok(mapOf("data" to mapOf("rawResponse" to mapOf("items" to items, "errors" to errors)), "metadata" to mapOf("clientId" to state.clientId)))
    }

    fun actions(query: Map<String, String>): Reply {
        val filtered = actionList.filter { a ->
            (query["address"] == null || a.address.equals(query["address"], true)) &&
                (query["yieldId"] == null || a.yieldId == query["yieldId"]) &&
                (query["intent"] == null || a.intent == query["intent"]) &&
                (query["type"] == null || a.type == query["type"]) &&
                (query["status"] == null || actionStatus(a) == query["status"])
        }.reversed()
        val offset = query["offset"]?.toInt() ?: 0
        val limit = query["limit"]?.toInt() ?: 20
        return Reply.ok(mapOf(
            "data" to mapOf("rawResponse" to mapOf("items" to filtered.drop(offset).take(limit).map { actionView(it) }, "total" to filtered.size, "offset" to offset, "limit" to limit)),
            "metadata" to mapOf("clientId" to state.clientId),
        ))
    }

    fun submitHash(id: String, body: JsonObject): Reply {
        val tx = txsById[id] ?: return Reply.error(404, "Transaction $id not found")
        val hash = body.text("hash")?.takeIf { it.matches(Regex("0x[0-9a-fA-F]{64}")) } ?: return Reply.error(400, "hash must be a transaction hash")
        tx.hash = hash
        tx.broadcastedAt = Instant.now().toString()
        return envelope(txView(tx))
    }

    fun transaction(id: String): Reply {
        val tx = txsById[id] ?: return Reply.error(404, "Transaction $id not found")
        return Reply.ok(mapOf("data" to mapOf("rawResponse" to txView(tx)), "metadata" to mapOf("clientId" to state.clientId, "transactionId" to id)))
    }
}
