// Part of the stand-in for the native MPC library `mobile.Mobile` (see Mobile.kt): the chain
// encodings the library signs with — hex, Keccak-256, RLP, EIP-712 typed-data hashing, Ethereum
// keys, addresses and signatures, and Solana wire transactions. Written from the public
// specifications (Ethereum yellow paper/EIPs 155, 191, 712, 1559; Solana's transaction format).
// The stand-in servers (stubs/server, compiled with the tests) use these same pieces rather than
// keeping copies: the RPC gateway decodes and checks what the library sends with them.
package mobile

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.bitcoinj.core.Base58
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.Sha256Hash
import org.bouncycastle.crypto.digests.KeccakDigest
import java.math.BigInteger
import java.util.Base64

/** A failure the library reports in the error field of its result (id, message, code). */
internal class MobileFailure(val id: String, override val message: String, val code: Int = 500) : Exception(message)

internal object Hex {
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    fun isHex(s: String): Boolean = s.length % 2 == 0 && s.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }

    /** Decodes hex with or without a 0x prefix. */
    fun decode(s: String): ByteArray = digits(s.removePrefix("0x").removePrefix("0X"), s)

    /** Decodes bare hex digits (no prefix taken off); a failure names [shown]. */
    fun digits(h: String, shown: String = h): ByteArray {
        if (!isHex(h)) throw MobileFailure("INVALID_HEX", "Not a hex string: $shown", 400)
        return ByteArray(h.length / 2) { h.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
    }
}

internal fun keccak256(vararg parts: ByteArray): ByteArray {
    val d = KeccakDigest(256)
    for (p in parts) d.update(p, 0, p.size)
    return ByteArray(32).also { d.doFinal(it, 0) }
}

/** Minimal big-endian bytes of a non-negative integer (zero is empty), as RLP wants. */
internal fun BigInteger.minimalBytes(): ByteArray {
    if (signum() == 0) return ByteArray(0)
    val b = toByteArray()
    return if (b[0] == 0.toByte()) b.copyOfRange(1, b.size) else b
}

/** Left-pads (or keeps) a non-negative integer to 32 bytes. */
internal fun BigInteger.to32(): ByteArray {
    val m = minimalBytes()
    if (m.size > 32) throw MobileFailure("INVALID_INTEGER", "Integer wider than 256 bits", 400)
    return ByteArray(32 - m.size) + m
}

/** Parses a JSON quantity: a number, a decimal string or a 0x hex string; null when absent. */
internal fun quantity(e: JsonElement?): BigInteger? {
    if (e == null || e.isJsonNull) return null
    val p = e.asJsonPrimitive
    if (p.isNumber) return p.asBigDecimal.toBigIntegerExact()
    val s = p.asString.trim()
    if (s.isEmpty()) return null
    return quantity(if (s.startsWith("0X")) "0x" + s.substring(2) else s)
}

/** Parses a quantity string: 0x hex (a bare 0x is zero) or decimal. */
internal fun quantity(s: String): BigInteger =
    if (s.startsWith("0x")) BigInteger(s.substring(2).ifEmpty { "0" }, 16) else BigInteger(s)

internal fun quantityHex(v: BigInteger): String = "0x" + v.toString(16)

internal object Rlp {
    /** Encodes ByteArray, BigInteger (as minimal bytes) and lists of those. */
    fun encode(item: Any): ByteArray = when (item) {
        is ByteArray ->
            if (item.size == 1 && (item[0].toInt() and 0xff) < 0x80) item else header(item.size, 0x80) + item
        is BigInteger -> encode(item.minimalBytes())
        is List<*> -> list(item.map { encode(it!!) })
        else -> throw IllegalArgumentException("Cannot RLP-encode ${item::class}")
    }

    /** A list of items that are RLP-encoded already. */
    fun list(encoded: List<ByteArray>): ByteArray {
        val body = encoded.fold(ByteArray(0)) { acc, x -> acc + x }
        return header(body.size, 0xc0) + body
    }

    private fun header(length: Int, offset: Int): ByteArray =
        if (length < 56) {
            byteArrayOf((offset + length).toByte())
        } else {
            val len = BigInteger.valueOf(length.toLong()).minimalBytes()
            byteArrayOf((offset + 55 + len.size).toByte()) + len
        }
}

