/*
 * Tests the JavaScript provider that InjectedScript.getScript builds from an address, chain
 * 11155111 and a JSON map from chain ids to RPC URLs. Each test gets a fresh Rhino context; the
 * WINDOW prelude is evaluated first and the script second, so the script finds window, the bridge
 * and fetch already defined, and tearDown leaves the context. Tests drive the page through js and
 * read its globals back through json, so assertions compare exact JSON text, key order included.
 */
package io.elnovan.android.components.webview

import com.google.gson.Gson
import io.elnovan.android.components.webview.data.InjectedScript
import io.elnovan.android.components.webview.data.PortalWebViewEvent
import io.elnovan.android.components.webview.data.PortalWebViewMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.robolectric.RobolectricTestRunner

/**
 * Runs the injected provider script in Rhino against a stand-in `window`: the bridge records what
 * the page posts, `fetch` answers JSON-RPC with the method and URL it was called with, and
 * `window.postMessage` delivers messages synchronously, in the forms PortalWebView sends them.
 * Robolectric only because Rhino reads android.os.Build when the Android classes are on the path.
 */
@RunWith(RobolectricTestRunner::class)
class InjectedScriptTest {
    private val address = "0x00000000000000000000000000000000000000a1"
    /**
     * Gson writes the integer keys of the map as JSON strings, so the script receives the object
     * with keys "11155111" and "137".
     */
    private val script = InjectedScript.getScript(
        address, "test-key", "11155111",
        Gson().toJson(mapOf(11155111 to "https://rpc.test/sepolia", 137 to "https://rpc.test/polygon")),
        eip6963Icon = "data:image/svg+xml,<svg/>", eip6963Name = "Test Wallet",
        eip6963Rdns = "io.test.wallet", eip6963Uuid = "uuid-1",
    )
    private lateinit var cx: Context
    private lateinit var scope: Scriptable

    @Before
    fun setUp() {
        cx = Context.enter()
        // Set before any evaluation so that both the prelude and the script parse at the ES6
        // level.
        cx.languageVersion = Context.VERSION_ES6
        scope = cx.initStandardObjects()
        // The prelude must come first, because the script registers listeners and announces itself
        // through these hooks while it loads.
        js(WINDOW)
        js(script)
    }

    @After
    fun tearDown() = Context.exit()

    private fun js(source: String) {
        cx.evaluateString(scope, source, "page", 1, null)
    }

    /**
     * Wrapping in JSON.stringify turns arrays and objects into one string that can be compared
     * whole, with undefined and null values showing as null.
     */
    private fun json(expression: String): String =
        Context.toString(cx.evaluateString(scope, "JSON.stringify($expression)", "page", 1, null))

    /** The reply exactly as PortalWebView.postMessage builds it. */
    private fun reply(method: String, params: List<Any>, signature: Any?) = js(
        "window.postMessage(JSON.stringify(${Gson().toJson(PortalWebViewEvent("portal_signatureReceived", PortalWebViewMessage(method, params, signature)))}), '*');"
    )

    @Test
    fun signRequestReachesBridgeAndReplyResolvesItsPromise() {
        js("var a, b, c;")
        js("ethereum.request({ method: 'personal_sign', params: ['0x01', '$address'] }).then(function (s) { a = s; });")
        js("ethereum.request({ method: 'personal_sign', params: ['0x02', '$address'] }).then(function (s) { b = s; });")
        // A request without params reaches the bridge with params [], which is the form the reply
        // below has to match.
        js("ethereum.request({ method: 'eth_sendTransaction' }).then(function (s) { c = s; });")
        assertEquals(
            """[{"type":"portal_sign","data":{"method":"personal_sign","params":["0x01","$address"]}},""" +
                """{"type":"portal_sign","data":{"method":"personal_sign","params":["0x02","$address"]}},""" +
                """{"type":"portal_sign","data":{"method":"eth_sendTransaction","params":[]}}]""",
            json("bridge"),
        )
        // No promise is settled until a matching reply is posted.
        assertEquals("[null,null,null]", json("[a, b, c]"))

        // Replies arrive out of order; each resolves the request with the same method and params.
        reply("personal_sign", listOf("0x02", address), "0xsig2")
        reply("eth_sendTransaction", emptyList(), "0xhash")
        reply("personal_sign", listOf("0x01", address), "0xsig1")
        assertEquals("""["0xsig1","0xsig2","0xhash"]""", json("[a, b, c]"))
    }

