// Stand-in for the backend's RPC gateway (part of the stand-in server, see StubServer.kt): the
// JSON-RPC endpoints POST /rpc/v1/{namespace}/{reference} that Portal.buildDefaultRpcConfig points
// each chain at. One small chain per path, kept in StubState.rpc: every EVM raw transaction sent is
// decoded (RLP, legacy/EIP-155, EIP-2930 and EIP-1559), its sender recovered from the signature,
// checked (chain id, nonce, intrinsic gas, fee against the base fee) and mined at once in its own
// block; every Solana wire transaction sent has its signatures verified and is finalized in its own
// slot. Balances are what a test funded plus what was received, less what was sent and paid. The
// hex, Keccak-256, RLP encoding, signer recovery and Solana wire parsing are the stand-in MPC
// library's (stubs/mobile/MobileCrypto.kt); only the RLP decoding of raw transactions lives here.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import mobile.Evm
import mobile.Hex
import mobile.Rlp
import mobile.SolanaFormatException
import mobile.SolanaMessage
import mobile.SolanaTransaction
import mobile.keccak256
import mobile.quantity
import mobile.quantityHex
import org.bitcoinj.core.Base58
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import java.math.BigInteger
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** An EVM transaction the gateway accepted (and mined in block [blockNumber]). */
class GatewayEvmTx(
    val chainId: String,
    val hash: String,
    val type: Int,
    val from: String,
    val to: String?,
    val nonce: BigInteger,
    val value: BigInteger,
    val gas: BigInteger,
    val gasPrice: BigInteger?,
    val maxFeePerGas: BigInteger?,
    val maxPriorityFeePerGas: BigInteger?,
    val effectiveGasPrice: BigInteger,
    val gasUsed: BigInteger,
    val input: String,
    val v: BigInteger,
    val r: BigInteger,
    val s: BigInteger,
    val blockNumber: Long,
)

/** A Solana transaction the gateway accepted (finalized in [slot]). */
class GatewaySolanaTx(
    val chainId: String,
    val signatures: List<String>,
    val raw: ByteArray,
    val slot: Long,
    val accountKeys: List<String>,
    val recentBlockhash: String,
    val fee: Long,
    /** System-program transfers it carries: from, to, lamports. */
    val transfers: List<Triple<String, String, BigInteger>>,
)

class RpcLedger {
    /** EVM fee market, in wei: eth_gasPrice answers base + priority. */
    @Volatile var baseFeeWei: BigInteger = BigInteger.valueOf(1_000_000_000L)
    @Volatile var priorityFeeWei: BigInteger = BigInteger.valueOf(100_000_000L)
    /** Balances a test gave, by "namespace:reference|address" (EVM addresses lowercase): wei or lamports. */
    val funded = ConcurrentHashMap<String, BigInteger>()
    val evmTransactions = CopyOnWriteArrayList<GatewayEvmTx>()
    val solanaTransactions = CopyOnWriteArrayList<GatewaySolanaTx>()

    fun fund(chainId: String, address: String, amount: BigInteger) {
        funded[key(chainId, address)] = amount
    }

    fun evmTransaction(hash: String): GatewayEvmTx? = evmTransactions.find { it.hash.equals(hash, ignoreCase = true) }

    fun solanaTransaction(signature: String): GatewaySolanaTx? = solanaTransactions.find { it.signatures.firstOrNull() == signature }

    /** The next nonce of an EVM address on a chain: how many transactions it has sent there. */
    fun nonce(chainId: String, address: String): BigInteger =
        evmTransactions.count { it.chainId == chainId && it.from.equals(address, ignoreCase = true) }.toBigInteger()

    internal fun key(chainId: String, address: String) =
        "$chainId|" + if (chainId.startsWith("eip155:")) address.lowercase() else address
}

