/*
 * Signs through Portal.request, rawSign and the deprecated helpers and checks each result against
 * the wallet itself: secp256k1 signatures by recovering the signer address from a digest, Ed25519
 * ones by verifying with the Solana address as the public key. Sent transactions are checked
 * afterwards through the gateway's receipts and signature statuses. Further tests cover approval
 * by events when autoApprove is off, including concurrent requests, a refusal reaching the app as
 * an MPC error, and presignatures being used up, falling back to full signing and being cleared
 * with the keychain.
 */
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
import kotlinx.coroutines.runBlocking
import org.bitcoinj.core.Base58
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Signing through Portal.request / rawSign, checked against the wallet's own addresses. */
class PortalSigningTest : PortalTestBase() {
    private val evm = "eip155:11155111"
    private val solana = "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1"

    /** The example of EIP-712 itself, whose digest the EIP gives. */
    private val typedData = """{"types":{"EIP712Domain":[{"name":"name","type":"string"},{"name":"version","type":"string"},
        {"name":"chainId","type":"uint256"},{"name":"verifyingContract","type":"address"}],
        "Person":[{"name":"name","type":"string"},{"name":"wallet","type":"address"}],
        "Mail":[{"name":"from","type":"Person"},{"name":"to","type":"Person"},{"name":"contents","type":"string"}]},
        "primaryType":"Mail","domain":{"name":"Ether Mail","version":"1","chainId":1,"verifyingContract":"0xCcCCccccCCCCcCCCCCCcCcCccCcCCCcCcccccccC"},
        "message":{"from":{"name":"Cow","wallet":"0xCD2a3d9F938E13CD947Ec05AbC7FE734Df8DD826"},
        "to":{"name":"Bob","wallet":"0xbBbBBBBbbBBBbbbBbbBbbbbBBbBbbbbBbBbbBBbB"},"contents":"Hello, Bob!"}}"""

    /**
     * A Solana address is the Base58 form of the 32-byte Ed25519 public key; init(false, …) puts
     * the signer in verify mode.
     */
    private fun ed25519Verifies(address: String, message: ByteArray, signature: ByteArray) = Ed25519Signer().run {
        init(false, Ed25519PublicKeyParameters(Base58.decode(address), 0))
        update(message, 0, message.size)
        verifySignature(signature)
    }

    /**
     * Unwraps the gateway's JSON-RPC result.
     */
    private suspend fun rpc(chainId: String, method: PortalRequestMethod, vararg params: Any): Any? =
        (portal.request(chainId, method, params.toList()).result as PortalProviderRpcResponse).result

    /** An unsigned legacy Solana transfer from the wallet: the message and the wire form (one empty signature). */
    private suspend fun unsignedTransfer(from: String, lamports: Long): Pair<ByteArray, String> {
        // Reads value.blockhash from the latest-blockhash answer, which the message must carry.
        val blockhash = ((rpc(solana, PortalRequestMethod.sol_getLatestBlockhash) as Map<*, *>)["value"] as Map<*, *>)["blockhash"] as String
        // The lamports follow a four-byte prefix as eight little-endian bytes; 1_000_000 is
        // 0x0F4240, so they are 40 42 0F 00 00 00 00 00.
        val data = byteArrayOf(2, 0, 0, 0) + ByteArray(8) { (lamports shr (8 * it)).toByte() }
        // The wallet's key is the first account, so the wallet's signature is the one the
        // transaction needs.
        val message = byteArrayOf(1, 0, 1, 3) + Base58.decode(from) + ByteArray(32) { 7 } + ByteArray(32) +
            Base58.decode(blockhash) + byteArrayOf(1, 2, 2, 0, 1, data.size.toByte()) + data
        // The first value is what the signature covers; the second is what is sent.
        return message to Base64.getEncoder().encodeToString(byteArrayOf(1) + ByteArray(64) + message)
    }

