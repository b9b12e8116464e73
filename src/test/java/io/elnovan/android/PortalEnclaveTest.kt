/*
 * Checks wallets made and used with the enclave MPC feature flags by counting request lines in the
 * server log: which endpoint generated the wallet, which endpoints signed, and how often. It
 * covers wallet creation falling back to the device when the enclave answers 5xx, an enclave
 * refusal reaching the app as an MPC error, and signing with presignatures. Each portal shares the
 * test's Keychain, so awaitPresignatures waits on the same store the portal fills.
 */
package io.elnovan.android

import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.storage.mobile.Keychain
import kotlinx.coroutines.runBlocking
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Wallets made and used through the enclave MPC service (useEnclaveMpcApi, usePreGeneratedWallet). */
class PortalEnclaveTest : PortalTestBase() {
    private val evm = "eip155:11155111"

    /**
     * Lazy, so each test gets its own Keychain, shared by enclavePortal and awaitPresignatures.
     */
    private val keychain by lazy { Keychain() }

    /**
     * A null usePresignatures leaves that flag at its default.
     */
    private fun enclavePortal(usePresignatures: Boolean? = null) = newPortal(keychain = keychain,
        featureFlags = FeatureFlags(useEnclaveMpcApi = true, usePreGeneratedWallet = true, usePresignatures = usePresignatures))

    /**
     * Signs the bytes 0x12 0x34 for the given account and returns the signature hex.
     */
    private suspend fun personalSign(p: Portal, address: String) =
        p.request(evm, PortalRequestMethod.personal_sign, listOf("0x1234", address)).result as String

    /**
     * Counts log lines equal to the full "METHOD path" string, so only exact endpoint matches
     * count.
     */
    private fun calls(call: String) = server.log.count { it == call }

    @Test
    fun aPreGeneratedWalletSignsMessagesAndDigestsThroughTheEnclave() = runBlocking<Unit> {
        val p = enclavePortal()
        val address = createWallet(p).ethereumAddress
        assertEquals(1, calls("POST /v1/generate"))
        // The address recovered from the signature over the personal-message digest must be the
        // wallet's.
        assertEquals(address.lowercase(), signer(personalSign(p, address), personalDigest(byteArrayOf(0x12, 0x34))))
        val digest = keccak("authorization".toByteArray())
        // rawSign takes the digest as hex without 0x and signs it as given, so recovery uses the
        // digest itself.
        assertEquals(address.lowercase(), signer(p.rawSign(Hex.toHexString(digest), evm).result as String, digest))
        assertEquals(1, calls("POST /v1/sign"))
        assertEquals(1, calls("POST /v1/raw/sign/SECP256K1"))
    }

    @Test
    fun whenTheEnclaveFailsWithA5xxTheWalletIsMadeOnTheDevice() = runBlocking<Unit> {
        // Makes the enclave answer with a 5xx.
        state.enclaveUnavailable = true
        val p = enclavePortal()
        val address = createWallet(p).ethereumAddress
        assertEquals(1, calls("POST /v1/generate"))
        // Generation moved to the device, which called the MPC server's generate twice.
        assertEquals(2, calls("POST /mpc/v1/generate"))
        // The share the binary made signs through the enclave once it is back.
        state.enclaveUnavailable = false
        assertEquals(address.lowercase(), signer(personalSign(p, address), personalDigest(byteArrayOf(0x12, 0x34))))
    }

    @Test
    fun aRequestTheEnclaveRefusesReachesTheAppAsAnMpcError() = runBlocking<Unit> {
        val p = enclavePortal()
        createWallet(p)
        // personal_sign for an account that is not this wallet's: the enclave answers 400.
        val error = assertThrows(PortalException.Mpc.MpcResultError::class.java) {
            // Twenty 0x11 bytes: an account that is not this wallet's.
            runBlocking { personalSign(p, "0x" + "11".repeat(20)) }
        }
        assertEquals("ADDRESS_MISMATCH", error.error.id)
        // The refusal is not retried: the sign endpoint was reached once.
        assertEquals(1, calls("POST /v1/sign"))
    }

    @Test
    fun withPresignaturesTheEnclavePresignsAndSignsWithThem() = runBlocking<Unit> {
        val p = enclavePortal(usePresignatures = true)
        val address = createWallet(p).ethereumAddress
        // Waits until presignatures are stored before counting presign calls.
        awaitPresignatures(keychain)
        assertEquals(3, calls("POST /v1/presign/SECP256K1"))
        assertEquals(address.lowercase(), signer(personalSign(p, address), personalDigest(byteArrayOf(0x12, 0x34))))
        val digest = keccak("authorization".toByteArray())
        assertEquals(address.lowercase(), signer(p.rawSign(Hex.toHexString(digest), evm).result as String, digest))
        // Each went once through the enclave and the MPC server, using up one presignature.
        assertEquals(2, state.presignatures.values.count { it.consumed })
        // The enclave sign endpoints were each called once, and the MPC server's sign endpoint
        // twice, once for each signature.
        assertEquals(listOf(1, 1, 2), listOf("POST /v1/sign", "POST /v1/raw/sign/SECP256K1", "POST /mpc/v1/sign").map(::calls))
    }
}