object RpcGateway {
    /** The first block (EVM) and slot (Solana) of every chain; each transaction makes the next one. */
    const val GENESIS_BLOCK = 1_000_000L
    const val GENESIS_SLOT = 300_000_000L
    private const val LAMPORTS_PER_SIGNATURE = 5_000L
    private val gson = Gson()

    private class RpcError(val code: Int, override val message: String) : Exception(message)

    fun install(server: StubServer, state: StubState) {
        server.route("POST", "/rpc/v1/{namespace}/{reference}") { call ->
            val chainId = call.params.getValue("namespace") + ":" + call.params.getValue("reference")
            val body = call.json
            when {
                body.isJsonArray -> Reply.ok(JsonArray().apply { body.asJsonArray.forEach { add(answer(state, chainId, it)) } })
                body.isJsonObject -> Reply.ok(answer(state, chainId, body))
                else -> Reply.ok(response(JsonNull.INSTANCE, null, RpcError(-32700, "Parse error")))
            }
        }
    }

    private fun response(id: JsonElement?, result: JsonElement?, error: RpcError?) = JsonObject().apply {
        addProperty("jsonrpc", "2.0")
        add("id", id ?: JsonNull.INSTANCE)
        if (error != null) add("error", JsonObject().apply { addProperty("code", error.code); addProperty("message", error.message) })
        else add("result", result ?: JsonNull.INSTANCE)
    }

    private fun answer(state: StubState, chainId: String, request: JsonElement): JsonObject {
        val o = if (request.isJsonObject) request.asJsonObject else JsonObject()
        val id = o.get("id")
        return try {
            val method = o.str("method") ?: throw RpcError(-32600, "Invalid request")
            val params = o.get("params")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
            val result = synchronized(state.rpc) {
                when (chainId.substringBefore(':')) {
                    "eip155" -> evm(state.rpc, chainId, method, params)
                    "solana" -> solana(state.rpc, chainId, method, params)
                    else -> throw RpcError(-32601, "Unsupported namespace for $chainId")
                }
            }
            response(id, result, null)
        } catch (e: RpcError) {
            response(id, null, e)
        } catch (e: Exception) {
            response(id, null, RpcError(-32602, "Invalid params: ${e.message}"))
        }
    }

    // region EVM

    private fun hex(v: BigInteger) = JsonPrimitive(quantityHex(v))
    private fun hex(v: Long) = hex(BigInteger.valueOf(v))

    /** The latest block of an EVM chain. */
    fun head(ledger: RpcLedger, chainId: String) = GENESIS_BLOCK + ledger.evmTransactions.count { it.chainId == chainId }

    /** The time of a block (EVM, 12 s apart) or slot (Solana, 1 s apart), in epoch seconds. */
    fun blockTime(solana: Boolean, number: Long): Long =
        1_700_000_000L + if (solana) number - GENESIS_SLOT else (number - GENESIS_BLOCK) * 12

    /**
     * Intrinsic gas here counts only the base cost, contract creation and calldata bytes; a real
     * EVM node also charges for EIP-2930 access list entries and for init code words, so type 1
     * and 2 transactions with access lists get a lower figure than a node would give.
     */
    private fun intrinsicGas(to: String?, data: ByteArray): BigInteger =
        BigInteger.valueOf(21_000L + (if (to == null) 32_000L else 0L) + data.sumOf { if (it.toInt() == 0) 4L else 16L })

    fun evmBalance(ledger: RpcLedger, chainId: String, address: String): BigInteger {
        var balance = ledger.funded[ledger.key(chainId, address)] ?: BigInteger.ZERO
        for (tx in ledger.evmTransactions.filter { it.chainId == chainId }) {
            if (tx.to.equals(address, ignoreCase = true)) balance += tx.value
            if (tx.from.equals(address, ignoreCase = true)) balance -= tx.value + tx.gasUsed * tx.effectiveGasPrice
        }
        return balance.max(BigInteger.ZERO)
    }

