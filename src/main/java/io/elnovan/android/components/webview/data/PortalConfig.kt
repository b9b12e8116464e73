package io.elnovan.android.components.webview.data

/**
 * Structured to hold the PortalWebProvider configuration
 *
 * @param apiKey Clients API key
 * @param gatewayConfig Map of chain identifiers and their blockchain rpc url
 * @param autoApprove Enables auto approval
 * @param address Optional wallet address
 * @param chainId Default chain id
 * @param eip6963Icon EIP-6963 icon
 * @param eip6963Name EIP-6963 name
 * @param eip6963Rdns EIP-6963 rdns
 * @param eip6963Uuid EIP-6963 uuid
 */
public data class PortalConfig(
    val apiKey: String,
    val gatewayConfig: Map<Int, String>,
    val autoApprove: Boolean,
    val address: String? = null,
    val chainId: Int,
    val eip6963Icon: String,
    val eip6963Name: String,
    val eip6963Rdns: String,
    val eip6963Uuid: String
)
