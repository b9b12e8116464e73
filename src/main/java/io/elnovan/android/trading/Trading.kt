/*
 * Builds each provider module once, at construction, from the matching sub-API of the one Api;
 * both modules are created eagerly and kept for this object's lifetime.
 */
package io.elnovan.android.trading

import io.elnovan.android.api.Api
import io.elnovan.android.provider.data.EthTransactionParam

/**
 * Top-level entry point for trading operations. Composes sub-modules per provider.
 *
 * Access the LI.FI module via [lifi] and the 0x module via [zeroX].
 * The [signAndSendTransaction] and [waitForConfirmation] callbacks are optional
 * and are handed to [Lifi].
 */
class Trading(
    private val api: Api,
    signAndSendTransaction: (suspend (EthTransactionParam, String) -> String)? = null,
    waitForConfirmation: (suspend (txHash: String, chain: String) -> Boolean)? = null
) {
    /** LI.FI module. See [Lifi]. */
    val lifi: Lifi = Lifi(
        api = api.lifi,
        signAndSendTransaction = signAndSendTransaction,
        waitForConfirmation = waitForConfirmation
    )

    /**
     * Takes no callbacks, so it only forwards 0x requests.
     */
    val zeroX: ZeroX = ZeroX(api.zeroX)
}
