// Stand-in for the native MPC library `mobile.Mobile` (the binding the SDK links on devices; not
// served by any registry here). Written from its callers (io.elnovan.android.mpc.PortalMobileMpc and
// everything that parses its replies, provider/signers/MpcSigner). It does the work on one device
// with real keys:
// - generate* makes a secp256k1 (bitcoinj) or Ed25519 (BouncyCastle) key and registers the wallet's
//   public key with the MPC server (stubs/server/MpcRoutes.kt); the signing share it returns
//   carries the private key, so the device signs alone (the MPC server only approves each signature
//   and hands out presignatures).
// - backup* splits that key into a client backup share and an org share (XOR of two random-looking
//   halves); the org share is kept by the MPC server in the backup share pair. recoverSigning*
//   fetches the org share back and rebuilds a signing share; ejectWalletAndDiscontinueMPC* rebuild
//   the private key itself (hex for secp256k1, base58 of seed||public key for Ed25519).
// - sign / signWithPresignature sign EVM requests (EIP-191, EIP-712, EIP-155/EIP-1559 transactions,
//   filled and sent through the RPC gateway at rpcUrl) and Solana requests (messages and wire
//   transactions), and raw digests.
// Every reply is JSON in the shape its caller parses, errors as {"id","message","code"}.
package mobile

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.elnovan.android.mpc.data.MpcShare
import io.elnovan.android.mpc.data.PublicKey
import org.bitcoinj.core.Base58
import org.bitcoinj.core.ECKey
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.KeyParameter
import org.bouncycastle.crypto.signers.Ed25519Signer
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object Mobile {
    private const val SECP256K1 = "SECP256K1"
    private const val ED25519 = "ED25519"
    private const val VERSION = "6.0.0-stand-in"
    private const val PBKDF2_ITERATIONS = 100_000

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()

    // region Results

    private fun error(e: Throwable, defaultId: String): Map<String, Any?> =
        if (e is MobileFailure) mapOf("id" to e.id, "message" to e.message, "code" to e.code)
        else mapOf("id" to defaultId, "message" to (e.message ?: e.toString()), "code" to 500)

    /** {"data": …, "error": null} or {"data": null, "error": {…}}. */
    private inline fun envelope(errorId: String, block: () -> Any?): String =
        try {
            gson.toJson(mapOf("data" to block(), "error" to null))
        } catch (e: Throwable) {
            gson.toJson(mapOf("data" to null, "error" to error(e, errorId)))
        }

    // endregion

    // region Keys and shares

    /** A device key: secp256k1 private key or Ed25519 seed (32 bytes each). */
    private class DeviceKey(val curve: String, val secret: ByteArray) {
        val publicKey: ByteArray = when (curve) {
            SECP256K1 -> ECKey.publicKeyFromPrivate(BigInteger(1, secret), false)
            ED25519 -> Ed25519PrivateKeyParameters(secret, 0).generatePublicKey().encoded
            else -> throw MobileFailure("UNSUPPORTED_CURVE", "Unsupported curve: $curve", 400)
        }
        val publicKeyHex: String get() = Hex.encode(publicKey)
        val ecKey: ECKey get() = ECKey.fromPrivate(secret, false)

        /** The share's public key form: secp256k1 X and Y coordinates, or the Ed25519 key in X. */
        fun pubkey(): PublicKey = when (curve) {
            SECP256K1 -> PublicKey(Hex.encode(publicKey.copyOfRange(1, 33)), Hex.encode(publicKey.copyOfRange(33, 65)))
            else -> PublicKey(publicKeyHex, "")
        }

        companion object {
            fun random(curve: String): DeviceKey = when (curve) {
                SECP256K1 -> DeviceKey(curve, ECKey().privKeyBytes)
                else -> DeviceKey(curve, ByteArray(32).also { random.nextBytes(it) })
            }
        }
    }

    private fun xor(a: ByteArray, b: ByteArray): ByteArray {
        if (a.size != b.size) throw MobileFailure("INVALID_SHARE", "Share halves differ in length", 400)
        return ByteArray(a.size) { (a[it].toInt() xor b[it].toInt()).toByte() }
    }

    private fun parseShare(json: String?, what: String): MpcShare {
        val share = runCatching { gson.fromJson(json, MpcShare::class.java) }.getOrNull()
        if (share == null || share.share.isEmpty()) throw MobileFailure("INVALID_SHARE", "No $what share given", 400)
        return share
    }

    private fun curveOf(share: MpcShare, metadata: JsonObject? = null): String =
        share.curve ?: metadata?.get("curve")?.takeIf { it.isJsonPrimitive }?.asString ?: SECP256K1

    /** The key a signing share carries, checked against the public key the share names. */
    private fun signingKey(share: MpcShare, curve: String): DeviceKey {
        val key = DeviceKey(curve, Hex.decode(share.share))
        if (share.pubkey != null && key.pubkey() != share.pubkey) {
            throw MobileFailure("INVALID_SHARE", "The share is not a $curve signing share of its wallet", 400)
        }
        return key
    }

    private fun expectedPublicKey(share: MpcShare, curve: String): String {
        val pub = share.pubkey ?: throw MobileFailure("INVALID_SHARE", "The backup share names no public key", 400)
        return if (curve == SECP256K1) "04" + pub.X + pub.Y else pub.X
    }

    private fun metadataOf(metadata: String?): JsonObject =
        runCatching { JsonParser.parseString(metadata ?: "") }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

    // endregion

    // region HTTP

    private fun baseUrl(host: String?): String {
        val h = host?.trim()?.trimEnd('/')
        if (h.isNullOrEmpty()) throw MobileFailure("INVALID_HOST", "No host given", 400)
        return if (h.contains("://")) h else "https://$h"
    }

    private fun http(method: String, url: String, bearer: String?, body: Any?): String {
        val c = URL(url).openConnection() as HttpURLConnection
        try {
            c.requestMethod = method
            c.connectTimeout = 15_000
            c.readTimeout = 60_000
            c.setRequestProperty("Accept", "application/json")
            if (!bearer.isNullOrEmpty()) c.setRequestProperty("Authorization", "Bearer $bearer")
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(gson.toJson(body).toByteArray(Charsets.UTF_8)) }
            }
            val status = c.responseCode
            val text = (if (status >= 400) c.errorStream else c.inputStream)?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            if (status >= 400) {
                val message = runCatching { JsonParser.parseString(text).asJsonObject.get("message").asString }.getOrNull() ?: text
                throw MobileFailure("HTTP_ERROR", "$method $url failed with $status: $message", status)
            }
            return text
        } finally {
            c.disconnect()
        }
    }

    /** A call to the MPC server at mpcHost. */
    private fun mpcPost(apiKey: String?, mpcHost: String?, path: String, body: Map<String, Any?>): JsonObject =
        JsonParser.parseString(http("POST", baseUrl(mpcHost) + path, apiKey, body)).asJsonObject

    /** A JSON-RPC call to the gateway at rpcUrl; returns its result or fails with its error. */
    private fun rpc(rpcUrl: String?, method: String, params: List<Any?>): JsonElement {
        if (rpcUrl.isNullOrEmpty()) throw MobileFailure("NO_RPC_URL", "No RPC URL to call $method", 400)
        val reply = JsonParser.parseString(http("POST", rpcUrl, null, mapOf("jsonrpc" to "2.0", "id" to 1, "method" to method, "params" to params))).asJsonObject
        reply.get("error")?.takeIf { it.isJsonObject }?.asJsonObject?.let {
            throw MobileFailure("RPC_ERROR", "$method: ${it.get("message")?.asString}", it.get("code")?.asInt ?: 500)
        }
        return reply.get("result") ?: JsonNull.INSTANCE
    }

    // endregion

    // region Generate, backup, recover, eject

    private fun generateShare(curve: String, apiKey: String?, mpcHost: String?, metadata: String?): MpcShare {
        // Unlike the native MPC library's key generation, the device here draws the whole private
        // key itself and sends the server only the public key. The share it returns therefore
        // holds the full secret, not a part of it.
        val key = DeviceKey.random(curve)
        val reply = mpcPost(apiKey, mpcHost, "/mpc/v1/generate", mapOf(
            "curve" to curve, "publicKey" to key.publicKeyHex, "metadata" to metadataOf(metadata),
        ))
        return MpcShare(
            clientId = reply.get("clientId")?.asString,
            signingSharePairId = reply.get("signingSharePairId").asString,
            share = Hex.encode(key.secret),
            ssid = reply.get("walletId").asString,
            pubkey = key.pubkey(),
            curve = curve,
        )
    }

    private fun backupShare(curve: String, apiKey: String?, mpcHost: String?, signingShare: String?, metadata: String?): MpcShare {
        val share = parseShare(signingShare, "signing")
        if (curveOf(share) != curve) throw MobileFailure("INVALID_SHARE", "The signing share is not a $curve share", 400)
        val key = signingKey(share, curve)
        val orgHalf = ByteArray(key.secret.size).also { random.nextBytes(it) }
        val clientHalf = xor(key.secret, orgHalf)
        val reply = mpcPost(apiKey, mpcHost, "/mpc/v1/backup", mapOf(
            "curve" to curve,
            "signingSharePairId" to share.signingSharePairId,
            "publicKey" to key.publicKeyHex,
            "orgShare" to Hex.encode(orgHalf),
            "backupMethod" to metadataOf(metadata).get("backupMethod")?.takeIf { it.isJsonPrimitive }?.asString,
        ))
        return MpcShare(
            clientId = share.clientId,
            backupSharePairId = reply.get("backupSharePairId").asString,
            share = Hex.encode(clientHalf),
            ssid = share.ssid,
            pubkey = share.pubkey ?: key.pubkey(),
            curve = curve,
        )
    }

    private fun recoverShare(curve: String, apiKey: String?, mpcHost: String?, backupShare: String?): MpcShare {
        val share = parseShare(backupShare, "backup")
        if (curveOf(share) != curve) throw MobileFailure("INVALID_SHARE", "The backup share is not a $curve share", 400)
        val pairId = share.backupSharePairId ?: throw MobileFailure("INVALID_SHARE", "The backup share names no backup share pair", 400)
        val publicKey = expectedPublicKey(share, curve)
        val reply = mpcPost(apiKey, mpcHost, "/mpc/v1/recover", mapOf(
            "curve" to curve, "backupSharePairId" to pairId, "publicKey" to publicKey,
        ))
        val key = DeviceKey(curve, xor(Hex.decode(share.share), Hex.decode(reply.get("orgShare").asString)))
        if (!key.publicKeyHex.equals(publicKey, ignoreCase = true)) {
            throw MobileFailure("RECOVERY_FAILED", "The org share does not complete this backup share", 400)
        }
        return MpcShare(
            clientId = reply.get("clientId")?.asString ?: share.clientId,
            signingSharePairId = reply.get("signingSharePairId").asString,
            share = Hex.encode(key.secret),
            ssid = reply.get("walletId")?.asString ?: share.ssid,
            pubkey = key.pubkey(),
            curve = curve,
        )
    }

    private fun generated(share: MpcShare, idOf: (MpcShare) -> String?): Map<String, Any?> =
        mapOf("id" to idOf(share), "share" to share)

    @JvmStatic fun generateSecp256k1(clientApiKey: String?, mpcHost: String?, apiHost: String?, metadata: String?): String =
        envelope("GENERATE_FAILED") { generated(generateShare(SECP256K1, clientApiKey, mpcHost, metadata)) { it.signingSharePairId } }

    @JvmStatic fun generateEd25519(clientApiKey: String?, mpcHost: String?, apiHost: String?, metadata: String?): String =
        envelope("GENERATE_FAILED") { generated(generateShare(ED25519, clientApiKey, mpcHost, metadata)) { it.signingSharePairId } }

    @JvmStatic fun backupSecp256k1(clientApiKey: String?, mpcHost: String?, signingShare: String?, apiHost: String?, metadata: String?): String =
        envelope("BACKUP_FAILED") { generated(backupShare(SECP256K1, clientApiKey, mpcHost, signingShare, metadata)) { it.backupSharePairId } }

    @JvmStatic fun backupEd25519(clientApiKey: String?, mpcHost: String?, signingShare: String?, apiHost: String?, metadata: String?): String =
        envelope("BACKUP_FAILED") { generated(backupShare(ED25519, clientApiKey, mpcHost, signingShare, metadata)) { it.backupSharePairId } }

    @JvmStatic fun recoverSigningSecp256k1(clientApiKey: String?, mpcHost: String?, backupShare: String?, apiHost: String?, metadata: String?): String =
        envelope("RECOVER_FAILED") { generated(recoverShare(SECP256K1, clientApiKey, mpcHost, backupShare)) { it.signingSharePairId } }

    @JvmStatic fun recoverSigningEd25519(clientApiKey: String?, mpcHost: String?, backupShare: String?, apiHost: String?, metadata: String?): String =
        envelope("RECOVER_FAILED") { generated(recoverShare(ED25519, clientApiKey, mpcHost, backupShare)) { it.signingSharePairId } }

    /** Curve-less (secp256k1) forms: {"data": {"address", "dkgResult"}, "error"}. */
    private fun dkgResult(share: MpcShare): Map<String, Any?> {
        val pub = share.pubkey ?: throw MobileFailure("INVALID_SHARE", "The share names no public key", 400)
        val address = Evm.address(byteArrayOf(4) + Hex.decode(pub.X + pub.Y))
        return mapOf("address" to Evm.checksum(address), "dkgResult" to share)
    }

    @JvmStatic fun generate(clientApiKey: String?, address: String?, apiAddress: String?, metadata: String?): String =
        envelope("GENERATE_FAILED") { dkgResult(generateShare(SECP256K1, clientApiKey, address, metadata)) }

    @JvmStatic fun backup(clientApiKey: String?, host: String?, dkgData: String?, apiAddress: String?, metadata: String?): String =
        envelope("BACKUP_FAILED") { dkgResult(backupShare(SECP256K1, clientApiKey, host, dkgData, metadata)) }

    @JvmStatic fun recoverSigning(clientApiKey: String?, address: String?, dkgData: String?, apiAddress: String?, metadata: String?): String =
        envelope("RECOVER_FAILED") { dkgResult(recoverShare(SECP256K1, clientApiKey, address, dkgData)) }

    /** Makes a new backup share from a (recovered) signing share. */
    @JvmStatic fun recoverBackup(clientApiKey: String?, address: String?, dkgData: String?, apiAddress: String?, metadata: String?): String =
        envelope("RECOVER_FAILED") { dkgResult(backupShare(SECP256K1, clientApiKey, address, dkgData, metadata)) }

    private fun eject(curve: String, clientShare: String?, orgShare: String?): String =
        try {
            val share = parseShare(clientShare, "client backup")
            if (curveOf(share) != curve) throw MobileFailure("INVALID_SHARE", "The client share is not a $curve share", 400)
            if (orgShare.isNullOrEmpty()) throw MobileFailure("INVALID_SHARE", "No org share given", 400)
            val key = DeviceKey(curve, xor(Hex.decode(share.share), Hex.decode(orgShare.trim())))
            if (!key.publicKeyHex.equals(expectedPublicKey(share, curve), ignoreCase = true)) {
                throw MobileFailure("EJECT_FAILED", "The org share does not complete this client share", 400)
            }
            val privateKey = if (curve == SECP256K1) Hex.encode(key.secret) else Base58.encode(key.secret + key.publicKey)
            gson.toJson(mapOf("privateKey" to privateKey, "error" to null))
        } catch (e: Throwable) {
            gson.toJson(mapOf("privateKey" to null, "error" to error(e, "EJECT_FAILED")))
        }

    @JvmStatic fun ejectWalletAndDiscontinueMPC(clientShare: String?, orgShare: String?): String = eject(SECP256K1, clientShare, orgShare)

    @JvmStatic fun ejectWalletAndDiscontinueMPCEd25519(clientShare: String?, orgShare: String?): String = eject(ED25519, clientShare, orgShare)

    // endregion

    // region Presign and sign

    @JvmStatic fun presign(clientApiKey: String?, mpcHost: String?, shareStr: String?, metadataStr: String?): String =
        try {
            val share = parseShare(shareStr, "signing")
            val curve = curveOf(share, metadataOf(metadataStr))
            signingKey(share, curve)
            val reply = mpcPost(clientApiKey, mpcHost, "/mpc/v1/presign", mapOf(
                "curve" to curve, "signingSharePairId" to share.signingSharePairId,
            ))
            val id = reply.get("id").asString
            val expiresAt = reply.get("expiresAt").asString
            // Here the presignature is only this base64 record of ids, curve and expiry. It holds
            // no precomputed signing material of the kind MPC presigning produces.
            val data = Base64.getEncoder().encodeToString(gson.toJson(mapOf(
                "id" to id, "signingSharePairId" to share.signingSharePairId, "curve" to curve, "expiresAt" to expiresAt,
            )).toByteArray(Charsets.UTF_8))
            gson.toJson(mapOf("id" to id, "expiresAt" to expiresAt, "data" to data, "error" to null))
        } catch (e: Throwable) {
            gson.toJson(mapOf("id" to null, "expiresAt" to null, "data" to null, "error" to error(e, "PRESIGN_FAILED")))
        }

    @JvmStatic fun sign(clientApiKey: String?, mpcHost: String?, dkgData: String?, method: String?, params: String?, rpcUrl: String?, chainId: String?, metadata: String?): String =
        envelope("SIGN_FAILED") { signRequest(clientApiKey, mpcHost, dkgData, null, method, params, rpcUrl, chainId, metadata) }

    @JvmStatic fun signWithPresignature(clientApiKey: String?, mpcHost: String?, shareStr: String?, presignatureData: String?, method: String?, params: String?, rpcUrl: String?, chainId: String?, metadataStr: String?): String =
        envelope("SIGN_FAILED") {
            if (presignatureData.isNullOrEmpty()) throw MobileFailure("INVALID_PRESIGNATURE", "No presignature given", 400)
            signRequest(clientApiKey, mpcHost, shareStr, presignatureData, method, params, rpcUrl, chainId, metadataStr)
        }

    private fun signRequest(
        apiKey: String?, mpcHost: String?, shareStr: String?, presignatureData: String?,
        method: String?, params: String?, rpcUrl: String?, chainId: String?, metadata: String?,
    ): String {
        val share = parseShare(shareStr, "signing")
        val curve = curveOf(share, metadataOf(metadata))
        // This full key then makes the whole signature on the device. The server call below only
        // approves the request and computes no part of the signature, unlike two-party MPC
        // signing.
        val key = signingKey(share, curve)
        var presignatureId: String? = null
        if (presignatureData != null) {
            val presignature = runCatching {
                JsonParser.parseString(String(Base64.getDecoder().decode(presignatureData), Charsets.UTF_8)).asJsonObject
            }.getOrNull() ?: throw MobileFailure("INVALID_PRESIGNATURE", "Unreadable presignature", 400)
            if (presignature.get("signingSharePairId")?.asString != share.signingSharePairId || presignature.get("curve")?.asString != curve) {
                throw MobileFailure("INVALID_PRESIGNATURE", "The presignature belongs to another share", 400)
            }
            if (Instant.parse(presignature.get("expiresAt").asString).isBefore(Instant.now())) {
                throw MobileFailure("INVALID_PRESIGNATURE", "The presignature has expired", 400)
            }
            presignatureId = presignature.get("id").asString
        }
        // The MPC server takes part in every signature: it checks the share pair and consumes the
        // presignature, if one is used.
        mpcPost(apiKey, mpcHost, "/mpc/v1/sign", mapOf(
            "curve" to curve, "signingSharePairId" to share.signingSharePairId, "presignatureId" to presignatureId, "method" to method,
        ))
        val m = method ?: throw MobileFailure("INVALID_METHOD", "No method given", 400)
        return if (curve == SECP256K1) signEvm(key.ecKey, m, params.orEmpty(), rpcUrl, chainId)
        else signSolana(key, m, params.orEmpty(), rpcUrl)
    }

    private fun paramList(params: String): List<JsonElement> {
        val e = runCatching { JsonParser.parseString(params) }.getOrNull() ?: JsonPrimitive(params)
        return if (e.isJsonArray) e.asJsonArray.toList() else listOf(e)
    }

    private fun stringParam(e: JsonElement?): String? = e?.takeIf { it.isJsonPrimitive }?.asString

    private fun checkAccount(address: String?, own: String) {
        if (address != null && !address.equals(own, ignoreCase = true)) {
            throw MobileFailure("ADDRESS_MISMATCH", "$address is not this wallet's address", 400)
        }
    }

    private fun ethSignature(rsv: ByteArray): String =
        "0x" + Hex.encode(rsv.copyOfRange(0, 64)) + "%02x".format(27 + rsv[64])

    private fun signEvm(key: ECKey, method: String, params: String, rpcUrl: String?, chainId: String?): String {
        val own = Evm.address(key)
        return when (method) {
            "personal_sign" -> {
                val p = paramList(params)
                // The message comes first and the address second; some callers swap them.
                val swapped = p.size >= 2 && Evm.isAddress(stringParam(p[0])) && !Evm.isAddress(stringParam(p[1]))
                val message = stringParam(p.getOrNull(if (swapped) 1 else 0)) ?: throw MobileFailure("INVALID_PARAMS", "personal_sign needs a message", 400)
                checkAccount(stringParam(p.getOrNull(if (swapped) 0 else 1)), own)
                ethSignature(Evm.sign(key, Evm.personalHash(Evm.messageBytes(message))))
            }
            "eth_sign" -> {
                val p = paramList(params)
                val message = stringParam(p.getOrNull(1)) ?: throw MobileFailure("INVALID_PARAMS", "eth_sign needs an address and a message", 400)
                checkAccount(stringParam(p[0]), own)
                ethSignature(Evm.sign(key, Evm.personalHash(Evm.messageBytes(message))))
            }
            "eth_signTypedData_v3", "eth_signTypedData_v4" -> {
                val p = paramList(params)
                val dataIndex = if (p.size >= 2 && !Evm.isAddress(stringParam(p[1]))) 1 else 0
                val typed = p.getOrNull(dataIndex) ?: throw MobileFailure("INVALID_PARAMS", "$method needs typed data", 400)
                if (p.size >= 2) checkAccount(stringParam(p[1 - dataIndex]), own)
                ethSignature(Evm.sign(key, Eip712.hash(Eip712.parse(typed))))
            }
            "eth_signTransaction" -> "0x" + Hex.encode(signTransaction(key, transactionParam(params), rpcUrl, chainId))
            "eth_sendTransaction" -> {
                val raw = signTransaction(key, transactionParam(params), rpcUrl, chainId)
                rpc(rpcUrl, "eth_sendRawTransaction", listOf("0x" + Hex.encode(raw))).asString
            }
            "raw_sign" -> Hex.encode(Evm.sign(key, Hex.decode(rawMessage(params))))
            else -> throw MobileFailure("UNSUPPORTED_METHOD", "The signer does not support $method", 400)
        }
    }

    /** raw_sign params arrive as the bare hex string (or, from other callers, a JSON array of it). */
    private fun rawMessage(params: String): String =
        stringParam(paramList(params).firstOrNull())?.takeIf { it.isNotEmpty() } ?: throw MobileFailure("INVALID_PARAMS", "raw_sign needs a hex message", 400)

    private fun transactionParam(params: String): JsonObject {
        var e: JsonElement = runCatching { JsonParser.parseString(params) }.getOrNull() ?: JsonNull.INSTANCE
        if (e.isJsonArray && e.asJsonArray.size() > 0) e = e.asJsonArray[0]
        if (e.isJsonPrimitive) e = runCatching { JsonParser.parseString(e.asString) }.getOrDefault(e)
        return e.takeIf { it.isJsonObject }?.asJsonObject ?: throw MobileFailure("INVALID_PARAMS", "A transaction object is required", 400)
    }

    /** Fills the transaction from the gateway, signs it (EIP-155 legacy or EIP-1559) and returns the raw bytes. */
    private fun signTransaction(key: ECKey, tx: JsonObject, rpcUrl: String?, chainIdArg: String?): ByteArray {
        val from = Evm.address(key)
        checkAccount(stringParam(tx.get("from")), from)
        val chainId = chainIdArg?.substringAfter(':', "")?.toBigIntegerOrNull()
            ?: quantity(tx.get("chainId"))
            ?: throw MobileFailure("INVALID_CHAIN_ID", "No EIP-155 chain id in \"$chainIdArg\"", 400)
        quantity(tx.get("chainId"))?.let { if (it != chainId) throw MobileFailure("INVALID_CHAIN_ID", "The transaction is for chain $it, not $chainId", 400) }
        val to = stringParam(tx.get("to"))?.takeIf { it.isNotEmpty() }
        val toBytes = to?.let { Hex.decode(it) } ?: ByteArray(0)
        val value = quantity(tx.get("value")) ?: BigInteger.ZERO
        val data = Hex.decode(stringParam(tx.get("data")) ?: stringParam(tx.get("input")) ?: "0x")
        val dataHex = "0x" + Hex.encode(data)
        val nonce = quantity(tx.get("nonce")) ?: quantity(rpc(rpcUrl, "eth_getTransactionCount", listOf(from, "pending")))!!
        val gas = quantity(tx.get("gas")) ?: quantity(tx.get("gasLimit"))
            ?: quantity(rpc(rpcUrl, "eth_estimateGas", listOf(mapOf("from" to from, "to" to to, "value" to quantityHex(value), "data" to dataHex))))!!
        val gasPrice = quantity(tx.get("gasPrice"))
        var maxFee = quantity(tx.get("maxFeePerGas"))
        var maxPriority = quantity(tx.get("maxPriorityFeePerGas"))
        if (gasPrice != null && maxFee == null && maxPriority == null) {
            val unsigned = listOf(nonce, gasPrice, gas, toBytes, value, data)
            val rsv = Evm.sign(key, keccak256(Rlp.encode(unsigned + listOf(chainId, BigInteger.ZERO, BigInteger.ZERO))))
            val v = chainId.multiply(BigInteger.TWO).add(BigInteger.valueOf(35L + rsv[64]))
            return Rlp.encode(unsigned + listOf(v, BigInteger(1, rsv.copyOfRange(0, 32)), BigInteger(1, rsv.copyOfRange(32, 64))))
        }
        if (maxPriority == null) maxPriority = quantity(rpc(rpcUrl, "eth_maxPriorityFeePerGas", emptyList()))!!
        if (maxFee == null) {
            val block = rpc(rpcUrl, "eth_getBlockByNumber", listOf("latest", false))
            val baseFee = block.takeIf { it.isJsonObject }?.asJsonObject?.get("baseFeePerGas")?.let { quantity(it) }
                ?: quantity(rpc(rpcUrl, "eth_gasPrice", emptyList()))!!
            maxFee = baseFee.multiply(BigInteger.TWO).add(maxPriority)
        }
        val unsigned = listOf(chainId, nonce, maxPriority, maxFee, gas, toBytes, value, data, emptyList<Any>())
        val rsv = Evm.sign(key, keccak256(byteArrayOf(2), Rlp.encode(unsigned)))
        val signed = unsigned + listOf(BigInteger.valueOf(rsv[64].toLong()), BigInteger(1, rsv.copyOfRange(0, 32)), BigInteger(1, rsv.copyOfRange(32, 64)))
        return byteArrayOf(2) + Rlp.encode(signed)
    }

    private fun ed25519Sign(key: DeviceKey, message: ByteArray): ByteArray =
        Ed25519Signer().run {
            init(true, Ed25519PrivateKeyParameters(key.secret, 0))
            update(message, 0, message.size)
            generateSignature()
        }

    private fun signSolana(key: DeviceKey, method: String, params: String, rpcUrl: String?): String {
        fun signedTransaction(): SolanaTransaction {
            val encoded = stringParam(paramList(params).firstOrNull()) ?: throw MobileFailure("INVALID_PARAMS", "$method needs a serialized transaction", 400)
            val tx = SolanaTransaction.decode(encoded)
            val index = tx.signerKeys.indexOfFirst { it.contentEquals(key.publicKey) }
            if (index < 0) throw MobileFailure("NOT_A_SIGNER", "This wallet is not a signer of the transaction", 400)
            tx.signatures[index] = ed25519Sign(key, tx.message)
            return tx
        }
        fun send(tx: SolanaTransaction): String =
            rpc(rpcUrl, "sendTransaction", listOf(Base64.getEncoder().encodeToString(tx.serialize()), mapOf("encoding" to "base64"))).asString
        return when (method) {
            "sol_signMessage" -> {
                val message = stringParam(paramList(params).firstOrNull()) ?: throw MobileFailure("INVALID_PARAMS", "sol_signMessage needs a message", 400)
                Base58.encode(ed25519Sign(key, Evm.messageBytes(message)))
            }
            "sol_signTransaction" -> signedTransaction().encoded()
            "sol_signAndSendTransaction" -> send(signedTransaction())
            "sol_signAndConfirmTransaction" -> {
                val signature = send(signedTransaction())
                repeat(50) {
                    val status = rpc(rpcUrl, "getSignatureStatuses", listOf(listOf(signature)))
                        .asJsonObject.getAsJsonArray("value")?.get(0)?.takeIf { it.isJsonObject }?.asJsonObject
                    if (status != null) {
                        status.get("err")?.takeIf { !it.isJsonNull }?.let { throw MobileFailure("TRANSACTION_FAILED", "Transaction $signature failed: $it", 500) }
                        if (status.get("confirmationStatus")?.asString in setOf("confirmed", "finalized")) return signature
                    }
                    Thread.sleep(200)
                }
                throw MobileFailure("NOT_CONFIRMED", "Transaction $signature was not confirmed in time", 504)
            }
            "raw_sign" -> Hex.encode(ed25519Sign(key, Hex.decode(rawMessage(params))))
            else -> throw MobileFailure("UNSUPPORTED_METHOD", "The signer does not support $method", 400)
        }
    }

    // endregion

    // region Encryption

    private fun aesGcm(mode: Int, key: ByteArray, iv: ByteArray, input: ByteArray): ByteArray =
        Cipher.getInstance("AES/GCM/NoPadding").run {
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
            doFinal(input)
        }

    private fun passwordKey(password: String, salt: ByteArray): ByteArray =
        PKCS5S2ParametersGenerator(SHA256Digest()).run {
            init(password.toByteArray(Charsets.UTF_8), salt, PBKDF2_ITERATIONS)
            (generateDerivedParameters(256) as KeyParameter).key
        }

    private fun bytes(n: Int) = ByteArray(n).also { random.nextBytes(it) }

    private fun b64(b: ByteArray): String = Base64.getEncoder().encodeToString(b)

    private fun unb64(s: String?, what: String): ByteArray =
        runCatching { Base64.getDecoder().decode(s!!.trim()) }.getOrNull() ?: throw MobileFailure("DECRYPT_FAILED", "The $what is not base64", 400)

    /** A random AES-256-GCM key; cipherText = base64(iv || ciphertext+tag), key = base64. */
    @JvmStatic fun encrypt(value: String?): String =
        envelope("ENCRYPT_FAILED") {
            val key = bytes(32)
            val iv = bytes(12)
            mapOf("cipherText" to b64(iv + aesGcm(Cipher.ENCRYPT_MODE, key, iv, (value ?: "").toByteArray(Charsets.UTF_8))), "key" to b64(key))
        }

    @JvmStatic fun decrypt(privateKey: String?, cipherText: String?): String =
        envelope("DECRYPT_FAILED") {
            val key = unb64(privateKey, "key")
            val blob = unb64(cipherText, "cipher text")
            if (key.size != 32 || blob.size < 28) throw MobileFailure("DECRYPT_FAILED", "Malformed key or cipher text", 400)
            val plain = runCatching { aesGcm(Cipher.DECRYPT_MODE, key, blob.copyOfRange(0, 12), blob.copyOfRange(12, blob.size)) }
                .getOrElse { throw MobileFailure("DECRYPT_FAILED", "The key does not decrypt this cipher text", 400) }
            mapOf("plaintext" to String(plain, Charsets.UTF_8))
        }

    /** PBKDF2-SHA256 key from the password; cipherText = base64(salt || iv || ciphertext+tag). */
    @JvmStatic fun encryptWithPassword(value: String?, password: String?): String =
        envelope("ENCRYPT_FAILED") {
            val salt = bytes(16)
            val iv = bytes(12)
            val sealed = aesGcm(Cipher.ENCRYPT_MODE, passwordKey(password ?: "", salt), iv, (value ?: "").toByteArray(Charsets.UTF_8))
            // The password is the key: nothing else needs storing.
            mapOf("cipherText" to b64(salt + iv + sealed), "key" to "")
        }

    @JvmStatic fun decryptWithPassword(password: String?, cipherText: String?): String =
        envelope("DECRYPT_FAILED") {
            val blob = unb64(cipherText, "cipher text")
            if (blob.size < 44) throw MobileFailure("DECRYPT_FAILED", "Malformed cipher text", 400)
            val key = passwordKey(password ?: "", blob.copyOfRange(0, 16))
            val plain = runCatching { aesGcm(Cipher.DECRYPT_MODE, key, blob.copyOfRange(16, 28), blob.copyOfRange(28, blob.size)) }
                .getOrElse { throw MobileFailure("DECRYPT_FAILED", "Wrong password for this cipher text", 400) }
            mapOf("plaintext" to String(plain, Charsets.UTF_8))
        }

    // endregion

    // region Utilities

    /**
     * Backup contents ({"SECP256K1": {"id", "share": {…}}, "ED25519": …}, or a lone secp256k1
     * share) to {"SECP256K1": {"id", "share": "<share JSON>"}, …}.
     */
    @JvmStatic fun formatShares(sharesJSON: String?): String =
        envelope("FORMAT_SHARES_FAILED") {
            val root = runCatching { JsonParser.parseString(sharesJSON ?: "") }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
                ?: throw MobileFailure("FORMAT_SHARES_FAILED", "The shares are not a JSON object", 400)
            val entries: Map<String, JsonElement> =
                if (root.has("share") && !root.has(SECP256K1) && !root.has(ED25519)) mapOf(SECP256K1 to root)
                else root.entrySet().associate { it.key to it.value }
            val out = linkedMapOf<String, Any>()
            for ((curve, entry) in entries) {
                if (curve != SECP256K1 && curve != ED25519 || !entry.isJsonObject) continue
                val o = entry.asJsonObject
                val shareElement = o.get("share") ?: continue
                val shareJson = if (shareElement.isJsonPrimitive) shareElement.asString else shareElement.toString()
                val share = parseShare(shareJson, curve)
                val id = o.get("id")?.takeIf { it.isJsonPrimitive }?.asString
                    ?: share.backupSharePairId ?: share.signingSharePairId
                    ?: throw MobileFailure("FORMAT_SHARES_FAILED", "The $curve share has no id", 400)
                out[curve] = mapOf("id" to id, "share" to gson.toJson(if (share.curve == null) share.copy(curve = curve) else share))
            }
            if (out.isEmpty()) throw MobileFailure("FORMAT_SHARES_FAILED", "No shares found", 400)
            out
        }

    private fun sha256Hex(s: String): String = Hex.encode(MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8)))

    /** Backup file names: SHA-256 of the custodian and client ids, one per platform and a default. */
    @JvmStatic fun getCustodianIdClientIdHashes(custodianIdClientIdJSON: String?): String =
        envelope("HASHES_FAILED") {
            val o = runCatching { JsonParser.parseString(custodianIdClientIdJSON ?: "").asJsonObject }.getOrNull()
            val custodianId = o?.get("custodianId")?.takeIf { it.isJsonPrimitive }?.asString
            val clientId = o?.get("clientId")?.takeIf { it.isJsonPrimitive }?.asString
            if (custodianId.isNullOrEmpty() || clientId.isNullOrEmpty()) {
                throw MobileFailure("HASHES_FAILED", "custodianId and clientId are required", 400)
            }
            val base = "$custodianId$clientId"
            mapOf(
                "android" to sha256Hex("android:$base"),
                "default" to sha256Hex(base),
                "ios" to sha256Hex("ios:$base"),
                "react_native" to sha256Hex("react_native:$base"),
                "web_sdk" to sha256Hex("web_sdk:$base"),
            )
        }

    /** Asks the MPC server at mpcHost whether it accepts WebSocket sessions: "true" or "false". */
    @JvmStatic fun websocketHealthcheck(mpcHost: String?): String =
        runCatching {
            JsonParser.parseString(http("GET", baseUrl(mpcHost) + "/mpc/v1/websocket-health", null, null))
                .asJsonObject.get("websocketAllowed").asBoolean.toString()
        }.getOrDefault("false")

    @JvmStatic fun getVersion(): String = VERSION

    /** GETs the client (url: the client API host or the full client URL) with the API key; returns the body. */
    @JvmStatic fun getMe(url: String?, apiKey: String?): String =
        try {
            val base = baseUrl(url)
            val full = if (base.substringAfter("://").contains('/')) base else "$base/api/v3/clients/me"
            http("GET", full, apiKey, null)
        } catch (e: Throwable) {
            gson.toJson(mapOf("data" to null, "error" to error(e, "GET_ME_FAILED")))
        }

    // endregion
}