    private fun evm(ledger: RpcLedger, chainId: String, method: String, params: JsonArray): JsonElement {
        val reference = BigInteger(chainId.substringAfter(':'))
        // eth_getCode and eth_call always answer "0x" in this stub, where a real node returns
        // deployed code and executes calls.
        return when (method) {
            "eth_chainId" -> hex(reference)
            "net_version" -> JsonPrimitive(reference.toString())
            "eth_blockNumber" -> hex(head(ledger, chainId))
            "eth_gasPrice" -> hex(ledger.baseFeeWei + ledger.priorityFeeWei)
            "eth_maxPriorityFeePerGas" -> hex(ledger.priorityFeeWei)
            "eth_getBalance" -> hex(evmBalance(ledger, chainId, params[0].asString))
            "eth_getTransactionCount" -> hex(ledger.nonce(chainId, params[0].asString))
            "eth_getCode", "eth_call" -> JsonPrimitive("0x")
            "eth_estimateGas" -> {
                // The estimate is the intrinsic gas alone, with no execution, so for a transfer of
                // 0 data bytes it is 21000 whatever the call would do.
                val tx = params[0].asJsonObject
                val data = tx.get("data") ?: tx.get("input")
                hex(intrinsicGas(tx.get("to")?.takeIf { !it.isJsonNull }?.asString, Hex.digits((data?.takeIf { !it.isJsonNull }?.asString ?: "0x").removePrefix("0x"))))
            }
            "eth_sendRawTransaction" -> {
                val tx = decodeTransaction(ledger, chainId, reference, Hex.digits(params[0].asString.removePrefix("0x")))
                ledger.evmTransactions.add(tx)
                JsonPrimitive(tx.hash)
            }
            "eth_getTransactionReceipt" -> ledger.evmTransaction(params[0].asString)?.takeIf { it.chainId == chainId }?.let { receipt(it) } ?: JsonNull.INSTANCE
            "eth_getTransactionByHash" -> ledger.evmTransaction(params[0].asString)?.takeIf { it.chainId == chainId }?.let { transaction(it) } ?: JsonNull.INSTANCE
            "eth_getBlockByNumber" -> {
                val tag = params[0].asString
                val number = when (tag) {
                    "latest", "pending", "safe", "finalized" -> head(ledger, chainId)
                    "earliest" -> 0L
                    else -> tag.trim().ifEmpty { null }?.let { quantity(it) }!!.toLong()
                }
                if (number > head(ledger, chainId)) JsonNull.INSTANCE
                else block(ledger, chainId, number, params.size() > 1 && params[1].asBoolean)
            }
            else -> throw RpcError(-32601, "Method not found: $method")
        }
    }

    private fun blockHash(chainId: String, number: Long) = "0x" + Hex.encode(keccak256("block $chainId $number".toByteArray()))

    private fun block(ledger: RpcLedger, chainId: String, number: Long, full: Boolean) = JsonObject().apply {
        val txs = ledger.evmTransactions.filter { it.chainId == chainId && it.blockNumber == number }
        add("number", hex(number))
        addProperty("hash", blockHash(chainId, number))
        addProperty("parentHash", blockHash(chainId, number - 1))
        add("timestamp", hex(blockTime(false, number)))
        add("baseFeePerGas", hex(ledger.baseFeeWei))
        add("gasLimit", hex(30_000_000L))
        add("gasUsed", hex(txs.fold(BigInteger.ZERO) { a, t -> a + t.gasUsed }))
        add("transactions", JsonArray().apply { txs.forEach { if (full) add(transaction(it)) else add(it.hash) } })
    }

