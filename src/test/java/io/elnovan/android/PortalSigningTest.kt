package io.elnovan.android

import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.provider.data.EthTransactionParam
import io.elnovan.android.provider.data.PortalProviderRequestWithId
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalProviderRpcResponse
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.storage.mobile.Keychain
import io.elnovan.android.utils.events.PortalEvents
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.bitcoinj.core.Base58
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.Sha256Hash
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.jcajce.provider.digest.Keccak
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger
import java.util.Base64

/** Signing through Portal.request / rawSign, checked against the wallet's own addresses. */
class PortalSigningTest : PortalTestBase() {
    private val evm = "eip155:11155111"
    private val solana = "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1"

    private fun keccak(vararg parts: ByteArray) = Keccak.Digest256().run { parts.forEach { update(it) }; digest() }

    /** EIP-191 hash of a personal message. */
    private fun personalDigest(message: ByteArray) = keccak("\u0019Ethereum Signed Message:\n${message.size}".toByteArray(), message)

    /** The address that made a 65-byte r||s||v secp256k1 signature over a digest (v 0/1 or 27/28). */
    private fun signer(signature: String, digest: ByteArray): String {
        val sig = Hex.decode(signature.removePrefix("0x"))
        assertEquals(65, sig.size)
        val recId = (sig[64].toInt() and 0xff).let { if (it >= 27) it - 27 else it }
        val key = ECKey.recoverFromSignature(
            recId,
            ECKey.ECDSASignature(BigInteger(1, sig.copyOfRange(0, 32)), BigInteger(1, sig.copyOfRange(32, 64))),
            Sha256Hash.wrap(digest), false,
        )!!
        return "0x" + Hex.toHexString(keccak(key.pubKey.copyOfRange(1, 65)).copyOfRange(12, 32))
    }

    private fun ed25519Verifies(address: String, message: ByteArray, signature: ByteArray) = Ed25519Signer().run {
        init(false, Ed25519PublicKeyParameters(Base58.decode(address), 0))
        update(message, 0, message.size)
        verifySignature(signature)
    }

    private suspend fun rpc(chainId: String, method: PortalRequestMethod, vararg params: Any): Any? =
        (portal.request(chainId, method, params.toList()).result as PortalProviderRpcResponse).result

    /** An unsigned legacy Solana transfer from the wallet: the message and the wire form (one empty signature). */
    private suspend fun unsignedTransfer(from: String, lamports: Long): Pair<ByteArray, String> {
        val blockhash = ((rpc(solana, PortalRequestMethod.sol_getLatestBlockhash) as Map<*, *>)["value"] as Map<*, *>)["blockhash"] as String
        val data = byteArrayOf(2, 0, 0, 0) + ByteArray(8) { (lamports shr (8 * it)).toByte() }
        val message = byteArrayOf(1, 0, 1, 3) + Base58.decode(from) + ByteArray(32) { 7 } + ByteArray(32) +
            Base58.decode(blockhash) + byteArrayOf(1, 2, 2, 0, 1, data.size.toByte()) + data
        return message to Base64.getEncoder().encodeToString(byteArrayOf(1) + ByteArray(64) + message)
    }

