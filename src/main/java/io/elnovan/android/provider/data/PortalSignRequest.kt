/*
 * Pairs a PortalRequestMethod with an ordered, untyped list of its parameters.
 */
package io.elnovan.android.provider.data

data class PortalSignRequest(
    val method: PortalRequestMethod,
    val params: List<Any>
)
