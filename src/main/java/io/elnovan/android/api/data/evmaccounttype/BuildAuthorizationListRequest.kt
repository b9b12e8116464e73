/*
 * Its only field, subsidize, is nullable and defaults to null when omitted.
 */
package io.elnovan.android.api.data.evmaccounttype

data class BuildAuthorizationListRequest(
    val subsidize: Boolean? = null,
)
