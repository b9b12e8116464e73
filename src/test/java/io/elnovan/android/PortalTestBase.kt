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
 *   Activities: ActivityProvider is registered on the application by the initializer, so
 *   Robolectric.buildActivity(ComponentActivity::class.java).setup() makes one current.
 */
package io.elnovan.android

import androidx.startup.AppInitializer
import io.elnovan.android.data.CreateWalletsResponse
import io.elnovan.android.initializers.PortalInitializer
import io.elnovan.android.mpc.data.FeatureFlags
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

@RunWith(RobolectricTestRunner::class)
abstract class PortalTestBase {
    companion object {
        const val API_KEY = "test-client-api-key"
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
        featureFlags: FeatureFlags? = null,
        rpcConfig: Map<String, String> = emptyMap(),
        webSocketHost: String = server.host,
    ): Portal = Portal(
        API_KEY,
        rpcConfig = rpcConfig,
        autoApprove = autoApprove,
        featureFlags = featureFlags,
        apiHost = server.host,
        mpcHost = server.host,
        webSocketHost = webSocketHost,
        enclaveApiHost = server.host,
    )

    protected suspend fun createWallet(p: Portal = portal): CreateWalletsResponse = p.createWallet().getOrThrow()
}
