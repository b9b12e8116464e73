/*
 * Checks the delegations client against the test server. The build calls return unsigned
 * transactions with the expected call data and metadata. The submit variants sign, send and report
 * progress, and a backend error stops a submit before anything is signed. Amounts are passed in
 * token units and checked as raw integers scaled by 10^6, so 12.5 becomes 12500000 and 3 becomes
 * 3000000.
 */
package io.elnovan.android.delegations

import io.elnovan.android.PortalTestBase
import io.elnovan.android.api.data.delegations.ApproveDelegationRequest
import io.elnovan.android.api.data.delegations.DelegationStatus
import io.elnovan.android.api.data.delegations.GetDelegationStatusRequest
import io.elnovan.android.api.data.delegations.RevokeDelegationRequest
import io.elnovan.android.api.data.delegations.TransferFromRequest
import io.elnovan.android.exceptions.PortalException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DelegationsTest : PortalTestBase() {
    /**
     * Chain id in namespace:reference form. It goes in request bodies and also appears in the
     * request path checked by the third test.
     */
    private val chain = "eip155:11155111"
    private val delegate = "0x3333333333333333333333333333333333333333"
    private val recipient = "0x4444444444444444444444444444444444444444"

    /**
     * Formats an address or hex amount as one 32-byte ABI word: strips 0x, lowercases, and
     * left-pads to 64 hex digits. For example, bebc20 becomes 58 zeros followed by bebc20.
     */
    private fun word(hex: String) = hex.removePrefix("0x").lowercase().padStart(64, '0')
    /**
     * Reads the current delegations for the USDC delegate; getOrThrow turns a failed Result into
     * an exception, so the test fails with the real cause.
     */
    private fun status() = runBlocking {
        portal.delegations.getStatus(GetDelegationStatusRequest(chain, "USDC", delegate)).getOrThrow().delegations
    }

    @Test
    fun approveRevokeAndTransferBuildTransactionsForTheWallet() = runBlocking {
        val owner = createWallet().ethereumAddress
        val delegations = portal.delegations

        // Builds the approval without signing it: a single transaction from the wallet to the
        // token contract named in the metadata.
        val approval = delegations.approve(ApproveDelegationRequest(chain, "USDC", delegate, "12.5")).getOrThrow()
        val approve = approval.transactions!!.single()
        val token = approval.metadata!!.tokenAddress!!
        assertEquals(owner.lowercase() to token, approve.from.lowercase() to approve.to)
        // Call data is a 4-byte selector, then the delegate word, then the amount word. bebc20 is
        // hex for 12500000, the raw form of 12.5 checked below.
        assertEquals("0x095ea7b3" + word(delegate) + word("bebc20"), approve.data)
        assertEquals("12500000", approval.metadata!!.delegateAmountRaw)

        val revocation = delegations.revoke(RevokeDelegationRequest(chain, "USDC", delegate)).getOrThrow()
        // Revoking uses the same selector with an amount word of zero.
        assertEquals("0x095ea7b3" + word(delegate) + word("0"), revocation.transactions!!.single().data)
        assertEquals(delegate, revocation.metadata!!.revokedAddress)

        val transfer = delegations.transferFrom(TransferFromRequest(chain, "USDC", delegate, recipient, "3")).getOrThrow()
        val transferTx = transfer.transactions!!.single()
        assertEquals(owner.lowercase(), transferTx.from.lowercase())
        // transferFrom data carries the delegate, recipient and amount words in that order. 2dc6c0
        // is hex for 3000000, the raw form of 3.
        assertEquals("0x23b872dd" + word(delegate) + word(recipient) + word("2dc6c0"), transferTx.data)
        assertEquals(recipient to "3000000", transfer.metadata.recipientAddress to transfer.metadata.amountRaw)
    }

    @Test
    fun submittedDelegationsAreSignedSentAndSeenInTheStatus() = runBlocking {
        createWallet()
        val delegations = portal.delegations
        // Collects progress callbacks in the order they fire.
        val steps = mutableListOf<DelegationSubmitProgress>()

        val approved = delegations.approveAndSubmit(ApproveDelegationRequest(chain, "USDC", delegate, "12.5"),
            DelegationSubmitOptions(onProgress = { steps.add(it) })).getOrThrow()
        val hash = approved.hashes.single()
        assertTrue(hash, Regex("0x[0-9a-f]{64}").matches(hash))
        // Expects one SIGNING step without a hash, then one SUBMITTED step carrying the same hash
        // that approveAndSubmit returned.
        assertEquals(listOf(DelegationSubmitStep.SIGNING to null, DelegationSubmitStep.SUBMITTED to hash), steps.map { it.step to it.hash })
        // The server's status now shows the submitted approval, as its raw amount.
        assertEquals(listOf("12500000"), status().map { it.delegateAmountRaw })

        val transferred = delegations.transferAndSubmit(TransferFromRequest(chain, "USDC", delegate, recipient, "3")).getOrThrow()
        assertTrue(transferred.hashes.single() != hash)

        val revoked = delegations.revokeAndSubmit(RevokeDelegationRequest(chain, "USDC", delegate)).getOrThrow()
        assertEquals(1, revoked.hashes.size)
        // After revoking, the status list is empty.
        assertEquals(emptyList<DelegationStatus>(), status())
    }

    @Test
    fun anErrorBodyFromTheBackendFailsTheCallBeforeAnythingIsSigned() = runBlocking {
        createWallet()
        // Marks the current log position, so only the requests made by this call are compared.
        val calls = server.log.size
        val failed = portal.delegations.approveAndSubmit(ApproveDelegationRequest(chain, "NOPE", delegate, "1"))
        val error = failed.exceptionOrNull()
        assertTrue(error is PortalException.Api.HttpRequestFailed)
        assertTrue(error!!.message!!.contains("NOPE"))
        // Exactly one request, the approval build, was made; the failure came back before any
        // signing request.
        assertEquals(listOf("POST /api/v3/clients/me/chains/$chain/assets/NOPE/approvals"), server.log.drop(calls))
        // A malformed delegate address also produces a failed Result rather than a thrown
        // exception.
        assertTrue(portal.delegations.getStatus(GetDelegationStatusRequest(chain, "USDC", "not-an-address")).isFailure)
    }
}