    @Test
    fun personalSignIsTheWalletsSignatureOfTheMessage() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        val message = "Sign in to the stand-in dapp"
        val signature = portal.request(evm, PortalRequestMethod.personal_sign, listOf("0x" + Hex.toHexString(message.toByteArray()), address)).result as String
        assertEquals(address.lowercase(), signer(signature, personalDigest(message.toByteArray())))
        // The convenience form signs the same text the same way (deterministic signatures).
        assertEquals(signature, (portal.personalSign(evm, "0x" + Hex.toHexString(message.toByteArray())) as PortalProviderResult).result)
    }

    @Test
    fun signTypedDataV4IsTheWalletsSignatureOfTheEip712Digest() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        // The example of EIP-712 itself, whose digest the EIP gives.
        val typedData = """{"types":{"EIP712Domain":[{"name":"name","type":"string"},{"name":"version","type":"string"},
            {"name":"chainId","type":"uint256"},{"name":"verifyingContract","type":"address"}],
            "Person":[{"name":"name","type":"string"},{"name":"wallet","type":"address"}],
            "Mail":[{"name":"from","type":"Person"},{"name":"to","type":"Person"},{"name":"contents","type":"string"}]},
            "primaryType":"Mail","domain":{"name":"Ether Mail","version":"1","chainId":1,"verifyingContract":"0xCcCCccccCCCCcCCCCCCcCcCccCcCCCcCcccccccC"},
            "message":{"from":{"name":"Cow","wallet":"0xCD2a3d9F938E13CD947Ec05AbC7FE734Df8DD826"},
            "to":{"name":"Bob","wallet":"0xbBbBBBBbbBBBbbbBbbBbbbbBBbBbbbbBbBbbBBbB"},"contents":"Hello, Bob!"}}"""
        val signature = portal.request(evm, PortalRequestMethod.eth_signTypedData_v4, listOf(address, typedData)).result as String
        assertEquals(address.lowercase(), signer(signature, Hex.decode("be609aee343fb3c4b28e1df9e632fca64fcfaede20f02e86244efddf30957bd2")))
    }

    @Test
    fun sendTransactionReturnsAHashTheChainHasMinedFromTheWallet() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        val to = "0x" + "ab".repeat(20)
        // Nonce, gas and fees are left to the signer, which takes them from the gateway; the
        // second transaction therefore gets the next nonce.
        val hashes = listOf("0x0", "0x2386f26fc10000").map { value ->
            portal.request(evm, PortalRequestMethod.eth_sendTransaction,
                listOf(EthTransactionParam(address, to, null, null, null, null, value, "0x"))).result as String
        }
        for (hash in hashes) {
            val receipt = rpc(evm, PortalRequestMethod.eth_getTransactionReceipt, hash) as Map<*, *>
            assertEquals("0x1", receipt["status"])
            assertEquals(address.lowercase(), (receipt["from"] as String).lowercase())
            assertEquals(to, receipt["to"])
        }
        assertEquals("0x2", rpc(evm, PortalRequestMethod.eth_getTransactionCount, address, "latest"))
        // A transaction only signed is the raw form the chain accepts, under its Keccak hash.
        val raw = portal.request(evm, PortalRequestMethod.eth_signTransaction,
            listOf(mapOf("from" to address, "to" to to, "value" to "0x1", "data" to "0x", "gasPrice" to "0x77359400"))).result as String
        assertEquals("0x" + Hex.toHexString(keccak(Hex.decode(raw.removePrefix("0x")))), rpc(evm, PortalRequestMethod.eth_sendRawTransaction, raw))
    }

    @Test
    fun solSignAndSendTransactionSubmitsTheWalletsSignedTransfer() = runBlocking<Unit> {
        val address = createWallet().solanaAddress
        val (message, unsigned) = unsignedTransfer(address, 1_000_000)
        val signature = portal.request(solana, PortalRequestMethod.sol_signAndSendTransaction, listOf(unsigned)).result as String
        assertTrue(ed25519Verifies(address, message, Base58.decode(signature)))
        val statuses = (rpc(solana, PortalRequestMethod.sol_getSignatureStatuses, listOf(signature)) as Map<*, *>)["value"] as List<*>
        assertEquals("finalized", (statuses.single() as Map<*, *>)["confirmationStatus"])
        // Signing only puts the signature into the transaction and hands it back in its encoding.
        val signed = Base64.getDecoder().decode(portal.request(solana, PortalRequestMethod.sol_signTransaction, listOf(unsigned)).result as String)
        assertTrue(signed.copyOfRange(65, signed.size).contentEquals(message))
        assertTrue(ed25519Verifies(address, message, signed.copyOfRange(1, 65)))
    }

    @Test
    fun rawSignSignsTheDigestAsGivenOnEitherCurve() = runBlocking<Unit> {
        val wallet = createWallet()
        val digest = keccak("authorization".toByteArray())
        val secp = portal.rawSign(Hex.toHexString(digest), evm).result as String
        assertEquals(wallet.ethereumAddress.lowercase(), signer(secp, digest))
        val ed = portal.rawSign(Hex.toHexString(digest), solana).result as String
        assertTrue(ed25519Verifies(wallet.solanaAddress, digest, Hex.decode(ed)))
    }

    @Test
    fun anApprovingHandlerLetsTheSignatureThrough() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        val manual = newPortal(autoApprove = false)
        manual.on(PortalEvents.PortalSigningRequested) { manual.emit(PortalEvents.PortalSigningApproved, it as PortalProviderRequestWithId) }
        val signature = manual.request(evm, PortalRequestMethod.personal_sign, listOf("0x1234", address)).result as String
        assertEquals(address.lowercase(), signer(signature, personalDigest(byteArrayOf(0x12, 0x34))))
    }

    @Test
    fun aSignerRefusalReachesTheAppAsAnMpcError() = runBlocking<Unit> {
        createWallet()
        // The signer refuses personal_sign for an account that is not this wallet's.
        assertThrows(PortalException.Mpc.MpcResultError::class.java) {
            runBlocking { portal.request(evm, PortalRequestMethod.personal_sign, listOf("0x1234", "0x" + "11".repeat(20))) }
        }
    }

    @Test
    fun withPresignaturesEachSignatureUsesUpOnePresignatureUntilTheKeychainIsDeleted() = runBlocking<Unit> {
        val keychain = Keychain()
        val p = Portal(API_KEY, autoApprove = true, featureFlags = FeatureFlags(usePresignatures = true),
            keychain = keychain, apiHost = server.host, mpcHost = server.host)
        val address = createWallet(p).ethereumAddress
        val deadline = System.currentTimeMillis() + 20_000
        while (keychain.getPresignatures("SECP256K1").size < 3 && System.currentTimeMillis() < deadline) delay(100)
        fun sign() = runBlocking { p.request(evm, PortalRequestMethod.personal_sign, listOf("0x1234", address)).result as String }
        fun serverSignatures() = server.log.count { it == "POST /mpc/v1/sign" }
        val signature = sign()
        assertEquals(address.lowercase(), signer(signature, personalDigest(byteArrayOf(0x12, 0x34))))
        assertEquals(1, state.presignatures.values.count { it.consumed })
        // When the server refuses the device's presignature, signing falls back to a full signature.
        state.presignatures.values.forEach { it.consumed = true }
        val before = serverSignatures()
        assertEquals(signature, sign())
        assertEquals(before + 2, serverSignatures())
        // Deleting the keychain empties the buffer.
        p.deleteKeychain().getOrThrow()
        assertEquals(0, keychain.getPresignatures("SECP256K1").size)
    }
}
