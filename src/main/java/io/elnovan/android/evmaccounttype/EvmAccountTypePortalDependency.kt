/*
 * Decouples EvmAccountType from any concrete portal: implementers supply raw signing and provider
 * requests. The upgrade flow calls only the traced rawSign overload, so that overload decides
 * whether a trace ID reaches the signer.
 */
package io.elnovan.android.evmaccounttype

import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions

/**
 * Portal dependency for the EvmAccountType module
 * Abstracts the portal interface to allow flexible dependency injection
 */
interface EvmAccountTypePortalDependency {
    /**
     * Raw sign a message on the given chain
     */
    suspend fun rawSign(
        message: String,
        chainId: String,
        signatureApprovalMemo: String? = null
    ): PortalProviderResult

    /**
     * Raw sign with trace ID support (for internal use)
     */
    suspend fun rawSign(
        message: String,
        chainId: String,
        signatureApprovalMemo: String?,
        traceId: String?
    ): PortalProviderResult {
        // By default this delegates to the three-argument rawSign and discards traceId. An
        // implementation must override this overload to pass the trace ID on. Calls with three
        // arguments resolve to the abstract overload, because this one has no default values.
        return rawSign(message, chainId, signatureApprovalMemo)
    }

    /**
     * Send a provider request on the given chain
     */
    suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        options: RequestOptions? = null
    ): PortalProviderResult
}
