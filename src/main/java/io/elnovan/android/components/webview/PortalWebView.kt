package io.elnovan.android.components.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson

import io.elnovan.android.components.webview.data.ChainChangedParam
import io.elnovan.android.components.webview.data.InjectedProviderMessage
import io.elnovan.android.components.webview.data.InjectedScript
import io.elnovan.android.components.webview.data.PortalConfig
import io.elnovan.android.components.webview.data.PortalWebViewEvent
import io.elnovan.android.components.webview.data.PortalWebViewMessage
import io.elnovan.android.provider.data.EthRequestMethods
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.utils.blockchain.PortalBlockchain
import io.elnovan.android.utils.errors.PortalError
import io.elnovan.android.utils.extensions.hexToDecimal

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A customizable WebView component that supports initializing and injecting a
 * Portal-compatible EVM provider into all web pages navigated to in the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
class PortalWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private lateinit var portalConfig: PortalConfig
    var onPageStart: () -> Unit = {}
    var onPageComplete: () -> Unit = {}
    var onLoadingProgressChange: (progress: Int) -> Unit = {}
    var onUrlUpdate: () -> Unit = {}
    var onRequest: suspend (chainId: String, method: PortalRequestMethod, params: List<Any>) -> Any? = { _, _, _ -> }
    var shouldOverrideUrlLoading: (url: String) -> Boolean = { false }
    var onError: (error: Result<Any>) -> Unit = { }
    var doAutoCleanupWhenDetachedFromWindow = true

    private val activityContext: WeakReference<Activity> = WeakReference(context as? Activity)
    private val viewScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val signerMethods = listOf(
        EthRequestMethods.Accounts,
        EthRequestMethods.PersonalSign,
        EthRequestMethods.RequestAccounts,
        EthRequestMethods.SendTransaction,
        EthRequestMethods.Sign,
        EthRequestMethods.SignTransaction,
        EthRequestMethods.SignTypedDataV3,
        EthRequestMethods.SignTypedDataV4,
    )
    private val walletMethods = listOf(
        EthRequestMethods.WalletSwitchEthereumChain,
    )

    init {
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true

        isVerticalScrollBarEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true

        addJavascriptInterface(WebAppInterface(), INTERFACE_BRIDGE)

        setWebChromeClient()
        setWebViewClient()
    }

    /**
     * Initializes the Portal Provider with the client-provided Portal Config.
     *
     * This should be called before any URL is loaded in the WebView via `loadUrl`.
     *
     * @param portalConfig Configuration provided by the client for the Portal WebView.
     */
    fun initializePortalConfig(portalConfig: PortalConfig) {
        this.portalConfig = portalConfig
    }

    /**
     * Updates the chain ID on the fly, and subsequently on the JS provider
     * running in the web page.
     *
     * Also updates the RPC URL for the new chain ID.
     */
    fun updateChainId(chainId: String) {
        // Update the chain ID on the local Portal config
        val updatedPortalConfig = portalConfig.copy(
            chainId = chainId.toInt()
        )
        portalConfig = updatedPortalConfig

        // Update JS
        val result = updateChainIdInJavaScript(chainId)
        if (result.isSuccess) {
            // Only update the RPC URL if the chain ID was updated
            val newRpcUrl = updatedPortalConfig.gatewayConfig[chainId.toInt()]
            if (newRpcUrl != null) updateRpcUrlInJavaScript(newRpcUrl)
        }
    }

    /**
     * Updates the chain ID on the JS provider running in the web page
     * by posting a `portal_chainChanged` message.
     *
     * @param chainId The new chain ID to update to as a decimal string.
     */
    fun updateChainIdInJavaScript(chainId: String) = runCatching {
        activityContext.get()?.runOnUiThread {
            val javascript = """
        window.postMessage(JSON.stringify({ type: 'portal_chainChanged', data: { chainId: $chainId }}), "*");
        """.trimIndent()
            evaluateJavascript(javascript, null)
        }
    }

    /**
     * Updates the RPC URL on the JS provider running in the web page.
     *
     * Note: this method performs no validation of the inputted RPC URL
     * and is intended to be used/called via updateChainId().
     */
    fun updateRpcUrlInJavaScript(newRpcUrl: String) = runCatching {
        activityContext.get()?.runOnUiThread {
            val javaScript = """
            window.postMessage(JSON.stringify({ type: 'portal_updateRpcUrl', data: { rpcUrl: '$newRpcUrl' } }))
          """.trimIndent()
            evaluateJavascript(javaScript, null)
        }
    }

    /// Determines if the provided URL is loadable in the PortalWebView
    private fun isLoadableUrl(url: String): Boolean {
        return url.startsWith("http://") || url.startsWith("https://")
    }

    /**
     * Safely navigates to the previous URL in the history stack
     * Includes safety checks in case there is no previous page
     */
    override fun goBack() {
        if (canGoBack()) {
            super.goBack()
        }
    }

    /**
     * Safely navigates to the forward URL in the history stack
     * Includes safety checks in case there is no forward page
     */
    override fun goForward() {
        if (canGoForward()) {
            super.goForward()
        }
    }

    /**
     * Safely reloads the webview with the current url
     */
    override fun reload() {
        if (!url.isNullOrEmpty()) {
            super.reload()
        }
    }

    /// Sets up the chrome client to report loading progress
    private fun setWebChromeClient() {
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                onLoadingProgressChange(newProgress)
            }
        }
    }

    /// Sets up the webview client and custom logic to inject portal script
    private fun setWebViewClient() {
        webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // Update state when any redirects on the webview occur
                onUrlUpdate()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url.toString()
                /**
                 * Determine if the url is loadable inside the webview
                 * If not this url is for linking out to elsewhere
                 */
                return if (isLoadableUrl(url)) {
                    // User/webpage is trying to navigate to a webpage, allow it to open in webview
                    false
                } else {
                    // Not a web URL, let the client decide how to handle it
                    this@PortalWebView.shouldOverrideUrlLoading(url)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                onPageStart()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A missing config or address is reported, not thrown: a throw from this callback
                // would crash the app.
                val address = runCatching { requiredConfig().address }.getOrNull()
                if (address.isNullOrEmpty()) {
                    onError(Result(PortalError(null, "[PortalWebView] No wallet address to inject the provider with")))
                } else {
                    val result = runCatching {
                        val config = requiredConfig()
                        injectPortalProvider(
                            address,
                            config.apiKey,
                            config.chainId.toString(),
                            Gson().toJson(config.gatewayConfig),
                            config.autoApprove,
                            config.eip6963Icon,
                            config.eip6963Name,
                            config.eip6963Rdns,
                            config.eip6963Uuid
                        )
                    }
                    if (result.isSuccess) {
                        onPageComplete()
                    } else {
                        result.onFailure {
                            onError(Result(PortalError(null, it.message)))
                        }
                    }
                }
            }
        }
    }

    /**
     * Injects a Portal-compatible EVM provider into the context of the web page.
     *
     * @param address The address provided by the client for the Portal wallet.
     * @param apiKey The API key provided by the client for the Portal SDK.
     * @param chainId The initialized chain ID for the chain of choice.
     * @param gatewayConfig A stringified version of the Gateway configuration provided by the client.
     * @param autoApprove Whether to automatically approve requests.
     * @param eip6963Icon The icon to use for the EIP-6963 provider metadata.
     * @param eip6963Name The name to use for the EIP-6963 provider metadata.
     * @param eip6963Rdns The RDNS to use for the EIP-6963 provider metadata.
     * @param eip6963Uuid The UUID to use for the EIP-6963 provider metadata.
     */
    private fun injectPortalProvider(
        address: String,
        apiKey: String,
        chainId: String,
        gatewayConfig: String,
        autoApprove: Boolean = false,
        eip6963Icon: String,
        eip6963Name: String,
        eip6963Rdns: String,
        eip6963Uuid: String
    ) {
        Log.i(TAG, "Injecting Provider script...")

        val portalProviderScript = InjectedScript.getScript(
            address,
            apiKey,
            chainId,
            gatewayConfig,
            autoApprove = autoApprove,
            eip6963Icon = eip6963Icon,
            eip6963Name = eip6963Name,
            eip6963Rdns = eip6963Rdns,
            eip6963Uuid = eip6963Uuid,
        )
        evaluateJavascript(portalProviderScript, null)
    }

    /** Handler for an EVM signing request received from the web page.
     *
     * @param requestMethod The method to use for the signing, expressed as a string
     * @param params The parameters for the signing request
     */
    private suspend fun handlePortalSign(requestMethod: String, params: List<Any>): Any? {
        val chainId: String = "eip155:${portalConfig.chainId}"
        val blockchain = PortalBlockchain(chainId)
        val method = PortalRequestMethod.valueOf(requestMethod)

        /**
         * Check if this method is supported and should be sent to MPC to be signed
         * or if the signing should occur elsewhere
         */
        if (blockchain.isMethodSupported(method) && blockchain.shouldMethodBeSigned(method)) {
            /**
             * Trigger the request flow so MPC signing can be performed
             */
            return onRequest(chainId, method, params)
        } else {
            /**
             * The method is either not supported or not meant to be signed here
             */
            Log.i(TAG, "Received request to sign with unrecognized method: $requestMethod. Skipping...")
            return Unit
        }
    }

    /**
     * Handler for any messages received from the web page.
     *
     * @param message The message received from a JS `postMessage` call on the injected provider
     */
    internal suspend fun onInboundWebViewMessage(message: InjectedProviderMessage) {
        val type = message.type
        val data = message.data
        val method = data.method
        val params = data.params

        if (method == PortalRequestMethod.wallet_switchEthereumChain.value) {
            handleWalletSwitchEthereumChain(params)
            postMessage(PortalWebViewMessage(method,params,null))
        } else if (type == InjectedProviderMessage.MESSAGE_TYPE_PORTAL_SIGN) {
            // An unknown method or a failed request is reported and still answered, without a
            // signature, so the page's pending request settles.
            val result = runCatching { handlePortalSign(method, params) }
                .onFailure { onError(Result(PortalError(null, it.message))) }.getOrNull() as? PortalProviderResult
            postMessage(PortalWebViewMessage(method,params,result?.result))
        } else {
            Log.i(TAG, "Received unknown message type: $type. Ignoring...")
        }
    }

    /**
     * Handler for a switch chain request received from the web page.
     *
     * @param params The parameters for the chain switch request, including the chain ID to
     * switch to.
     */
    private fun handleWalletSwitchEthereumChain(params: List<Any>) {
        // Parse the received params into the ChainChangedParam data class
        val chainChangedParam = Gson().fromJson(
            params.first().toString(),
            ChainChangedParam::class.java
        )

        // Convert the hex chain ID to decimal
        val chainId = chainChangedParam.chainId.hexToDecimal()

        // Update the local SDK chain ID
        updateChainId(chainId.toString())
    }

    /**
     * Sends a message from Kotlin to the web page.
     *
     * @param payload The message payload to send to the web page.
     */
    private fun postMessage(payload: PortalWebViewMessage) {
        Log.i(TAG, "Sending postMessage for payload: $payload")
        /*
          Every response is sent back to the web page as a portal signature event,
          including responses to a chain switch
           */
        val eventPayload = PortalWebViewEvent(
            type = PortalWebViewEvent.EVENT_TYPE_SIGNATURE_RECEIVED,
            data = payload
        )
        val data = Gson().toJson(eventPayload)
        val js = "window.postMessage(JSON.stringify($data), '*');"
        Log.i(TAG, "Executing the following code in web page: $js")
        /**
         * This has to be called on the UI thread, but the message handling runs in the background
         */
        activityContext.get()?.runOnUiThread {
            evaluateJavascript(js, null)
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (doAutoCleanupWhenDetachedFromWindow) {
            cleanup()
        }
    }

    /**
     * Cleans up the WebView and removes any references to the Activity context.
     */
    fun cleanup() {
        viewScope.cancel()
        removeJavascriptInterface(INTERFACE_BRIDGE)
        webChromeClient = null
        webViewClient = WebViewClient()
        activityContext.clear()
    }

    fun disableJavascriptHandling() {
        settings.javaScriptEnabled = false
        removeJavascriptInterface(INTERFACE_BRIDGE)
    }

    fun enableJavascriptHandling() {
        settings.javaScriptEnabled = true
        addJavascriptInterface(WebAppInterface(), INTERFACE_BRIDGE)
    }


    companion object {
        private const val TAG = "PortalWebView"
        private const val INTERFACE_BRIDGE = "PortalAndroidBridge"
        private const val CHAIN_ID_PARAM = "chainId"
    }

    inner class WebAppInterface {
        @JavascriptInterface
        fun postMessage(message: String) {
            viewScope.launch(Dispatchers.IO) {
                try {
                    Log.i(TAG, "Received postMessage: $message")
                    val providerMessage = Gson().fromJson(message, InjectedProviderMessage::class.java)
                    onInboundWebViewMessage(providerMessage)
                } catch (t : Throwable) {
                    Log.i(TAG, "Unable to parse received message. Ignoring...")
                    Log.w(TAG, "Error when parsing: $t")
                    onError(Result(PortalError(null, t.message)))
                }
            }
        }
    }

    private fun requiredConfig(): PortalConfig {
        require(this::portalConfig.isInitialized) {
            "PortalConfig must be initialized before using PortalWebView. Please call initializePortalConfig(portalConfig: PortalConfig)"
        }
        return portalConfig
    }
}