internal object Evm {
    private val addressRegex = Regex("^0x[0-9a-fA-F]{40}$")

    fun isAddress(s: String?): Boolean = s != null && addressRegex.matches(s)

    fun address(key: ECKey): String = address(ECKey.publicKeyFromPrivate(key.privKey, false))

    /** The address of an uncompressed public key (0x04 || X || Y): the last 20 bytes of keccak256(X || Y). */
    fun address(uncompressed: ByteArray): String =
        "0x" + Hex.encode(keccak256(uncompressed.copyOfRange(1, uncompressed.size)).copyOfRange(12, 32))

    /** EIP-55 mixed-case form of an address. */
    fun checksum(address: String): String {
        val lower = address.removePrefix("0x").lowercase()
        val hash = Hex.encode(keccak256(lower.toByteArray()))
        return "0x" + lower.mapIndexed { i, c -> if (c.isLetter() && hash[i].digitToInt(16) >= 8) c.uppercaseChar() else c }.joinToString("")
    }

    /** secp256k1 signature of a 32-byte digest: r (32) || s (32) || recovery id (0 or 1). */
    fun sign(key: ECKey, digest: ByteArray): ByteArray {
        if (digest.size != 32) throw MobileFailure("INVALID_DIGEST", "A secp256k1 signature needs a 32-byte digest, got ${digest.size} bytes", 400)
        val hash = Sha256Hash.wrap(digest)
        val sig = key.sign(hash)
        val recId = key.findRecoveryId(hash, sig)
        return sig.r.to32() + sig.s.to32() + byteArrayOf(recId)
    }

    /** The address whose key made signature (r, s) with recovery id [recId] over a 32-byte digest; null if none did. */
    fun recover(recId: Int, r: BigInteger, s: BigInteger, digest: ByteArray): String? =
        runCatching { ECKey.recoverFromSignature(recId, ECKey.ECDSASignature(r, s), Sha256Hash.wrap(digest), false) }.getOrNull()
            ?.let { address(it.pubKey) }

    /** The bytes a personal_sign / eth_sign message stands for: 0x-hex decoded, otherwise UTF-8. */
    fun messageBytes(message: String): ByteArray =
        if (message.startsWith("0x") && Hex.isHex(message.substring(2))) Hex.decode(message) else message.toByteArray(Charsets.UTF_8)

    /** EIP-191 version 0x45 hash of a message. */
    fun personalHash(message: ByteArray): ByteArray =
        keccak256("\u0019Ethereum Signed Message:\n${message.size}".toByteArray(Charsets.UTF_8), message)
}

/** EIP-712 hashing of typed data (v4 rules, which v3 data also follows for non-array types). */
internal object Eip712 {
    private val domainFields = listOf(
        "name" to "string", "version" to "string", "chainId" to "uint256",
        "verifyingContract" to "address", "salt" to "bytes32",
    )

    fun hash(typed: JsonObject): ByteArray {
        val types = mutableMapOf<String, List<Pair<String, String>>>()
        typed.getAsJsonObject("types")?.entrySet()?.forEach { (name, fields) ->
            types[name] = fields.asJsonArray.map { f -> f.asJsonObject["name"].asString to f.asJsonObject["type"].asString }
        }
        val domain = typed.getAsJsonObject("domain") ?: JsonObject()
        if ("EIP712Domain" !in types) types["EIP712Domain"] = domainFields.filter { domain.has(it.first) }
        val primary = typed.get("primaryType")?.asString ?: throw MobileFailure("INVALID_TYPED_DATA", "Typed data has no primaryType", 400)
        if (primary !in types) throw MobileFailure("INVALID_TYPED_DATA", "Typed data has no type $primary", 400)
        val domainHash = hashStruct("EIP712Domain", domain, types)
        val messageHash = if (primary == "EIP712Domain") ByteArray(0)
        else hashStruct(primary, typed.getAsJsonObject("message") ?: JsonObject(), types)
        return keccak256(byteArrayOf(0x19, 0x01), domainHash, messageHash)
    }

    private fun baseType(type: String) = type.substringBefore('[')