    @Test
    fun accountsAndChainAreAnsweredLocallyAndOtherReadsGoToTheGateway() {
        js("var r = {};")
        listOf("eth_accounts", "eth_requestAccounts", "eth_chainId", "net_version", "eth_blockNumber").forEach {
            js("ethereum.request({ method: '$it' }).then(function (v) { r['$it'] = v; });")
        }
        // eth_chainId is the chain id in hex, 11155111 = 0xaa36a7, and net_version is its decimal
        // string. The stub fetch answers with method@url, which shows the Sepolia URL was used.
        assertEquals(
            """{"eth_accounts":["$address"],"eth_requestAccounts":["$address"],"eth_chainId":"0xaa36a7",""" +
                """"net_version":"11155111","eth_blockNumber":"eth_blockNumber@https://rpc.test/sepolia"}""",
            json("r"),
        )
        // None of these reads reach the native bridge.
        assertEquals("[]", json("bridge"))
        // Only eth_blockNumber was fetched, as a JSON-RPC 2.0 body with id 1 and empty params.
        assertEquals("""[{"jsonrpc":"2.0","id":1,"method":"eth_blockNumber","params":[]}]""", json("fetched.map(function (f) { return f.body; })"))
    }

    @Test
    fun chainChangedAndUpdateRpcUrlMessagesMoveTheProvider() {
        js("var changed = []; ethereum.on('chainChanged', function (c) { changed.push(c); }); var r = [];")
        // As PortalWebView.updateChainIdInJavaScript and updateRpcUrlInJavaScript post them.
        js("""window.postMessage(JSON.stringify({ type: 'portal_chainChanged', data: { chainId: 137 }}), "*");""")
        js("ethereum.request({ method: 'eth_chainId' }).then(function (v) { r.push(v); });")
        js("ethereum.request({ method: 'eth_blockNumber' }).then(function (v) { r.push(v); });")
        // No target origin is passed here; the prelude's postMessage ignores its second argument
        // anyway.
        js("window.postMessage(JSON.stringify({ type: 'portal_updateRpcUrl', data: { rpcUrl: 'https://rpc.test/other' } }))")
        js("ethereum.request({ method: 'eth_gasPrice' }).then(function (v) { r.push(v); });")
        // The chain change fires once with 137 in hex, 0x89. Reads then use the map entry for 137
        // until portal_updateRpcUrl replaces the URL.
        assertEquals("""["0x89"]""", json("changed"))
        assertEquals("""["0x89","eth_blockNumber@https://rpc.test/polygon","eth_gasPrice@https://rpc.test/other"]""", json("r"))
    }

    @Test
    fun announcesThroughEip6963AndRunsOncePerPage() {
        val announced = "events.filter(function (e) { return e.type === 'eip6963:announceProvider'; })"
        assertEquals(
            """[{"uuid":"uuid-1","name":"Test Wallet","icon":"data:image/svg+xml,<svg/>","rdns":"io.test.wallet"}]""",
            json("$announced.map(function (e) { return e.detail.info; })"),
        )
        // The announced provider is the very object installed as window.ethereum.
        assertEquals("true", json("$announced[0].detail.provider === window.ethereum"))

        js("var first = window.ethereum;")
        // Running the script again, then dispatching requestProvider, adds exactly one
        // announcement while window.ethereum and the single message listener stay as they were.
        js(script)
        js("window.dispatchEvent(new CustomEvent('eip6963:requestProvider', {}));")
        assertEquals("2", json("$announced.length"))
        assertEquals("true", json("window.ethereum === first && handlers.message.length === 1"))
    }

    private companion object {
        /**
         * window is the global this, so the script's globals and window properties are the same.
         * dispatchEvent logs every event before calling its listeners synchronously.
         */
        const val WINDOW = """
            var window = this;
            var console = { error: function () {} };
            var bridge = [], fetched = [], events = [], handlers = {};
            window.addEventListener = function (type, fn) { (handlers[type] = handlers[type] || []).push(fn); };
            window.dispatchEvent = function (event) {
              events.push(event);
              (handlers[event.type] || []).forEach(function (fn) { fn(event); });
              return true;
            };
            function CustomEvent(type, init) { this.type = type; this.detail = init.detail; }
            window.postMessage = function (data) { window.dispatchEvent({ type: 'message', data: data }); };
            window.PortalAndroidBridge = { postMessage: function (message) { bridge.push(JSON.parse(message)); } };
            function fetch(url, init) {
              var body = JSON.parse(init.body);
              fetched.push({ url: url, body: body });
              return Promise.resolve({ json: function () {
                return Promise.resolve({ jsonrpc: '2.0', id: body.id, result: body.method + '@' + url });
              } });
            }
        """
    }
}
