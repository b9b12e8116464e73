/*
 * Fixed set of bridge names that a LifiStatusRequest may carry in its optional bridge field.
 */
package io.elnovan.android.api.data.lifi

/**
 * Constant names are lowercase, so each name() returns exactly the lowercase text declared here.
 */
enum class LifiStatusBridge {
    hop,
    cbridge,
    celercircle,
    optimism,
    polygon,
    arbitrum,
    avalanche,
    across,
    gnosis,
    omni,
    relay,
    celerim,
    symbiosis,
    thorswap,
    squid,
    allbridge,
    mayan,
    debridge,
    chainflip
}
