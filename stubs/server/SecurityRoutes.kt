// Stand-in for the backend's security-scan, delegation, EVM account-type and Noah ramp endpoints
// (part of the stand-in server, see StubServer.kt). Blockaid, Hypernative and Noah are third-party
// services that the backend relays: here they are plain stand-ins that report on what each request
// carries. The delegation endpoints build ERC-20 approve/transferFrom transactions for the client's
// EVM wallet and read allowances from the transactions the RPC gateway (RpcGateway.kt) mined; the
// account-type endpoints keep each chain's account type, hand out the EIP-7702 authorization hash
// and check the signature over it against the wallet's address before relaying the upgrade. The
// hex, Keccak-256, RLP and signer recovery are the stand-in MPC library's (stubs/mobile/MobileCrypto.kt).
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import mobile.Evm
import mobile.Hex
import mobile.Rlp
import mobile.SolanaTransaction
import mobile.keccak256
import mobile.quantity
import mobile.quantityHex
import org.bitcoinj.core.Base58
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.net.URI
import java.time.Instant
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object SecurityRoutes {
    private const val ME = "/api/v3/clients/me"

    fun install(server: StubServer, state: StubState) {
        installBlockaid(server, state)
        installHypernative(server, state)
        installDelegations(server, state)
        installAccountType(server, state)
        installNoah(server, state)
    }

    /** Every call must carry the state's API key as bearer token, as the backend requires. */
    private fun route(server: StubServer, state: StubState, method: String, path: String, handler: (Call) -> Reply) =
        server.keyedRoute(state, method, path, handler = handler)

    /** The backend's envelope around a relayed service's answer. */
    private fun wrap(data: Any?) = Reply.ok(obj("data" to obj("rawResponse" to data)))

    // ---------------------------------------------------------------- Blockaid

    private fun installBlockaid(server: StubServer, state: StubState) {
        val base = "$ME/integrations/blockaid"
        route(server, state, "POST", "$base/evm/scan") { call ->
            val req = call.obj
            val tx = req.child("data")
            val options = req.strings("options") ?: listOf("validation", "simulation")
            val from = tx.str("from")
            val value = tx.str("value")?.let { quantity(it) } ?: BigInteger.ZERO
            val raw = JsonObject().apply {
                // The validation verdict is always Benign here, whatever the transaction does,
                // while Blockaid's own validation can also return Warning or Malicious.
                if ("validation" in options) add("validation", obj(
                    "status" to "Success", "result_type" to "Benign", "classification" to "",
                    "reason" to "", "description" to "No threats found in the transaction from $from",
                    "features" to JsonArray(),
                ))
                if ("simulation" in options) add("simulation", obj(
                    "status" to "Success",
                    "params" to obj(
                        "from" to from, "to" to tx.str("to"), "value" to tx.str("value"), "data" to tx.str("data"),
                        "block_tag" to (req.str("block") ?: "latest"), "chain" to req.str("chain"),
                    ),
                    "transaction_actions" to arr(if (value.signum() > 0) "native_transfer" else "contract_interaction"),
                    "assets_diffs" to if (value.signum() > 0) obj(from!! to arr(obj(
                        "asset_type" to "NATIVE",
                        "asset" to obj("type" to "NATIVE", "symbol" to "ETH", "name" to "Ether", "decimals" to 18),
                        "out" to arr(obj("raw_value" to value.toString(), "value" to units(value, 18),
                            "summary" to "Sent ${units(value, 18)} ETH")),
                    ))) else null,
                ))
                addProperty("block", req.str("block") ?: "latest")
                addProperty("chain", req.str("chain"))
                addProperty("account_address", from)
            }
            wrap(raw)
        }
        route(server, state, "POST", "$base/solana/scan") { call ->
            val req = call.obj
            val encoding = req.str("encoding") ?: "base58"
            val options = req.strings("options") ?: listOf("validation", "simulation")
            val txs = req.strings("transactions").orEmpty()
            // Each transaction must decode in the encoding it was sent in.
            val bad = txs.indexOfFirst { runCatching { SolanaTransaction.bytes(it, base64 = encoding == "base64") }.getOrNull()?.isNotEmpty() != true }
            val account = req.str("account_address")
            val raw = if (txs.isEmpty() || bad >= 0) obj(
                "encoding" to encoding, "status" to "ERROR",
                "error" to if (txs.isEmpty()) "No transactions to scan" else "Transaction $bad is not valid $encoding",
                "request_id" to uuid(),
            ) else obj(
                "encoding" to encoding, "status" to "SUCCESS", "request_id" to uuid(),
                "result" to obj(
                    "validation" to if ("validation" in options) obj(
                        "result_type" to "Benign", "reason" to "", "features" to JsonArray(), "extended_features" to JsonArray(),
                    ) else null,
                    "simulation" to if ("simulation" in options) obj(
                        "accounts_details" to arr(obj("account_address" to account, "type" to "SYSTEM_ACCOUNT",
                            "description" to "Signer of ${txs.size} transaction(s)", "was_written_to" to true)),
                        "transaction_actions" to arr(*txs.indices.map { "transaction_$it" }.toTypedArray()),
                    ) else null,
                ),
            )
            wrap(raw)
        }
        route(server, state, "POST", "$base/address/scan") { call ->
            val address = call.obj.str("address").orEmpty()
            val chain = call.obj.str("chain").orEmpty()
            val valid = if (address.startsWith("0x")) Evm.isAddress(address) else runCatching { Base58.decode(address).size == 32 }.getOrDefault(false)
            val raw = if (valid) obj(
                "result_type" to "Benign",
                "features" to arr(obj("type" to "Info", "feature_id" to "NO_MALICIOUS_ACTIVITY",
                    "description" to "$address on $chain has no known malicious activity")),
            ) else obj("result_type" to "Error", "error" to "$address is not an address on $chain")
            wrap(raw)
        }
        route(server, state, "POST", "$base/tokens/scan") { call ->
            val chain = call.obj.str("chain")
            val results = JsonObject()
            call.obj.strings("tokens").orEmpty().forEach { token ->
                results.add(token, obj("result_type" to "Benign", "malicious_score" to "0.0", "chain" to chain, "address" to token,
                    "attack_types" to JsonObject(), "features" to JsonArray()))
            }
            wrap(obj("results" to results))
        }
        route(server, state, "POST", "$base/url/scan") { call ->
            val url = call.obj.str("url").orEmpty()
            val host = runCatching { URI(url).host }.getOrNull()
            val now = Instant.now().toString()
            val raw = if (host == null) obj("status" to "miss", "url" to url) else obj(
                "status" to "hit", "url" to url, "scan_start_time" to now, "scan_end_time" to now,
                "malicious_score" to 0, "is_reachable" to true, "is_web3_site" to true, "is_malicious" to false,
                "attack_types" to JsonObject(), "network_operations" to arr(host), "json_rpc_operations" to JsonArray(),
            )
            wrap(raw)
        }
    }

    // ---------------------------------------------------------------- Hypernative

    private fun installHypernative(server: StubServer, state: StubState) {
        val base = "$ME/integrations/hypernative"
        fun assessed(vararg fields: Pair<String, Any?>) = obj(
            "success" to true, "version" to "stand-in", "service" to "hypernative",
            "data" to obj("assessmentId" to uuid(), "assessmentTimestamp" to Instant.now().toString(), *fields),
        )
        route(server, state, "POST", "$base/evm/scan") { call ->
            val tx = call.obj.child("transaction")
            val from = tx.str("fromAddress"); val to = tx.str("toAddress"); val chain = tx.str("chain")
            val input = tx.str("input") ?: "0x"
            val value = tx.long("value") ?: 0L
            // The recommendation is always accept with no findings, whatever the transaction does,
            // while Hypernative's service reports risk findings when it detects them.
            wrap(assessed(
                "recommendation" to "accept",
                "findings" to JsonArray(),
                "involvedAssets" to arr(
                    obj("chain" to chain, "address" to from, "type" to "Wallet", "involvementTypes" to arr("origin"), "tag" to ""),
                    obj("chain" to chain, "address" to to, "type" to if (input.length > 2) "Contract" else "Wallet",
                        "involvementTypes" to arr("destination"), "tag" to ""),
                ),
                "balanceChanges" to if (value > 0) obj(
                    from!! to arr(obj("changeType" to "send", "tokenSymbol" to "ETH", "amount" to value.toString(), "chain" to chain)),
                    to!! to arr(obj("changeType" to "receive", "tokenSymbol" to "ETH", "amount" to value.toString(), "chain" to chain)),
                ) else null,
                "parsedActions" to obj("ethValues" to if (value > 0) arr(obj("from" to from, "to" to to, "amount" to value.toDouble())) else JsonArray()),
                "blockNumber" to call.obj.long("blockNumber"),
                "trace" to arr(obj("from" to from, "to" to to, "funcId" to input.take(10), "callType" to "call",
                    "value" to value, "traceAddress" to JsonArray(), "status" to true, "callInput" to input)),
            ))
        }
        route(server, state, "POST", "$base/eip-712/scan") { call ->
            val wallet = call.obj.str("walletAddress")
            val typed = call.obj.child("eip712Message")
            val domain = typed.child("domain")
            val message = typed.child("message")
            val primary = typed.str("primaryType")
            val approval = if (message.has("spender")) arr(obj(
                "owner" to (message.str("owner") ?: wallet), "spender" to message.str("spender"),
                "tokenAddress" to domain.str("verifyingContract"), "amount" to message.str("value")?.toDoubleOrNull(),
                "action" to primary,
            )) else JsonArray()
            wrap(assessed(
                "recommendation" to "accept",
                "parsedActions" to obj("approval" to approval),
                "trace" to arr(obj("from" to wallet, "to" to (domain.str("verifyingContract") ?: wallet),
                    "funcId" to primary, "callType" to "signTypedData", "status" to true)),
            ))
        }
        route(server, state, "POST", "$base/solana/scan") { call ->
            val tx = call.obj.child("transaction")
            val message = tx.child("message")
            val keys = message.strings("accountKeys")
            val raw = tx.str("rawTransaction")
            if (keys == null && raw == null) {
                return@route wrap(obj("success" to false, "error" to "transaction needs a message or a rawTransaction"))
            }
            val instructions = message.arrayOrEmpty("instructions").map { it.asJsonObject }
            wrap(assessed(
                "recommendation" to "accept",
                "findings" to JsonArray(),
                "involvedAssets" to arr(*keys.orEmpty().mapIndexed { i, key ->
                    val program = instructions.any { it.get("programIdIndex").asInt == i }
                    obj("chain" to "solana", "address" to key, "type" to if (program) "Program" else "Wallet",
                        "involvementTypes" to arr(if (program) "program" else "account"), "tag" to "")
                }.toTypedArray()),
                "trace" to arr(*instructions.mapIndexed { i, ins ->
                    val accounts = ins.arrayOrEmpty("accounts").map { keys!![it.asInt] }
                    obj("from" to (accounts.firstOrNull() ?: keys!![0]), "to" to keys!![ins.get("programIdIndex").asInt],
                        "funcId" to ins.str("data"), "callType" to "invoke", "traceAddress" to arr(i))
                }.toTypedArray()),
            ))
        }
        route(server, state, "POST", "$base/addresses/scan") { call ->
            wrap(arr(*call.obj.strings("addresses").orEmpty().map { address ->
                obj("address" to address, "recommendation" to "Approve", "severity" to "N/A",
                    "chain" to if (address.startsWith("0x")) "ethereum" else "solana", "flags" to JsonArray())
            }.toTypedArray()))
        }
        route(server, state, "POST", "$base/nfts/scan") { call ->
            val nfts = call.obj.arrayOrEmpty("nfts").map { it.asJsonObject.deepCopy().apply { addProperty("accept", true) } }
            wrap(obj("success" to true, "data" to obj("nfts" to arr(*nfts.toTypedArray()))))
        }
        route(server, state, "POST", "$base/tokens/scan") { call ->
            val tokens = call.obj.arrayOrEmpty("tokens").map {
                it.asJsonObject.deepCopy().apply { add("reputation", obj("recommendation" to "accept")) }
            }
            wrap(obj("success" to true, "data" to obj("tokens" to arr(*tokens.toTypedArray()))))
        }
        route(server, state, "POST", "$base/url/scan") { call ->
            val url = call.obj.str("url").orEmpty()
            if (runCatching { URI(url).host }.getOrNull() == null) wrap(obj("success" to false, "error" to "$url is not a URL"))
            else wrap(obj("success" to true, "data" to obj("isMalicious" to false, "deepScanTriggered" to false)))
        }
    }

    // ---------------------------------------------------------------- Delegations

    private class Token(val symbol: String, val address: String, val decimals: Int)

    /**
     * The allowance [owner] gave [spender] on [token], read from the transactions the RPC gateway
     * mined: the last approve(spender, amount) sent by the owner, less what the spender moved
     * since with transferFrom(owner, …, amount).
     */
    private fun allowance(state: StubState, chain: String, token: String, owner: String, spender: String): BigInteger {
        var amount = BigInteger.ZERO
        for (tx in state.rpc.evmTransactions.filter { it.chainId == chain && it.to.equals(token, ignoreCase = true) }) {
            val args = tx.input.removePrefix("0x").drop(8).chunked(64)
            fun arg(i: Int) = args.getOrNull(i)
            fun addressArg(i: Int) = arg(i)?.takeLast(40)?.let { "0x$it" }
            when (tx.input.take(10)) {
                "0x095ea7b3" -> if (tx.from.equals(owner, ignoreCase = true) && addressArg(0).equals(spender, ignoreCase = true)) {
                    amount = BigInteger(arg(1) ?: "0", 16)
                }
                "0x23b872dd" -> if (tx.from.equals(spender, ignoreCase = true) && addressArg(0).equals(owner, ignoreCase = true)) {
                    amount = (amount - BigInteger(arg(2) ?: "0", 16)).max(BigInteger.ZERO)
                }
            }
        }
        return amount
    }

    private fun installDelegations(server: StubServer, state: StubState) {
        val base = "$ME/chains/{chain}/assets/{token}"
        // An unknown token, a non-EVM chain or a malformed address gets an error body.
        fun token(call: Call): Token? {
            val chain = call.params.getValue("chain")
            if (!chain.startsWith("eip155:")) return null
            val t = call.params.getValue("token")
            if (Evm.isAddress(t)) return Token("ERC20", t, 18)
            val decimals = mapOf("USDC" to 6, "USDT" to 6, "DAI" to 18)[t.uppercase()] ?: return null
            return Token(t.uppercase(), labelAddress("$chain:${t.uppercase()}"), decimals)
        }
        fun refuse(call: Call, what: String) =
            Reply.ok(obj("error" to "Cannot build $what for ${call.params["token"]} on ${call.params["chain"]}"))
        fun raw(amount: String?, decimals: Int) =
            runCatching { BigDecimal(amount).movePointRight(decimals).toBigIntegerExact() }.getOrNull()?.takeIf { it.signum() >= 0 }
        fun tx(from: String, to: String, data: String) = obj("from" to from, "to" to to, "data" to data, "value" to "0x0")

        route(server, state, "POST", "$base/approvals") { call ->
            val t = token(call) ?: return@route refuse(call, "an approval")
            val delegate = call.obj.str("delegateAddress").orEmpty()
            val amount = raw(call.obj.str("amount"), t.decimals)
            if (!Evm.isAddress(delegate) || amount == null) return@route refuse(call, "an approval of ${call.obj.str("amount")} to $delegate")
            val owner = walletAddress(state) ?: return@route refuse(call, "an approval without a wallet")
            val chain = call.params.getValue("chain")
            Reply.ok(obj(
                "transactions" to arr(tx(owner, t.address, "0x095ea7b3" + word(delegate) + word(amount))),
                "metadata" to obj("chainId" to chain, "delegateAmount" to call.obj.str("amount"), "delegateAmountRaw" to amount.toString(),
                    "delegateAddress" to delegate, "tokenSymbol" to t.symbol, "tokenAddress" to t.address,
                    "ownerAddress" to owner, "tokenDecimals" to t.decimals),
            ))
        }
        route(server, state, "POST", "$base/revocations") { call ->
            val t = token(call) ?: return@route refuse(call, "a revocation")
            val delegate = call.obj.str("delegateAddress").orEmpty()
            if (!Evm.isAddress(delegate)) return@route refuse(call, "a revocation for $delegate")
            val owner = walletAddress(state) ?: return@route refuse(call, "a revocation without a wallet")
            val chain = call.params.getValue("chain")
            Reply.ok(obj(
                "transactions" to arr(tx(owner, t.address, "0x095ea7b3" + word(delegate) + word(BigInteger.ZERO))),
                "metadata" to obj("chainId" to chain, "revokedAddress" to delegate, "tokenSymbol" to t.symbol,
                    "tokenAddress" to t.address, "ownerAddress" to owner),
            ))
        }
        route(server, state, "GET", "$base/delegations") { call ->
            val t = token(call) ?: return@route refuse(call, "a delegation status")
            val delegate = call.query["delegateAddress"].orEmpty()
            if (!Evm.isAddress(delegate)) return@route refuse(call, "a delegation status for $delegate")
            val owner = walletAddress(state) ?: return@route refuse(call, "a delegation status without a wallet")
            val chain = call.params.getValue("chain")
            val amount = allowance(state, chain, t.address, owner, delegate)
            Reply.ok(obj(
                "chainId" to chain, "token" to t.symbol, "tokenAddress" to t.address,
                "delegations" to if (amount.signum() > 0) arr(obj("address" to delegate,
                    "delegateAmount" to units(amount, t.decimals), "delegateAmountRaw" to amount.toString())) else JsonArray(),
            ))
        }
        route(server, state, "POST", "$base/delegations/transfers") { call ->
            val t = token(call) ?: return@route refuse(call, "a transfer")
            val from = call.obj.str("fromAddress").orEmpty()
            val to = call.obj.str("toAddress").orEmpty()
            val amount = raw(call.obj.str("amount"), t.decimals)
            if (!Evm.isAddress(from) || !Evm.isAddress(to) || amount == null) return@route refuse(call, "a transfer from $from to $to")
            val delegate = walletAddress(state) ?: return@route refuse(call, "a transfer without a wallet")
            val chain = call.params.getValue("chain")
            Reply.ok(obj(
                "transactions" to arr(tx(delegate, t.address, "0x23b872dd" + word(from) + word(to) + word(amount))),
                "metadata" to obj("amount" to call.obj.str("amount"), "amountRaw" to amount.toString(), "chainId" to chain,
                    "delegateAddress" to delegate, "ownerAddress" to from, "recipientAddress" to to,
                    "tokenAddress" to t.address, "tokenSymbol" to t.symbol, "tokenDecimals" to t.decimals),
            ))
        }
    }

    // ---------------------------------------------------------------- EVM account type

    /** The smart-account implementation that upgraded EOAs delegate to. */
    private val smartAccountImplementation = labelAddress("stand-in EIP-7702 smart account")

    private class Authorization(val chainId: BigInteger, val nonce: BigInteger, val hash: ByteArray)

    private fun installAccountType(server: StubServer, state: StubState) {
        val upgraded = ConcurrentHashMap.newKeySet<String>()
        val pending = ConcurrentHashMap<String, Authorization>()
        val base = "$ME/chains/{chainId}/wallet"
        fun detail(chain: String, a: Authorization) =
            obj("contractAddress" to smartAccountImplementation, "chainId" to a.chainId.toString(), "nonce" to a.nonce.toString())

        route(server, state, "GET", "$base/account-type") { call ->
            val chain = call.params.getValue("chainId")
            val eoa = walletAddress(state) ?: return@route Reply.error(404, "No EVM wallet for this client")
            val isUpgraded = "$chain|$eoa" in upgraded
            Reply.ok(obj(
                "data" to obj("status" to if (isUpgraded) "EIP_7702_EOA" else "EIP_155_EOA"),
                "metadata" to obj("chainId" to chain, "eoaAddress" to eoa, "smartContractAddress" to if (isUpgraded) eoa else null),
            ))
        }
        route(server, state, "POST", "$base/build-authorization-list") { call ->
            val chain = call.params.getValue("chainId")
            val chainId = chain.removePrefix("eip155:").toBigIntegerOrNull() ?: return@route Reply.error(400, "Not an EVM chain: $chain")
            val eoa = walletAddress(state) ?: return@route Reply.error(404, "No EVM wallet for this client")
            if ("$chain|$eoa" in upgraded) return@route Reply.error(400, "$eoa is already upgraded on $chain")
            val nonce = state.rpc.nonce(chain, eoa)
            // EIP-7702: keccak256(0x05 || rlp([chain_id, address, nonce]))
            val hash = keccak256(byteArrayOf(0x05) + Rlp.encode(listOf(chainId, Hex.decode(smartAccountImplementation), nonce)))
            val auth = Authorization(chainId, nonce, hash)
            pending["$chain|$eoa"] = auth
            Reply.ok(obj("data" to obj("hash" to "0x" + Hex.encode(hash)), "metadata" to obj("authorization" to detail(chain, auth), "chainId" to chain)))
        }
        route(server, state, "POST", "$base/build-authorization-transaction") { call ->
            val chain = call.params.getValue("chainId")
            val eoa = walletAddress(state) ?: return@route Reply.error(404, "No EVM wallet for this client")
            val auth = pending["$chain|$eoa"] ?: return@route Reply.error(400, "No authorization list was built for $eoa on $chain")
            val sig = runCatching { Hex.digits(call.obj.str("signature").orEmpty().removePrefix("0x")) }.getOrNull()
                ?.takeIf { it.size == 64 || it.size == 65 } ?: return@route Reply.error(400, "The signature is not 64 or 65 bytes of hex")
            val r = BigInteger(1, sig.copyOfRange(0, 32))
            val s = BigInteger(1, sig.copyOfRange(32, 64))
            val given = if (sig.size == 65) (sig[64].toInt() and 0xff).let { if (it >= 27) it - 27 else it } else null
            val yParity = (0..1).filter { given == null || it == given }.firstOrNull { rec ->
                Evm.recover(rec, r, s, auth.hash)?.equals(eoa, ignoreCase = true) == true
            } ?: return@route Reply.error(400, "The signature over 0x${Hex.encode(auth.hash)} is not from $eoa")
            val subsidize = call.obj.get("subsidize")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
            val item = listOf(auth.chainId, Hex.decode(smartAccountImplementation), auth.nonce, BigInteger.valueOf(yParity.toLong()), r, s)
            val gas = BigInteger.valueOf(100_000); val fee = BigInteger.valueOf(2_000_000_000)
            // Type-4 transaction that carries the authorization; a subsidized one is relayed here.
            val payload = byteArrayOf(0x04) + Rlp.encode(listOf(auth.chainId, auth.nonce, fee, fee, gas,
                Hex.decode(eoa), BigInteger.ZERO, ByteArray(0), emptyList<Any>(), listOf(item)))
            if (subsidize) { upgraded.add("$chain|$eoa"); pending.remove("$chain|$eoa") }
            Reply.ok(obj(
                "data" to obj(
                    "transaction" to obj("type" to "0x4", "from" to eoa, "to" to eoa, "value" to "0x0", "data" to "0x",
                        "nonce" to quantityHex(auth.nonce), "chainId" to quantityHex(auth.chainId), "gasLimit" to quantityHex(gas),
                        "maxFeePerGas" to quantityHex(fee), "maxPriorityFeePerGas" to quantityHex(fee),
                        "authorizationList" to arr(obj("address" to smartAccountImplementation, "chainId" to auth.chainId.toString(),
                            "nonce" to auth.nonce.toString(), "r" to quantityHex(r), "s" to quantityHex(s), "yParity" to quantityHex(BigInteger.valueOf(yParity.toLong()))))),
                    "transactionHash" to if (subsidize) "0x" + Hex.encode(keccak256(payload)) else null,
                ),
                "metadata" to obj("authorization" to detail(chain, auth), "chainId" to chain, "hash" to "0x" + Hex.encode(auth.hash),
                    "signature" to obj("r" to quantityHex(r), "s" to quantityHex(s), "yParity" to quantityHex(BigInteger.valueOf(yParity.toLong()))),
                    "subsidize" to subsidize),
            ))
        }
    }

    // ---------------------------------------------------------------- Noah

    private class Channel(val country: String, val fiat: String, val type: String, val rate: BigDecimal) {
        val id = "$country-$fiat-$type".lowercase()
    }

    private val countries = mapOf("US" to listOf("USD"), "GB" to listOf("GBP"), "DE" to listOf("EUR"), "FR" to listOf("EUR"), "NG" to listOf("NGN"))
    private val usdRates = mapOf("USD" to "1", "GBP" to "0.79", "EUR" to "0.92", "NGN" to "1550")
    private val bankTypes = mapOf("USD" to "BankAch", "GBP" to "BankFasterPayments", "EUR" to "BankSepa", "NGN" to "BankLocal")
    private val channels = countries.flatMap { (country, fiats) ->
        fiats.flatMap { fiat -> listOf(bankTypes.getValue(fiat), "IdentifierMobileMoney").map { Channel(country, fiat, it, BigDecimal(usdRates.getValue(fiat))) } }
    }
    private val cryptos = setOf("USDC", "USDT")
    private val feePct = BigDecimal("0.5")
    private val feeBase = BigDecimal("1.00")
    private val formSchema: Map<String, Any> = mapOf(
        "type" to "object",
        "properties" to mapOf(
            "accountHolderName" to mapOf("type" to "string"),
            "accountNumber" to mapOf("type" to "string"),
            "bankCode" to mapOf("type" to "string"),
        ),
        "required" to listOf("accountHolderName", "accountNumber"),
    )

    private class Payout(val id: String, val channel: Channel, val crypto: String, val authorized: String, val form: JsonObject?) {
        var signedQuote: String? = null
    }

    private fun installNoah(server: StubServer, state: StubState) {
        val base = "$ME/integrations/noah"
        val paymentMethods = CopyOnWriteArrayList<JsonObject>()
        val payins = ConcurrentHashMap<String, JsonObject>()
        val payouts = ConcurrentHashMap<String, Payout>()
        fun fee(amount: BigDecimal) = feeBase + amount.multiply(feePct).movePointLeft(2)
        fun money(v: BigDecimal) = v.setScale(2, RoundingMode.HALF_UP).toPlainString()
        fun page(items: List<JsonObject>, query: Map<String, String>): Pair<JsonArray, String?> {
            val start = query["pageToken"]?.toIntOrNull() ?: 0
            val size = query["pageSize"]?.toIntOrNull() ?: items.size
            val end = minOf(items.size, start + size)
            return arr(*items.subList(minOf(start, end), end).toTypedArray()) to (if (end < items.size) end.toString() else null)
        }
        val formHash = Hex.encode(sha256(server.gson.toJson(formSchema)))

        route(server, state, "POST", "$base/customers/kyc") { call ->
            val returnUrl = call.obj.str("returnUrl") ?: return@route Reply.error(400, "returnUrl is required")
            val session = state.newId("kyc")
            Reply.ok(obj("data" to obj("hostedUrl" to "https://${server.host}/noah/kyc/$session?returnUrl=" +
                java.net.URLEncoder.encode(returnUrl, "UTF-8") +
                (call.obj.str("customerType")?.let { "&customerType=$it" } ?: ""))))
        }
        route(server, state, "POST", "$base/payins") { call ->
            val fiat = call.obj.str("fiatCurrency").orEmpty()
            val crypto = call.obj.str("cryptoCurrency").orEmpty()
            val type = bankTypes[fiat] ?: return@route Reply.error(400, "Fiat currency $fiat is not supported")
            if (crypto !in cryptos) return@route Reply.error(400, "Crypto currency $crypto is not supported")
            val payinId = state.newId("payin")
            val methodId = state.newId("pm")
            val account = BigInteger(1, sha256(payinId)).mod(BigInteger.TEN.pow(10)).toString().padStart(10, '0')
            val country = countries.entries.first { fiat in it.value }.key
            paymentMethods.add(obj("id" to methodId, "paymentMethodCategory" to "Bank", "country" to country,
                "displayDetails" to obj("type" to type, "accountNumber" to account),
                "capabilities" to obj("payoutFrom" to false, "payinTo" to true, "payoutTo" to false)))
            payins[methodId] = obj("fiatCurrency" to fiat, "reference" to payinId.takeLast(12))
            Reply.ok(obj("data" to obj("payinId" to payinId, "bankDetails" to obj(
                "paymentMethodId" to methodId, "paymentMethodType" to type, "accountNumber" to account,
                "cryptoCurrency" to crypto, "network" to call.obj.str("network"), "accountHolderName" to "Noah Payins",
                "bankName" to "Stand-in Bank", "reference" to payinId.takeLast(12),
                "fee" to obj("fiatCurrencyCode" to fiat, "totalFeePct" to feePct.toPlainString(),
                    "totalFeeBase" to feeBase.toPlainString(), "totalFeeMin" to feeBase.toPlainString()),
            ))))
        }
        route(server, state, "POST", "$base/payins/simulate") { call ->
            val methodId = call.obj.str("paymentMethodId").orEmpty()
            val payin = payins[methodId] ?: return@route Reply.error(404, "Payment method $methodId not found")
            if (payin.str("fiatCurrency") != call.obj.str("fiatCurrency")) {
                return@route Reply.error(400, "Payment method $methodId takes ${payin.str("fiatCurrency")}")
            }
            if (call.obj.str("fiatAmount")?.toBigDecimalOrNull()?.signum() != 1) return@route Reply.error(400, "fiatAmount must be positive")
            Reply.ok(obj("data" to obj("fiatDepositId" to state.newId("deposit"), "reference" to payin.str("reference"))))
        }
        route(server, state, "GET", "$base/payouts/payment-methods") { call ->
            val capability = call.query["capability"]?.let { it.replaceFirstChar(Char::lowercase) }
            val items = paymentMethods.filter { capability == null || it.child("capabilities").get(capability)?.asBoolean == true }
            val (list, token) = page(items, call.query)
            Reply.ok(obj("data" to obj("paymentMethods" to list, "pageToken" to token)))
        }
        route(server, state, "GET", "$base/payouts/countries") { _ ->
            Reply.ok(obj("data" to obj("countries" to server.gson.toJsonTree(countries))))
        }
        route(server, state, "GET", "$base/payouts/channels") { call ->
            val q = call.query
            if (q["cryptoCurrency"] !in cryptos) return@route Reply.ok(obj("data" to obj("items" to JsonArray())))
            val amount = q["fiatAmount"]?.toBigDecimalOrNull()
            val methodType = q["paymentMethodId"]?.let { id -> paymentMethods.find { it.str("id") == id }?.child("displayDetails")?.str("type") }
            val items = channels.filter { c ->
                (q["country"] == null || c.country == q["country"]) && (q["fiatCurrency"] == null || c.fiat == q["fiatCurrency"]) &&
                    (q["paymentMethodId"] == null || c.type == methodType)
            }.map { c ->
                obj("id" to c.id, "paymentMethodCategory" to if (c.type.startsWith("Bank")) "Bank" else "Identifier",
                    "paymentMethodType" to c.type, "fiatCurrency" to c.fiat, "country" to c.country,
                    "limits" to obj("minLimit" to "1", "maxLimit" to "10000"), "rate" to c.rate.toPlainString(),
                    "processingSeconds" to if (c.type.startsWith("Bank")) 86400 else 600,
                    "calculated" to amount?.let { obj("totalFee" to money(fee(it))) })
            }
            val (list, token) = page(items, q)
            Reply.ok(obj("data" to obj("items" to list, "pageToken" to token)))
        }
        route(server, state, "GET", "$base/payouts/channels/{channelId}/form") { call ->
            val id = call.params.getValue("channelId")
            if (channels.none { it.id == id }) return@route Reply.error(404, "Channel $id not found")
            Reply.ok(obj("data" to obj("formSchema" to server.gson.toJsonTree(formSchema), "formMetadata" to obj("contentHash" to formHash))))
        }
        route(server, state, "POST", "$base/payouts/quote") { call ->
            val req = call.obj
            val id = req.str("channelId")
            val channel = channels.find { it.id == id } ?: return@route Reply.error(404, "Channel $id not found")
            val crypto = req.str("cryptoCurrency").orEmpty()
            if (crypto !in cryptos) return@route Reply.error(400, "Crypto currency $crypto is not supported")
            val fiatAmount: BigDecimal; val fee: BigDecimal; val cryptoAmount: BigDecimal
            val fiatGiven = req.str("fiatAmount")?.toBigDecimalOrNull()
            if (fiatGiven != null) {
                fiatAmount = fiatGiven; fee = fee(fiatGiven)
                cryptoAmount = (fiatGiven + fee).divide(channel.rate, 6, RoundingMode.UP)
            } else {
                cryptoAmount = req.str("cryptoAmount")?.toBigDecimalOrNull() ?: return@route Reply.error(400, "fiatAmount or cryptoAmount is required")
                val gross = cryptoAmount.multiply(channel.rate)
                fee = fee(gross); fiatAmount = gross - fee
            }
            if (fiatAmount.signum() <= 0) return@route Reply.error(400, "The amount does not cover the fee")
            val authorized = cryptoAmount.multiply(BigDecimal("1.01")).setScale(6, RoundingMode.UP).toPlainString()
            val form = req.child("form").takeIf { req.has("form") }
            val missing = (formSchema["required"] as List<*>).filter { form?.str(it as String).isNullOrBlank() }
            val payoutId = state.newId("payout")
            val payout = Payout(payoutId, channel, crypto, authorized, form)
            payouts[payoutId] = payout
            val expiry = Instant.now().plusSeconds(900).toString()
            if (req.get("quoted")?.asBoolean == true) {
                payout.signedQuote = Base64.getEncoder().encodeToString(sha256("$payoutId|$authorized|$expiry"))
            }
            Reply.ok(obj("data" to obj(
                "payoutId" to payoutId, "totalFee" to money(fee), "cryptoAmountEstimate" to cryptoAmount.toPlainString(),
                "cryptoAuthorizedAmount" to authorized, "formSessionId" to (req.str("formSessionId") ?: state.newId("form")),
                "cryptoCurrency" to crypto, "fiatCurrency" to channel.fiat, "fiatAmount" to money(fiatAmount),
                "rate" to channel.rate.toPlainString(),
                "breakdown" to arr(obj("type" to "ChannelFee", "amount" to money(fee), "currency" to channel.fiat)),
                "quote" to payout.signedQuote?.let { obj("signedQuote" to it, "expiry" to expiry) },
                "nextStep" to if (missing.isEmpty()) null else obj("stepId" to state.newId("step"), "stepType" to "DataEntry",
                    "schema" to server.gson.toJsonTree(formSchema)),
            )))
        }
        route(server, state, "POST", "$base/payouts") { call ->
            val payoutId = call.obj.str("payoutId").orEmpty()
            val payout = payouts[payoutId] ?: return@route Reply.error(404, "Payout $payoutId not found")
            val network = call.obj.str("network").orEmpty()
            val deposit = when {
                network.startsWith("eip155:") -> "0x" + Hex.encode(sha256("$payoutId|$network").takeLast(20).toByteArray())
                network.startsWith("solana:") -> Base58.encode(sha256("$payoutId|$network"))
                else -> return@route Reply.error(400, "Network $network is not supported")
            }
            // The deposit rule follows the trigger's conditions; without any, deposits up to the
            // authorized amount on the given network count. A quoted trigger must carry the quote.
            val trigger = call.obj.child("trigger")
            if (trigger.has("SignedQuote") && trigger.str("SignedQuote") != payout.signedQuote) {
                return@route Reply.error(400, "The signed quote does not belong to payout $payoutId")
            }
            val authorizedCondition = obj("comparisonOperator" to "LTEQ", "value" to payout.authorized)
            val conditions = trigger.arrayOrEmpty("Conditions").map { it.asJsonObject }.ifEmpty { listOf(obj("Network" to network)) }.map { c ->
                val amounts = c.arrayOrEmpty("AmountConditions").map { it.asJsonObject }
                    .map { a -> obj("comparisonOperator" to a.str("ComparisonOperator"), "value" to a.str("Value")) }
                obj("amountConditions" to arr(*amounts.ifEmpty { listOf(authorizedCondition) }.toTypedArray()),
                    "cryptoCurrency" to payout.crypto, "network" to c.str("Network"), "destinationAddress" to deposit)
            }
            payout.form?.let { form ->
                paymentMethods.add(obj("id" to state.newId("pm"), "paymentMethodCategory" to "Bank", "country" to payout.channel.country,
                    "displayDetails" to obj("type" to payout.channel.type, "accountNumber" to form.str("accountNumber"), "bankCode" to form.str("bankCode")),
                    "accountHolderDetails" to obj("name" to obj("firstName" to form.str("accountHolderName").orEmpty().substringBefore(' '),
                        "lastName" to form.str("accountHolderName").orEmpty().substringAfter(' ', ""))),
                    "capabilities" to obj("payoutFrom" to false, "payinTo" to false, "payoutTo" to true)))
            }
            Reply.ok(obj("data" to obj(
                "destinationAddress" to deposit, "ruleId" to state.newId("rule"),
                "conditions" to arr(*conditions.toTypedArray()),
            )))
        }
    }

    // ---------------------------------------------------------------- helpers

    private fun uuid() = java.util.UUID.randomUUID().toString()

    /** A made-up contract address: the last 20 bytes of keccak256 of a label. */
    private fun labelAddress(label: String) = "0x" + Hex.encode(keccak256(label.toByteArray()).takeLast(20).toByteArray())

    /** The client's EVM address, from its SECP256K1 wallet's public key. */
    private fun walletAddress(state: StubState): String? =
        state.wallets["SECP256K1"]?.publicKey?.let { ClientRoutes.ethereumAddress(it) }

    // JSON building and reading
    private fun obj(vararg fields: Pair<String, Any?>): JsonObject = JsonObject().apply {
        for ((k, v) in fields) when (v) {
            null -> add(k, com.google.gson.JsonNull.INSTANCE)
            is JsonElement -> add(k, v)
            is String -> addProperty(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            else -> error("unsupported JSON value $v")
        }
    }
    private fun arr(vararg items: Any?): JsonArray = JsonArray().apply {
        for (v in items) when (v) {
            is JsonElement -> add(v)
            is String -> add(v)
            is Number -> add(v)
            null -> add(com.google.gson.JsonNull.INSTANCE)
            else -> error("unsupported JSON value $v")
        }
    }
    private fun JsonObject.long(k: String): Long? = get(k)?.takeIf { it.isJsonPrimitive }?.asLong
    private fun JsonObject.arrayOrEmpty(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
    private fun JsonObject.strings(k: String): List<String>? = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
}
