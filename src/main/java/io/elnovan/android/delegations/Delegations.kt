/*
 * Wraps a delegations API client so callers can approve, revoke, query status and transfer, and
 * can also sign and broadcast the transactions the server builds for approve, revoke and transfer.
 * Each *AndSubmit method first resolves a signer, so a missing signer fails before any API call.
 * It then calls the API, turns the response's EVM transaction list or Solana encoded strings into
 * DelegationTransaction values, and submits them in order. The only shared state is the default
 * signer, which must be set before the wrappers run unless the options carry their own. Failures
 * come back as Result.failure, while cancellation still propagates.
 */
package io.elnovan.android.delegations

import io.elnovan.android.api.DelegationsApi
import io.elnovan.android.api.data.delegations.ApproveDelegationRequest
import io.elnovan.android.api.data.delegations.ApproveDelegationResponse
import io.elnovan.android.api.data.delegations.ConstructedEipTransaction
import io.elnovan.android.api.data.delegations.DelegationStatusResponse
import io.elnovan.android.api.data.delegations.GetDelegationStatusRequest
import io.elnovan.android.api.data.delegations.RevokeDelegationRequest
import io.elnovan.android.api.data.delegations.RevokeDelegationResponse
import io.elnovan.android.api.data.delegations.TransferFromRequest
import io.elnovan.android.api.data.delegations.TransferFromResponse
import java.util.concurrent.CancellationException

class Delegations(
    private val api: DelegationsApi,
) {
    // Default signer for the *AndSubmit methods, used when the submit options
    // don't supply their own.
    private var signAndSendTransactionFn:
        (suspend (DelegationTransaction, String) -> String)? = null

    fun setSignAndSendTransaction(
        fn: suspend (DelegationTransaction, String) -> String,
    ) {
        // Replaces any earlier default signer. resolveSigner reads this field on every wrapper
        // call, so the new signer applies to later calls only.
        signAndSendTransactionFn = fn
    }

    // --- API operations ---

    suspend fun approve(request: ApproveDelegationRequest): Result<ApproveDelegationResponse> =
        api.approve(request)

    suspend fun revoke(request: RevokeDelegationRequest): Result<RevokeDelegationResponse> =
        api.revoke(request)

    suspend fun getStatus(request: GetDelegationStatusRequest): Result<DelegationStatusResponse> =
        api.getStatus(request)

    suspend fun transferFrom(request: TransferFromRequest): Result<TransferFromResponse> =
        api.transferFrom(request)

    // --- Convenience wrappers ---

    suspend fun approveAndSubmit(
        request: ApproveDelegationRequest,
        options: DelegationSubmitOptions = DelegationSubmitOptions(),
    ): Result<DelegationSubmitResult> =
        runCatchingCancellable {
            val signer = resolveSigner(options)
            // getOrThrow turns a failed API Result into an exception, which runCatchingCancellable
            // converts back into a failed Result of the wrapper's own type.
            val response = api.approve(request).getOrThrow()
            // Both nullable fields are passed because a response may hold EVM transactions, Solana
            // encoded transactions, or neither.
            val transactions = normalizeToTransactionList(response.transactions, response.encodedTransactions)
            // request.chain travels to the signer as its second argument, alongside each
            // transaction.
            executeAndTrack(transactions, request.chain, signer, options.onProgress)
        }

    suspend fun revokeAndSubmit(
        request: RevokeDelegationRequest,
        options: DelegationSubmitOptions = DelegationSubmitOptions(),
    ): Result<DelegationSubmitResult> =
        runCatchingCancellable {
            val signer = resolveSigner(options)
            val response = api.revoke(request).getOrThrow()
            val transactions = normalizeToTransactionList(response.transactions, response.encodedTransactions)
            executeAndTrack(transactions, request.chain, signer, options.onProgress)
        }

    suspend fun transferAndSubmit(
        request: TransferFromRequest,
        options: DelegationSubmitOptions = DelegationSubmitOptions(),
    ): Result<DelegationSubmitResult> =
        runCatchingCancellable {
            val signer = resolveSigner(options)
            val response = api.transferFrom(request).getOrThrow()
            val transactions = normalizeToTransactionList(response.transactions, response.encodedTransactions)
            executeAndTrack(transactions, request.chain, signer, options.onProgress)
        }

    // --- Internals ---

    // Rethrow CancellationException so coroutine cancellation is not swallowed.
    private suspend fun <T> runCatchingCancellable(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        Result.failure(t)
    }

    private fun resolveSigner(
        options: DelegationSubmitOptions,
    ): suspend (DelegationTransaction, String) -> String =
        options.signAndSendTransaction
            ?: signAndSendTransactionFn
            ?: throw DelegationsError.NoSignerConfigured()

    private fun normalizeToTransactionList(
        transactions: List<ConstructedEipTransaction>?,
        encodedTransactions: List<String>?,
    ): List<DelegationTransaction> = when {
        // When both lists are non-empty, EVM wins and the encoded strings are ignored. For
        // example, two EVM transactions plus one encoded string yield two Evm entries.
        !transactions.isNullOrEmpty() -> transactions.map { DelegationTransaction.Evm(it) }
        !encodedTransactions.isNullOrEmpty() ->
            encodedTransactions.map { DelegationTransaction.Solana(it) }
        else -> emptyList()
    }

    private suspend fun executeAndTrack(
        transactions: List<DelegationTransaction>,
        chainId: String,
        signAndSend: suspend (DelegationTransaction, String) -> String,
        onProgress: ((DelegationSubmitProgress) -> Unit)?,
    ): DelegationSubmitResult {
        // Normalization returns an empty list when both fields were null or empty, and that case
        // ends here with an error instead of a success with no hashes.
        if (transactions.isEmpty()) {
            throw DelegationsError.NoTransactions()
        }

        val total = transactions.size
        val hashes = mutableListOf<String>()
        // Transactions are signed strictly one after another. If index 1 of 3 throws, index 0 has
        // already been sent but its hash is not returned, and index 2 never runs. With 2
        // transactions, progress events are SIGNING 0, SUBMITTED 0, SIGNING 1, SUBMITTED 1, each
        // with total 2.
        transactions.forEachIndexed { index, transaction ->
            onProgress?.invoke(
                DelegationSubmitProgress(
                    step = DelegationSubmitStep.SIGNING,
                    index = index,
                    total = total,
                ),
            )
            val txHash = signAndSend(transaction, chainId)
            // A blank hash counts as a failure. The error carries the index and chain so the
            // caller can tell which transaction in the batch produced it.
            if (txHash.isBlank()) {
                throw DelegationsError.InvalidTransactionHash(index, chainId)
            }
            hashes.add(txHash)
            onProgress?.invoke(
                DelegationSubmitProgress(
                    step = DelegationSubmitStep.SUBMITTED,
                    index = index,
                    total = total,
                    hash = txHash,
                ),
            )
        }

        // Hashes are in the same order as the input transactions, one per transaction.
        return DelegationSubmitResult(hashes = hashes)
    }
}