    private fun dependencies(type: String, types: Map<String, List<Pair<String, String>>>, found: MutableSet<String>) {
        val base = baseType(type)
        if (base !in types || !found.add(base)) return
        types.getValue(base).forEach { dependencies(it.second, types, found) }
    }

    fun encodeType(primary: String, types: Map<String, List<Pair<String, String>>>): String {
        val deps = mutableSetOf<String>().also { dependencies(primary, types, it) }
        deps.remove(primary)
        return (listOf(primary) + deps.sorted()).joinToString("") { t ->
            "$t(" + types.getValue(t).joinToString(",") { "${it.second} ${it.first}" } + ")"
        }
    }

    private fun hashStruct(type: String, data: JsonObject, types: Map<String, List<Pair<String, String>>>): ByteArray {
        var encoded = keccak256(encodeType(type, types).toByteArray(Charsets.UTF_8))
        for ((name, fieldType) in types.getValue(type)) encoded += encodeValue(fieldType, data.get(name), types, name)
        return keccak256(encoded)
    }

    private fun encodeValue(type: String, value: JsonElement?, types: Map<String, List<Pair<String, String>>>, name: String): ByteArray {
        if (type.endsWith("]")) {
            val items = if (value == null || value.isJsonNull) JsonArray() else value.asJsonArray
            val inner = type.substringBeforeLast('[')
            return keccak256(items.fold(ByteArray(0)) { acc, item -> acc + encodeValue(inner, item, types, name) })
        }
        if (type in types) {
            return if (value == null || value.isJsonNull) ByteArray(32) else hashStruct(type, value.asJsonObject, types)
        }
        if (value == null || value.isJsonNull) throw MobileFailure("INVALID_TYPED_DATA", "Typed data misses a value for $name", 400)
        return when {
            type == "string" -> keccak256(value.asString.toByteArray(Charsets.UTF_8))
            type == "bytes" -> keccak256(Hex.decode(value.asString))
            type == "bool" -> (if (value.asString.toBoolean()) BigInteger.ONE else BigInteger.ZERO).to32()
            type == "address" -> BigInteger(1, Hex.decode(value.asString)).to32()
            type.startsWith("bytes") -> Hex.decode(value.asString).copyOf(32)
            type.startsWith("uint") || type.startsWith("int") -> {
                val v = quantity(value) ?: BigInteger.ZERO
                (if (v.signum() < 0) BigInteger.ONE.shiftLeft(256).add(v) else v).to32()
            }
            else -> throw MobileFailure("INVALID_TYPED_DATA", "Unknown typed-data type $type", 400)
        }
    }

    /** Typed data given as a JSON string or as an object. */
    fun parse(e: JsonElement): JsonObject =
        if (e.isJsonObject) e.asJsonObject else JsonParser.parseString(e.asString).asJsonObject
}

/** A Solana wire transaction or message that does not parse; [reason] says where it broke off. */
internal class SolanaFormatException(val reason: String) : IllegalArgumentException(reason)

/** Reads Solana's wire format: single bytes, compact-u16 lengths and runs of bytes. */
internal class SolanaReader(private val b: ByteArray, var i: Int = 0) {
    fun u8(): Int = if (i < b.size) b[i++].toInt() and 0xff else throw SolanaFormatException("too short")
    fun compact(): Int {
        var v = 0
        var shift = 0
        while (true) {
            val x = u8()
            v = v or ((x and 0x7f) shl shift)
            if (x and 0x80 == 0) return v
            shift += 7
            if (shift > 14) throw SolanaFormatException("bad length")
        }
    }
    fun take(n: Int): ByteArray {
        if (n < 0 || i + n > b.size) throw SolanaFormatException("too short")
        return b.copyOfRange(i, i + n).also { i += n }
    }
}

/**
 * A legacy or v0 Solana message, read up to the end of its instructions: header, static account
 * keys, recent blockhash and instructions. A v0 message's address-table lookups come after those;
 * [isComplete] reads them and checks that nothing follows.
 */
internal class SolanaMessage(val bytes: ByteArray) {
    class Instruction(val program: Int, val accounts: List<Int>, val data: ByteArray)

