package io.elnovan.android

import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.provider.data.PortalProviderRequestWithId
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.utils.events.PortalEvents
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PortalEventsTest : PortalTestBase() {

    @Test
    fun onOnceAndEmitReachTheProviderAndUpdateChainEmitsChainChanged() {
        val every = mutableListOf<Any?>()
        val first = mutableListOf<Any?>()
        portal.on(PortalEvents.ChainChanged) { every.add(it) }
        portal.once(PortalEvents.ChainChanged) { first.add(it) }
        portal.updateChain("eip155:137")
        portal.emit(PortalEvents.ChainChanged, "eip155:1")
        // An event nobody listens to is dropped quietly.
        portal.emit(PortalEvents.PortalSignatureReceived, "0x00")
        assertEquals(listOf("eip155:137", "eip155:1"), every)
        assertEquals(listOf("eip155:137"), first)
    }

    @Test
    fun signingWithoutAutoApproveNeedsASigningRequestedHandler() {
        val p = newPortal(autoApprove = false)
        assertThrows(PortalException.Provider.NoBindingForSigningApprovalFound::class.java) {
            runBlocking { p.request("eip155:11155111", PortalRequestMethod.personal_sign, listOf("0x68656c6c6f", "0x0")) }
        }
    }

    @Test
    fun aRejectingHandlerMakesTheSigningRequestFail() {
        val p = newPortal(autoApprove = false)
        val requested = mutableListOf<PortalProviderRequestWithId>()
        p.on(PortalEvents.PortalSigningRequested) { request ->
            requested.add(request as PortalProviderRequestWithId)
            p.emit(PortalEvents.PortalSigningRejected, request)
        }
        assertThrows(PortalException.Provider.UserDeclinedApproval::class.java) {
            runBlocking { p.request("eip155:11155111", PortalRequestMethod.personal_sign, listOf("0x68656c6c6f", "0x0")) }
        }
        assertEquals(PortalRequestMethod.personal_sign, requested.single().method)
        assertEquals("eip155:11155111", requested.single().chainId)
    }
}
