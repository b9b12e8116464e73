/*
 * Checks Portal's event handlers: on receives every ChainChanged, once only the first, updateChain
 * emits ChainChanged with the new chain id, and emitting an event nobody listens to does not fail.
 */
package io.elnovan.android

import io.elnovan.android.utils.events.PortalEvents
import org.junit.Assert.assertEquals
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
}
