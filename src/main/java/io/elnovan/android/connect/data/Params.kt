/*
 * Bundles proposal fields; only optionalNamespaces and relays may be null, all others required.
 */
package io.elnovan.android.connect.data

data class Params(
    val id: Long,
    val pairingTopic: String,
    val expiry: Long,
    val requiredNamespaces: Namespaces,
    val optionalNamespaces: Namespaces?,
    val relays: List<Relay>?,
    val proposer: Proposer
)