    val versioned = bytes.isNotEmpty() && (bytes[0].toInt() and 0x80) != 0
    /** The header bytes: required signatures, read-only signed and read-only unsigned accounts. */
    val header: ByteArray
    val required: Int get() = header[0].toInt() and 0xff
    val keys: List<ByteArray>
    val recentBlockhash: ByteArray
    val instructions: List<Instruction>
    private val end: Int

    init {
        val r = SolanaReader(bytes)
        if (versioned) r.u8()
        header = ByteArray(3) { r.u8().toByte() }
        keys = List(r.compact()) { r.take(32) }
        recentBlockhash = r.take(32)
        instructions = List(r.compact()) {
            val program = r.u8()
            val accounts = r.take(r.compact()).map { it.toInt() and 0xff }
            Instruction(program, accounts, r.take(r.compact()))
        }
        end = r.i
    }

    /** Whether the message is whole: a v0 message's address-table lookups read, and no bytes left over. */
    fun isComplete(): Boolean = runCatching {
        val r = SolanaReader(bytes, end)
        if (versioned) repeat(r.compact()) {
            r.take(32)
            r.take(r.compact())
            r.take(r.compact())
        }
        r.i == bytes.size
    }.getOrDefault(false)
}

/** Solana wire transactions: compact-u16 signature count, signatures, message. */
internal class SolanaTransaction(val signatures: MutableList<ByteArray>, val message: ByteArray, val base64: Boolean) {
    val signerKeys: List<ByteArray>

    init {
        val (required, keys) = parseMessage(message)
        signerKeys = keys.take(required)
        if (signatures.isEmpty()) repeat(required) { signatures.add(ByteArray(64)) }
        if (signatures.size != required) throw MobileFailure("INVALID_TRANSACTION", "Transaction carries ${signatures.size} signatures for $required signers", 400)
    }

    fun serialize(): ByteArray = compactU16(signatures.size) + signatures.fold(ByteArray(0)) { a, s -> a + s } + message

    fun encoded(): String = if (base64) Base64.getEncoder().encodeToString(serialize()) else Base58.encode(serialize())

    companion object {
        fun compactU16(n: Int): ByteArray {
            val out = mutableListOf<Byte>()
            var v = n
            while (true) {
                val b = v and 0x7f
                v = v shr 7
                if (v == 0) { out.add(b.toByte()); break }
                out.add((b or 0x80).toByte())
            }
            return out.toByteArray()
        }

        /** The bytes of a serialized transaction in base64 or base58. */
        fun bytes(encoded: String, base64: Boolean): ByteArray =
            if (base64) Base64.getDecoder().decode(encoded) else Base58.decode(encoded)

        /** Splits a wire transaction into its signatures and its message (the bytes after them). */
        fun split(bytes: ByteArray): Pair<List<ByteArray>, ByteArray> {
            val r = SolanaReader(bytes)
            val signatures = List(r.compact()) { r.take(64) }
            return signatures to bytes.copyOfRange(r.i, bytes.size)
        }

        /** Parses a legacy or v0 message fully; returns the number of required signers and the static keys. */
        fun parseMessage(m: ByteArray): Pair<Int, List<ByteArray>> {
            val message = SolanaMessage(m)
            require(message.isComplete() && message.required in 1..message.keys.size) { "not a Solana message" }
            return message.required to message.keys
        }

        private fun parse(bytes: ByteArray, base64: Boolean): SolanaTransaction? {
            runCatching {
                val (sigs, message) = split(bytes)
                return SolanaTransaction(sigs.toMutableList(), message, base64)
            }
            // A bare message (no signature section) is accepted too.
            return runCatching { SolanaTransaction(mutableListOf(), bytes, base64) }.getOrNull()
        }

        /** Decodes a base64 or base58 serialized transaction, whichever parses as one. */
        fun decode(encoded: String): SolanaTransaction {
            val s = encoded.trim()
            runCatching { bytes(s, true) }.getOrNull()?.let { bytes -> parse(bytes, true)?.let { return it } }
            runCatching { bytes(s, false) }.getOrNull()?.let { bytes -> parse(bytes, false)?.let { return it } }
            throw MobileFailure("INVALID_TRANSACTION", "Not a base64 or base58 serialized Solana transaction", 400)
        }
    }
}