    private fun transaction(tx: GatewayEvmTx) = JsonObject().apply {
        addProperty("hash", tx.hash)
        add("type", hex(tx.type.toLong()))
        add("chainId", hex(BigInteger(tx.chainId.substringAfter(':'))))
        add("nonce", hex(tx.nonce))
        addProperty("from", tx.from)
        addProperty("to", tx.to)
        add("value", hex(tx.value))
        add("gas", hex(tx.gas))
        add("gasPrice", hex(tx.effectiveGasPrice))
        tx.maxFeePerGas?.let { add("maxFeePerGas", hex(it)) }
        tx.maxPriorityFeePerGas?.let { add("maxPriorityFeePerGas", hex(it)) }
        addProperty("input", tx.input)
        add("v", hex(tx.v))
        add("r", hex(tx.r))
        add("s", hex(tx.s))
        addProperty("blockHash", blockHash(tx.chainId, tx.blockNumber))
        add("blockNumber", hex(tx.blockNumber))
        add("transactionIndex", hex(0L))
    }

    /**
     * No code is executed here: gas used is the intrinsic gas, logs are empty and the status is
     * always success, unlike a real receipt.
     */
    private fun receipt(tx: GatewayEvmTx) = JsonObject().apply {
        addProperty("transactionHash", tx.hash)
        add("transactionIndex", hex(0L))
        addProperty("blockHash", blockHash(tx.chainId, tx.blockNumber))
        add("blockNumber", hex(tx.blockNumber))
        addProperty("from", tx.from)
        addProperty("to", tx.to)
        addProperty("contractAddress", if (tx.to == null) contractAddress(tx.from, tx.nonce) else null)
        add("cumulativeGasUsed", hex(tx.gasUsed))
        add("gasUsed", hex(tx.gasUsed))
        add("effectiveGasPrice", hex(tx.effectiveGasPrice))
        add("logs", JsonArray())
        addProperty("logsBloom", "0x" + "0".repeat(512))
        add("type", hex(tx.type.toLong()))
        addProperty("status", "0x1")
    }

    private fun contractAddress(from: String, nonce: BigInteger): String =
        "0x" + Hex.encode(keccak256(Rlp.encode(listOf(Hex.decode(from), nonce))).copyOfRange(12, 32))

    // RLP decoding, as much as a raw transaction needs.
    private class RlpItem(val bytes: ByteArray, val list: List<RlpItem>?, val encoded: ByteArray) {
        val int: BigInteger get() = BigInteger(1, bytes)
    }

    private fun decodeRlp(b: ByteArray, start: Int): Pair<RlpItem, Int> {
        fun length(from: Int, n: Int): Int {
            require(n in 1..4 && from + n <= b.size) { "bad RLP length" }
            return (0 until n).fold(0) { acc, k -> (acc shl 8) or (b[from + k].toInt() and 0xff) }
        }
        val p = b[start].toInt() and 0xff
        val (offset, len, isList) = when {
            p < 0x80 -> return RlpItem(byteArrayOf(b[start]), null, byteArrayOf(b[start])) to start + 1
            p <= 0xb7 -> Triple(1, p - 0x80, false)
            p <= 0xbf -> Triple(1 + (p - 0xb7), length(start + 1, p - 0xb7), false)
            p <= 0xf7 -> Triple(1, p - 0xc0, true)
            else -> Triple(1 + (p - 0xf7), length(start + 1, p - 0xf7), true)
        }
        val end = start + offset + len
        require(len >= 0 && end <= b.size) { "RLP item runs past the end" }
        val payload = b.copyOfRange(start + offset, end)
        val list = if (isList) {
            val items = mutableListOf<RlpItem>()
            var i = start + offset
            while (i < end) decodeRlp(b, i).let { (item, next) -> items.add(item); i = next }
            require(i == end) { "RLP list overruns" }
            items
        } else null
        return RlpItem(payload, list, b.copyOfRange(start, end)) to end
    }

