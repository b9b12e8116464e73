/*
 * Shared fixture for tests that drive the SDK through Portal as an app does.
 *
 * Before each test (a fresh app process on a fresh device): the AndroidKeyStore stand-in is
 * installed and emptied, the JVM is made to accept PATCH as Android does, App Startup runs the
 * SDK's own PortalInitializer on the Robolectric application, and a fresh StubServer with a fresh
 * StubState and every route group (stubs.installRoutes) starts on localhost. After each test the
 * server stops.
 *
 * For subclasses:
 *   server, state        the stand-in backend and its in-memory state (state.apiKey == API_KEY)
 *   portal               Portal(API_KEY, apiHost = mpcHost = server.host, autoApprove = true),
 *                        built on first use; default rpcConfig, so RPC goes to server.host/rpc/v1/…
 *   newPortal(...)       another Portal on the same server and device (e.g. autoApprove = false,
 *                        webSocketHost = a ConnectRelay's url)
 *   createWallet(p)      suspend: p.createWallet(), both addresses, throws on failure
 *   backendWallet(...)   a wallet the backend knows from another device (BACKEND_EVM_ADDRESS,
 *                        BACKEND_SOLANA_ADDRESS), with share pairs when a status is given
 *   awaitPresignatures   waits until the keychain holds the SECP256K1 presignature buffer
 *   keccak, personalDigest, ethereumAddress, signer: Ethereum hashing and the address that made
 *                        a 65-byte r||s||v signature, to check signatures against the wallet
 *   Activities: ActivityProvider is registered on the application by the initializer, so
 *   Robolectric.buildActivity(ComponentActivity::class.java).setup() makes one current.
 */
package io.elnovan.android

import androidx.startup.AppInitializer
import io.elnovan.android.data.CreateWalletsResponse
import io.elnovan.android.initializers.PortalInitializer
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.storage.MobileStorageAdapter
import kotlinx.coroutines.delay
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.Sha256Hash
import org.bouncycastle.jcajce.provider.digest.Keccak
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStub
import stubs.HttpPatch
import stubs.StubServer
import stubs.StubState
import stubs.installRoutes
import java.math.BigInteger

@RunWith(RobolectricTestRunner::class)
abstract class PortalTestBase {
    companion object {
        const val API_KEY = "test-client-api-key"
        /** The addresses of backendWallet(): secp256k1 key of secret 1, Ed25519 key of RFC 8032 test 1. */
        const val BACKEND_EVM_ADDRESS = "0x7e5f4552091a69125d5dfcb7b8c2659029395bdf"
        const val BACKEND_SOLANA_ADDRESS = "FVen3X669xLzsi6N2V91DoiyzHzg1uAgqiT8jZ9nS96Z"
    }

    protected lateinit var server: StubServer
    protected lateinit var state: StubState
    protected val portal: Portal by lazy { newPortal() }

    @Before
    fun startHostAndBackend() {
        AndroidKeyStoreStub.install()
        AndroidKeyStoreStub.keys.clear()
        HttpPatch.allowPatch()
        // App Startup keeps one instance per process; a new test is a new process.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(PortalInitializer::class.java)
        state = StubState(API_KEY)
        server = StubServer()
        installRoutes(server, state)
    }

    @After
    fun stopBackend() {
        server.close()
    }

    protected fun newPortal(
        autoApprove: Boolean = true,
        apiKey: String = API_KEY,
        keychain: MobileStorageAdapter? = null,
        featureFlags: FeatureFlags? = null,
        rpcConfig: Map<String, String> = emptyMap(),
        webSocketHost: String = server.host,
    ): Portal = Portal(
        apiKey,
        rpcConfig = rpcConfig,
        autoApprove = autoApprove,
        featureFlags = featureFlags,
        keychain = keychain,
        apiHost = server.host,
        mpcHost = server.host,
        webSocketHost = webSocketHost,
        enclaveApiHost = server.host,
    )

    protected suspend fun createWallet(p: Portal = portal): CreateWalletsResponse = p.createWallet().getOrThrow()

    /** A wallet the backend knows from another device; [signingStatus] and [backup] add share pairs to each curve. */
    protected fun backendWallet(signingStatus: String? = null, backup: String? = null) {
        val secp = StubState.Wallet(state.newId("wallet"), "SECP256K1",
            "0479be667ef9dcbbac55a06295ce870b07029bfcdb2dce28d959f2815b16f81798483ada7726a3c4655da4fbfc0e1108a8fd17b448a68554199c47d08ffb10d4b8")
        val ed = StubState.Wallet(state.newId("wallet"), "ED25519",
            "d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a")
        for (w in listOf(secp, ed)) {
            if (signingStatus != null) w.signingSharePairs.add(StubState.SharePair(state.newId("signing"), status = signingStatus))
            if (backup != null) w.backupSharePairs.add(StubState.SharePair(state.newId("backup"), status = "completed", backupMethod = backup))
            state.wallets[w.curve] = w
        }
    }

    /** Waits (up to 20 s) until the keychain holds [count] SECP256K1 presignatures. */
    protected suspend fun awaitPresignatures(keychain: MobileStorageAdapter, count: Int = 3) {
        val deadline = System.currentTimeMillis() + 20_000
        while (keychain.getPresignatures("SECP256K1").size < count && System.currentTimeMillis() < deadline) delay(100)
    }

    protected fun keccak(vararg parts: ByteArray): ByteArray = Keccak.Digest256().run { parts.forEach { update(it) }; digest() }

    /** EIP-191 hash of a personal message. */
    protected fun personalDigest(message: ByteArray) = keccak("\u0019Ethereum Signed Message:\n${message.size}".toByteArray(), message)

    protected fun ethereumAddress(uncompressedKey: ByteArray) =
        "0x" + Hex.toHexString(keccak(uncompressedKey.copyOfRange(1, 65)).copyOfRange(12, 32))

    /** The address (lower case) that made a 65-byte r||s||v secp256k1 signature over a digest (v 0/1 or 27/28). */
    protected fun signer(signature: String, digest: ByteArray): String {
        val sig = Hex.decode(signature.removePrefix("0x"))
        assertEquals(65, sig.size)
        val recId = (sig[64].toInt() and 0xff).let { if (it >= 27) it - 27 else it }
        val key = ECKey.recoverFromSignature(
            recId,
            ECKey.ECDSASignature(BigInteger(1, sig.copyOfRange(0, 32)), BigInteger(1, sig.copyOfRange(32, 64))),
            Sha256Hash.wrap(digest), false,
        )!!
        return ethereumAddress(key.pubKey)
    }
}
