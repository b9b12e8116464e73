/*
 * Describes a request by string id and chain id, with a method and a nullable list of parameters.
 */
package io.elnovan.android.provider.data

data class PortalProviderRequestWithId(
    val id: String,
    val chainId: String,
    val method: PortalRequestMethod,
    val params: List<Any>?
)