    private fun decodeTransaction(ledger: RpcLedger, chainId: String, reference: BigInteger, raw: ByteArray): GatewayEvmTx {
        fun invalid(why: String): Nothing = throw RpcError(-32000, "invalid transaction: $why")
        if (raw.isEmpty()) invalid("empty")
        val type = (raw[0].toInt() and 0xff).let { if (it >= 0xc0) 0 else it }
        if (type !in 0..2) invalid("unsupported type $type")
        val body = if (type == 0) raw else raw.copyOfRange(1, raw.size)
        val (item, end) = runCatching { decodeRlp(body, 0) }.getOrElse { invalid("bad RLP") }
        val f = item.list ?: invalid("not a list")
        if (end != body.size) invalid("trailing bytes")
        val expectedFields = when (type) { 0 -> 9; 1 -> 11; else -> 12 }
        if (f.size != expectedFields) invalid("${f.size} fields")
        val txChainId: BigInteger?
        val recId: Int
        val sigHash: ByteArray
        if (type == 0) {
            val v = f[6].int
            // Unprotected legacy transactions (v of 27 or 28, no chain id) are accepted here; Geth
            // by default refuses them over RPC.
            if (v >= BigInteger.valueOf(35)) {
                txChainId = (v - BigInteger.valueOf(35)).shiftRight(1)
                recId = if ((v - BigInteger.valueOf(35)).testBit(0)) 1 else 0
                sigHash = keccak256(Rlp.list(f.take(6).map { it.encoded } + listOf(Rlp.encode(txChainId), Rlp.encode(ByteArray(0)), Rlp.encode(ByteArray(0)))))
            } else {
                txChainId = null
                recId = v.toInt() - 27
                sigHash = keccak256(Rlp.list(f.take(6).map { it.encoded }))
            }
        } else {
            txChainId = f[0].int
            recId = f[f.size - 3].int.toInt()
            sigHash = keccak256(byteArrayOf(type.toByte()), Rlp.list(f.take(f.size - 3).map { it.encoded }))
        }
        if (txChainId != null && txChainId != reference) invalid("chain id $txChainId, this chain is $reference")
        if (recId !in 0..1) invalid("bad signature recovery id")
        val r = f[f.size - 2].int
        val s = f[f.size - 1].int
        val from = Evm.recover(recId, r, s, sigHash) ?: invalid("bad signature")

        val o = if (type == 0) 0 else 1 // field offset after the chain id
        val nonce = f[o].int
        val (gasPrice, maxPriority, maxFee) = when (type) {
            2 -> Triple(null, f[2].int, f[3].int)
            else -> Triple(f[o + 1].int, null, null)
        }
        val gasIndex = if (type == 2) 4 else o + 2
        val gas = f[gasIndex].int
        val toBytes = f[gasIndex + 1].bytes
        val to = if (toBytes.isEmpty()) null else "0x" + Hex.encode(toBytes)
        val value = f[gasIndex + 2].int
        val data = f[gasIndex + 3].bytes

        val hash = "0x" + Hex.encode(keccak256(raw))
        if (ledger.evmTransaction(hash) != null) throw RpcError(-32000, "already known")
        val expectedNonce = ledger.nonce(chainId, from)
        if (nonce < expectedNonce) throw RpcError(-32000, "nonce too low: next nonce $expectedNonce, tx nonce $nonce")
        // A nonce ahead of the next one is refused here, where a real node would hold the
        // transaction in its queue until the gap fills.
        if (nonce > expectedNonce) throw RpcError(-32000, "nonce too high: next nonce $expectedNonce, tx nonce $nonce")
        val intrinsic = intrinsicGas(to, data)
        if (gas < intrinsic) throw RpcError(-32000, "intrinsic gas too low: have $gas, want $intrinsic")
        // The base fee stays at whatever the test set and does not move from block to block as
        // EIP-1559 would. There is also no check that the sender's balance covers value plus gas
        // times price, which a real node rejects as insufficient funds.
        val baseFee = ledger.baseFeeWei
        val effective = if (type == 2) {
            if (maxFee!! < baseFee) throw RpcError(-32000, "max fee per gas less than block base fee: maxFeePerGas: $maxFee baseFee: $baseFee")
            if (maxPriority!! > maxFee) throw RpcError(-32000, "max priority fee per gas higher than max fee per gas")
            maxFee.min(baseFee + maxPriority)
        } else {
            if (gasPrice!! < baseFee) throw RpcError(-32000, "transaction underpriced: gas price $gasPrice, base fee $baseFee")
            gasPrice
        }
        return GatewayEvmTx(
            chainId, hash, type, from, to, nonce, value, gas, gasPrice, maxFee, maxPriority,
            effective, intrinsic, "0x" + Hex.encode(data),
            if (type == 0) f[6].int else recId.toBigInteger(), r, s, head(ledger, chainId) + 1,
        )
    }