    @Test
    fun personalSignIsTheWalletsSignatureOfTheMessage() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        val message = "Sign in to the stand-in dapp"
        // The message goes first as hex, then the signing address.
        val signature = portal.request(evm, PortalRequestMethod.personal_sign, listOf("0x" + Hex.toHexString(message.toByteArray()), address)).result as String
        assertEquals(address.lowercase(), signer(signature, personalDigest(message.toByteArray())))
        // The convenience form signs the same text the same way (deterministic signatures).
        assertEquals(signature, (portal.personalSign(evm, "0x" + Hex.toHexString(message.toByteArray())) as PortalProviderResult).result)
    }

    @Test
    fun signTypedDataV4IsTheWalletsSignatureOfTheEip712Digest() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        // The address goes first, then the typed data as a JSON string.
        val signature = portal.request(evm, PortalRequestMethod.eth_signTypedData_v4, listOf(address, typedData)).result as String
        assertEquals(address.lowercase(), signer(signature, Hex.decode("be609aee343fb3c4b28e1df9e632fca64fcfaede20f02e86244efddf30957bd2")))
    }

    @Test
    fun sendTransactionReturnsAHashTheChainHasMinedFromTheWallet() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        // Twenty 0xab bytes as the recipient.
        val to = "0x" + "ab".repeat(20)
        // Nonce, gas and fees are left to the signer, which takes them from the gateway.
        val hash = portal.request(evm, PortalRequestMethod.eth_sendTransaction,
            listOf(EthTransactionParam(address, to, null, null, null, null, "0x2386f26fc10000", "0x"))).result as String
        val receipt = rpc(evm, PortalRequestMethod.eth_getTransactionReceipt, hash) as Map<*, *>
        // A status of 0x1 marks a successful transaction.
        assertEquals("0x1", receipt["status"])
        // Compared in lowercase, since either side may use mixed-case checksum form.
        assertEquals(address.lowercase(), (receipt["from"] as String).lowercase())
        assertEquals(to, receipt["to"])
    }

    @Test
    fun solSignAndSendTransactionSubmitsTheWalletsSignedTransfer() = runBlocking<Unit> {
        val address = createWallet().solanaAddress
        val (message, unsigned) = unsignedTransfer(address, 1_000_000)
        // The result is the transaction signature in Base58.
        val signature = portal.request(solana, PortalRequestMethod.sol_signAndSendTransaction, listOf(unsigned)).result as String
        // The signature is checked over the message bytes, not the wire form.
        assertTrue(ed25519Verifies(address, message, Base58.decode(signature)))
        val statuses = (rpc(solana, PortalRequestMethod.sol_getSignatureStatuses, listOf(signature)) as Map<*, *>)["value"] as List<*>
        // The gateway reports the transaction as finalized.
        assertEquals("finalized", (statuses.single() as Map<*, *>)["confirmationStatus"])
    }

    @Test
    fun rawSignSignsTheDigestAsGivenOnEitherCurve() = runBlocking<Unit> {
        val wallet = createWallet()
        val digest = keccak("authorization".toByteArray())
        // The digest goes in as hex without 0x.
        val secp = portal.rawSign(Hex.toHexString(digest), evm).result as String
        assertEquals(wallet.ethereumAddress.lowercase(), signer(secp, digest))
        val ed = portal.rawSign(Hex.toHexString(digest), solana).result as String
        // Ed25519 signs the digest bytes as its message, and the signature comes back as hex.
        assertTrue(ed25519Verifies(wallet.solanaAddress, digest, Hex.decode(ed)))
    }

    @Test
    fun withoutAutoApproveTheSigningRequestedHandlerApprovesOrRejects() = runBlocking<Unit> {
        val address = createWallet().ethereumAddress
        // A second portal whose requests wait for approval by event.
        val manual = newPortal(autoApprove = false)
        fun sign() = runBlocking { manual.request(evm, PortalRequestMethod.personal_sign, listOf("0x1234", address)).result as String }
        // With no handler bound nothing can approve the request.
        assertThrows(PortalException.Provider.NoBindingForSigningApprovalFound::class.java) { sign() }
        // Read by the handler on each request, so the test can switch between approving and
        // rejecting.
        var approve = true
        manual.on(PortalEvents.PortalSigningRequested) {
            // The handler sends back the request it got, with its id, as approved or rejected.
            manual.emit(if (approve) PortalEvents.PortalSigningApproved else PortalEvents.PortalSigningRejected, it as PortalProviderRequestWithId)
        }
        assertEquals(address.lowercase(), signer(sign(), personalDigest(byteArrayOf(0x12, 0x34))))
        approve = false
        // A rejection fails the request with UserDeclinedApproval.
        assertThrows(PortalException.Provider.UserDeclinedApproval::class.java) { sign() }
        // Two requests at once are both signed, and so are the pairs that follow them.
        approve = true
        // Twenty rounds give concurrent requests many chances to interleave.
        repeat(20) {
            val signatures = LinkedBlockingQueue<String>()
            val start = CyclicBarrier(2)
            // The barrier releases both threads together so the two requests overlap.
            repeat(2) { thread(isDaemon = true) { start.await(); signatures.add(sign()) } }
            // poll waits up to 20 s; a missing signature is null and fails the test at !!.
            repeat(2) { assertEquals(address.lowercase(), signer(signatures.poll(20, TimeUnit.SECONDS)!!, personalDigest(byteArrayOf(0x12, 0x34)))) }
        }
    }

    @Suppress("DEPRECATION")
    @Test
    fun deprecatedEthHelpersSignAndSendAsRequestDoes() = runBlocking<Unit> {
        // The helpers that put the address into the parameters need a wallet first.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { portal.ethSign(evm, "0x1234") } }
        // Only now does the wallet exist that the remaining helpers need.
        val address = createWallet().ethereumAddress
        fun result(r: Any?) = (r as PortalProviderResult).result
        fun rpcResult(r: Any?) = (result(r) as PortalProviderRpcResponse).result
        // eth_sign: the address first, then the message.
        assertEquals(address.lowercase(), signer(result(portal.ethSign(evm, "0x1234")) as String, personalDigest(byteArrayOf(0x12, 0x34))))
        // Signatures are deterministic, so the helper's result must equal request's.
        assertEquals(portal.request(evm, PortalRequestMethod.eth_signTypedData_v4, listOf(address, typedData)).result,
            result(portal.ethSignTypedData(evm, typedData)))
        // A transfer of 1 wei with empty data.
        val tx = EthTransactionParam(address, "0x" + "ab".repeat(20), null, null, null, null, "0x1", "0x")
        assertEquals(portal.request(evm, PortalRequestMethod.eth_signTransaction, listOf(tx)).result, result(portal.ethSignTransaction(evm, tx)))
        assertEquals(rpc(evm, PortalRequestMethod.eth_gasPrice), rpcResult(portal.ethGasPrice(evm)))
        assertEquals(rpc(evm, PortalRequestMethod.eth_estimateGas, tx), rpcResult(portal.ethEstimateGas(evm, tx)))
        val hash = result(portal.ethSendTransaction(evm, tx)) as String
        // The helper's send was mined successfully.
        assertEquals("0x1", (rpc(evm, PortalRequestMethod.eth_getTransactionReceipt, hash) as Map<*, *>)["status"])
    }

    @Test
    fun aSignerRefusalReachesTheAppAsAnMpcError() = runBlocking<Unit> {
        createWallet()
        // The signer refuses personal_sign for an account that is not this wallet's.
        assertThrows(PortalException.Mpc.MpcResultError::class.java) {
            // Twenty 0x11 bytes: an account that is not this wallet's.
            runBlocking { portal.request(evm, PortalRequestMethod.personal_sign, listOf("0x1234", "0x" + "11".repeat(20))) }
        }
    }

    @Test
    fun withPresignaturesEachSignatureUsesUpOnePresignatureUntilTheKeychainIsDeleted() = runBlocking<Unit> {
        // The portal and the checks below share this keychain.
        val keychain = Keychain()
        val p = newPortal(featureFlags = FeatureFlags(usePresignatures = true), keychain = keychain)
        val address = createWallet(p).ethereumAddress
        awaitPresignatures(keychain)
        fun sign() = runBlocking { p.request(evm, PortalRequestMethod.personal_sign, listOf("0x1234", address)).result as String }
        // Counts the MPC server's sign calls.
        fun serverSignatures() = server.log.count { it == "POST /mpc/v1/sign" }
        val signature = sign()
        assertEquals(address.lowercase(), signer(signature, personalDigest(byteArrayOf(0x12, 0x34))))
        // One signature used up one presignature.
        assertEquals(1, state.presignatures.values.count { it.consumed })
        // When the server refuses the device's presignature, signing falls back to a full signature.
        state.presignatures.values.forEach { it.consumed = true }
        val before = serverSignatures()
        // The fallback signature equals the first one, as signatures are deterministic.
        assertEquals(signature, sign())
        // Two more server sign calls are made for this one signature once the presignature is
        // refused.
        assertEquals(before + 2, serverSignatures())
        // Deleting the keychain empties the buffer.
        p.deleteKeychain().getOrThrow()
        // The keychain holds no SECP256K1 presignatures after deletion.
        assertEquals(0, keychain.getPresignatures("SECP256K1").size)
    }
}
