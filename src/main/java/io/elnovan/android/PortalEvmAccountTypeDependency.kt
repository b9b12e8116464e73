/*
 * Forwards EVM account-type signing and RPC requests straight to the wrapped Portal, so callers
 * depend on the interface rather than on Portal itself. No argument is checked or changed on the
 * way through.
 */
package io.elnovan.android

import io.elnovan.android.evmaccounttype.EvmAccountTypePortalDependency
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions

/**
 * Adapts a [Portal] to [EvmAccountTypePortalDependency] for the `evmAccountType` property.
 */
internal class PortalEvmAccountTypeDependency(
    private val portal: Portal,
) : EvmAccountTypePortalDependency {

    /**
     * This overload has no trace ID and passes its three arguments positionally to Portal.rawSign.
     */
    override suspend fun rawSign(
        message: String,
        chainId: String,
        signatureApprovalMemo: String?,
    ): PortalProviderResult = portal.rawSign(message, chainId, signatureApprovalMemo)

    /**
     * Passes traceId by name along with the other three arguments.
     */
    override suspend fun rawSign(
        message: String,
        chainId: String,
        signatureApprovalMemo: String?,
        traceId: String?,
    ): PortalProviderResult =
        portal.rawSign(
            message = message,
            chainId = chainId,
            signatureApprovalMemo = signatureApprovalMemo,
            traceId = traceId,
        )

    /**
     * Relays chainId, method, params and options unchanged, and a null options is passed through
     * as null.
     */
    override suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        options: RequestOptions?,
    ): PortalProviderResult =
        portal.request(
            chainId = chainId,
            method = method,
            params = params,
            options = options,
        )
}