    // endregion

    // region Solana

    /** The latest slot of a Solana chain. */
    fun slot(ledger: RpcLedger, chainId: String) = GENESIS_SLOT + ledger.solanaTransactions.count { it.chainId == chainId }

    private fun blockhash(chainId: String, slot: Long) = Base58.encode(sha256("blockhash $chainId $slot"))

    private fun context(slot: Long) = JsonObject().apply { addProperty("slot", slot); addProperty("apiVersion", "stand-in") }

    fun solanaBalance(ledger: RpcLedger, chainId: String, address: String): BigInteger {
        var balance = ledger.funded[ledger.key(chainId, address)] ?: BigInteger.ZERO
        for (tx in ledger.solanaTransactions.filter { it.chainId == chainId }) {
            if (tx.accountKeys.firstOrNull() == address) balance -= tx.fee.toBigInteger()
            for ((from, to, lamports) in tx.transfers) {
                if (from == address) balance -= lamports
                if (to == address) balance += lamports
            }
        }
        return balance.max(BigInteger.ZERO)
    }

    private fun solana(ledger: RpcLedger, chainId: String, method: String, params: JsonArray): JsonElement {
        // Slot and block height are the same number here; on a real cluster block height lags the
        // slot by the skipped slots.
        val slot = slot(ledger, chainId)
        fun config(i: Int) = params.takeIf { it.size() > i }?.get(i)?.takeIf { it.isJsonObject }?.asJsonObject
        return when (method) {
            "getSlot", "getBlockHeight" -> JsonPrimitive(slot)
            "getLatestBlockhash" -> JsonObject().apply {
                add("context", context(slot))
                add("value", JsonObject().apply {
                    addProperty("blockhash", blockhash(chainId, slot))
                    addProperty("lastValidBlockHeight", slot + 150)
                })
            }
            "getBalance" -> JsonObject().apply {
                add("context", context(slot))
                addProperty("value", solanaBalance(ledger, chainId, params[0].asString))
            }
            "sendTransaction" -> {
                val encoded = params[0].asString
                val raw = when (val encoding = config(1)?.get("encoding")?.asString ?: "base58") {
                    "base64", "base58" -> runCatching { SolanaTransaction.bytes(encoded, base64 = encoding == "base64") }
                        .getOrElse { throw RpcError(-32602, "invalid $encoding transaction") }
                    else -> throw RpcError(-32602, "unsupported encoding")
                }
                // The recent blockhash is never checked against what getLatestBlockhash gave, and
                // the sender's balance is not checked, unlike a real cluster, which rejects
                // unknown or expired blockhashes and underfunded transfers.
                val tx = decodeSolana(chainId, raw, slot + 1)
                if (ledger.solanaTransaction(tx.signatures[0]) != null) throw RpcError(-32002, "Transaction simulation failed: This transaction has already been processed")
                ledger.solanaTransactions.add(tx)
                JsonPrimitive(tx.signatures[0])
            }
            "getSignatureStatuses" -> JsonObject().apply {
                // Every accepted transaction reports "finalized" at once; a real cluster passes
                // through processed and confirmed first.
                add("context", context(slot))
                add("value", JsonArray().apply {
                    params[0].asJsonArray.forEach { sig ->
                        val tx = ledger.solanaTransaction(sig.asString)?.takeIf { it.chainId == chainId }
                        add(tx?.let {
                            JsonObject().apply {
                                addProperty("slot", it.slot)
                                add("confirmations", JsonNull.INSTANCE)
                                add("err", JsonNull.INSTANCE)
                                add("status", JsonObject().apply { add("Ok", JsonNull.INSTANCE) })
                                addProperty("confirmationStatus", "finalized")
                            }
                        } ?: JsonNull.INSTANCE)
                    }
                })
            }
            "getTransaction" -> {
                val tx = ledger.solanaTransaction(params[0].asString)?.takeIf { it.chainId == chainId } ?: return JsonNull.INSTANCE
                JsonObject().apply {
                    addProperty("slot", tx.slot)
                    addProperty("blockTime", blockTime(true, tx.slot))
                    add("meta", JsonObject().apply {
                        add("err", JsonNull.INSTANCE)
                        addProperty("fee", tx.fee)
                        add("status", JsonObject().apply { add("Ok", JsonNull.INSTANCE) })
                        add("logMessages", JsonArray())
                    })
                    if (config(1)?.get("encoding")?.asString == "base64") {
                        add("transaction", JsonArray().apply { add(Base64.getEncoder().encodeToString(tx.raw)); add("base64") })
                    } else {
                        // Without base64, this stub returns only the signatures, account keys and
                        // blockhash; the real "json" encoding also carries the message header and
                        // instructions.
                        add("transaction", JsonObject().apply {
                            add("signatures", gson.toJsonTree(tx.signatures))
                            add("message", JsonObject().apply {
                                add("accountKeys", gson.toJsonTree(tx.accountKeys))
                                addProperty("recentBlockhash", tx.recentBlockhash)
                            })
                        })
                    }
                }
            }
            else -> throw RpcError(-32601, "Method not found: $method")
        }
    }

