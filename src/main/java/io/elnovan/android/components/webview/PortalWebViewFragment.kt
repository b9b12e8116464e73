/*
 * Builds a PortalWebView whose page requests go to the provider. It then looks up the wallet
 * address in a coroutine, gives the view a PortalConfig built from that address and the
 * constructor arguments, and only then loads url. The view is returned at once and stays blank
 * until that coroutine finishes.
 */
package io.elnovan.android.components.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

import io.elnovan.android.components.webview.data.PortalConfig
import io.elnovan.android.provider.Provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A Fragment hosting a PortalWebView, as built by Portal.createWebView. The web view's requests go
 * to the given provider; the URL is loaded once the wallet address for the chain has been read.
 */
class PortalWebViewFragment(
    private val url: String,
    private val apiKey: String,
    private val gatewayConfig: Map<Int, String>,
    private val autoApprove: Boolean,
    private val provider: Provider,
    private val chainId: Int,
    private val eip6963Icon: String,
    private val eip6963Name: String,
    private val eip6963Rdns: String,
    private val eip6963Uuid: String,
) : Fragment() {

    /**
     * Runs on the main dispatcher because the coroutine calls into the web view. The scope lives
     * as long as this fragment instance and is cancelled in onDestroy.
     */
    private val fragmentScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val portalWebView = PortalWebView(requireActivity())
        // Each page request is forwarded unchanged to the provider, with the chain id the page
        // named.
        portalWebView.onRequest = { requestChainId, method, params ->
            provider.request(requestChainId, method, params)
        }

        fragmentScope.launch {
            // The address is asked for under the CAIP-2 key, so chainId 11155111 gives
            // "eip155:11155111". This call suspends while the view is already shown.
            val address = provider.getAddress("eip155:$chainId")
            portalWebView.initializePortalConfig(
                PortalConfig(
                    apiKey = apiKey,
                    gatewayConfig = gatewayConfig,
                    autoApprove = autoApprove,
                    address = address,
                    chainId = chainId,
                    eip6963Icon = eip6963Icon,
                    eip6963Name = eip6963Name,
                    eip6963Rdns = eip6963Rdns,
                    eip6963Uuid = eip6963Uuid
                )
            )
            // The page is loaded only after initializePortalConfig, so the view already holds the
            // config with the address when it loads.
            portalWebView.loadUrl(url)
        }

        return portalWebView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the launch above if getAddress has not returned yet, so a destroyed fragment
        // never configures or loads the view.
        fragmentScope.cancel()
    }
}
