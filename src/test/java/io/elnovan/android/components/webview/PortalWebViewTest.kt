package io.elnovan.android.components.webview

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.elnovan.android.PortalTestBase
import io.elnovan.android.provider.data.PortalRequestMethod
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A dapp opened through Portal.createWebView in a Robolectric activity. The web view is
 * Robolectric's: it records loaded URLs and evaluated scripts, hands out the JavaScript bridge,
 * and finishes page loads; the page is played by calling the bridge as the injected script does.
 */
class PortalWebViewTest : PortalTestBase() {
    private lateinit var address: String
    private lateinit var webView: PortalWebView
    private val evaluated = mutableListOf<String>()
    private val errors = java.util.Collections.synchronizedList(mutableListOf<Result<Any>>())

    /** Creates a wallet, shows the web view fragment in an activity and lets it load the dapp. */
    private fun openDapp(withWallet: Boolean = true) {
        address = if (withWallet) runBlocking { createWallet() }.ethereumAddress else ""
        val fragment = portal.createWebView(DAPP, "eip155:11155111", ICON, NAME, RDNS, UUID)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        webView = fragment.requireView() as PortalWebView
        webView.onError = { errors += it }
        // Loads from here on finish as a page load does (started, finished).
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        runMainUntil { evaluated.isNotEmpty() || errors.isNotEmpty() }
    }

    private fun record() {
        val last = shadowOf(webView).lastEvaluatedJavascript
        if (last != null && evaluated.lastOrNull() !== last) evaluated += last
    }

    /**
     * Runs the main looper one task at a time (the web view posts its scripts there from a
     * background thread), recording each evaluated script, until [done] or 20 seconds.
     */
    private fun runMainUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            record()
        }
    }

    private fun postFromPage(message: String) {
        val bridge = shadowOf(webView).getJavascriptInterface("PortalAndroidBridge")
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message)
    }

    /** The message objects the web view posted to the page, as the page receives them. */
    private fun postedToPage(): List<JsonObject> = evaluated
        .filter { it.contains("window.postMessage(JSON.stringify(") }
        .map { JsonParser.parseString(it.substringAfter("JSON.stringify(").substringBeforeLast(")").substringBeforeLast(")")).asJsonObject }

    private fun replies() = postedToPage().filter { it["type"].asString == "portal_signatureReceived" }

    @Test
    fun createWebViewLoadsTheDappAndInjectsTheWalletsProvider() {
        openDapp()
        assertEquals(DAPP, shadowOf(webView).lastLoadedUrl)
        val script = evaluated.single()
        assertTrue(script.contains("var address = \"$address\";"))
        assertTrue(script.contains("var chainId = parseInt(\"11155111\", 10);"))
        assertTrue(script.contains("https://${server.host}/rpc/v1/eip155/11155111"))
        assertTrue(script.contains("name: \"$NAME\""))
    }

    @Test
    fun personalSignFromThePageIsSignedAndTheSignatureSentBack() {
        openDapp()
        postFromPage("""{"type":"portal_sign","data":{"method":"personal_sign","params":["0x68656c6c6f","$address"]}}""")
        runMainUntil { replies().isNotEmpty() }
        val data = replies().single()["data"].asJsonObject
        assertEquals("personal_sign", data["method"].asString)
        assertEquals("""["0x68656c6c6f","$address"]""", data["params"].toString())
        // Signatures are deterministic: the page gets what the Portal's own request signs.
        val signed = runBlocking { portal.request("eip155:11155111", PortalRequestMethod.personal_sign, listOf("0x68656c6c6f", address)) }
        assertEquals(signed.result, data["signature"].asString)
    }

    @Test
    fun switchEthereumChainMovesThePageToTheNewChainAndItsRpcUrl() {
        openDapp()
        postFromPage("""{"type":"portal_sign","data":{"method":"wallet_switchEthereumChain","params":[{"chainId":"0x89"}]}}""")
        runMainUntil { replies().isNotEmpty() }
        val posted = postedToPage()
        assertEquals(listOf("portal_chainChanged", "portal_updateRpcUrl", "portal_signatureReceived"), posted.map { it["type"].asString })
        assertEquals(137, posted[0]["data"].asJsonObject["chainId"].asInt)
        assertEquals("https://${server.host}/rpc/v1/eip155/137", posted[1]["data"].asJsonObject["rpcUrl"].asString)
        assertEquals("wallet_switchEthereumChain", posted[2]["data"].asJsonObject["method"].asString)
    }

    @Test
    fun pageLoadedBeforeAWalletExistsIsReportedAndGetsNoProvider() {
        openDapp(withWallet = false)
        assertEquals(DAPP, shadowOf(webView).lastLoadedUrl)
        assertTrue(evaluated.isEmpty())
        assertEquals(1, errors.size)
    }

    @Test
    fun malformedBridgeMessagesAreReportedUnknownMethodsAnsweredAndTheBridgeKeepsServing() {
        openDapp()
        postFromPage("not json")
        postFromPage("""{"type":"portal_sign"}""")
        postFromPage("""{"type":"portal_sign","data":{"method":"eth_noSuchMethod","params":[]}}""")
        postFromPage("""{"type":"portal_sign","data":{"method":"eth_chainId","params":[]}}""")
        runMainUntil { replies().size >= 2 }
        val settled = System.currentTimeMillis() + 300
        runMainUntil { System.currentTimeMillis() > settled }
        // The unknown method is answered without a signature, so the page's request settles.
        assertEquals(listOf("eth_chainId", "eth_noSuchMethod"), replies().map { it["data"].asJsonObject["method"].asString }.sorted())
        assertTrue(replies().none { it["data"].asJsonObject.has("signature") })
        assertEquals(3, errors.size)
    }

    private companion object {
        const val DAPP = "https://dapp.test/swap"
        const val ICON = "data:image/svg+xml,<svg/>"
        const val NAME = "Test Wallet"
        const val RDNS = "io.test.wallet"
        const val UUID = "0f3c7a52-52b1-4c6e-9a5a-2f0d3c1b9e11"
    }
}