    private fun decodeSolana(chainId: String, raw: ByteArray, slot: Long): GatewaySolanaTx {
        fun invalid(why: String): Nothing = throw RpcError(-32602, "invalid transaction: $why")
        val (signatures, message) = try {
            SolanaTransaction.split(raw).let { (signatures, message) -> signatures to SolanaMessage(message) }
        } catch (e: SolanaFormatException) {
            invalid(e.reason)
        }
        val keys = message.keys
        val required = message.required
        val transfers = mutableListOf<Triple<String, String, BigInteger>>()
        for (instruction in message.instructions) {
            val program = instruction.program
            val accounts = instruction.accounts
            val data = instruction.data
            // System program transfer: u32 LE 2, then u64 LE lamports; accounts from, to.
            if (program < keys.size && keys[program].all { it.toInt() == 0 } && data.size == 12 && data[0].toInt() == 2 &&
                data.copyOfRange(1, 4).all { it.toInt() == 0 } && accounts.size >= 2 && accounts.all { it < keys.size }
            ) {
                val lamports = BigInteger(1, data.copyOfRange(4, 12).reversedArray())
                transfers.add(Triple(Base58.encode(keys[accounts[0]]), Base58.encode(keys[accounts[1]]), lamports))
            }
        }
        if (required == 0 || required > keys.size || signatures.size != required) invalid("${signatures.size} signatures for $required signers")
        for (k in 0 until required) {
            val ok = Ed25519Signer().run {
                init(false, Ed25519PublicKeyParameters(keys[k], 0))
                update(message.bytes, 0, message.bytes.size)
                verifySignature(signatures[k])
            }
            if (!ok) throw RpcError(-32003, "Transaction signature verification failure")
        }
        // The fee counts only the per-signature charge, 5000 lamports times the signer count, so
        // two signers pay 10000; priority fees set through compute budget instructions, which a
        // real cluster adds, are ignored.
        return GatewaySolanaTx(
            chainId, signatures.map { Base58.encode(it) }, raw, slot, keys.map { Base58.encode(it) }, Base58.encode(message.recentBlockhash),
            LAMPORTS_PER_SIGNATURE * required, transfers,
        )
    }

    // endregion
}
