/*
 * Runs a PortalConnect instance end to end against a local relay. Each test first calls pair(),
 * which builds a Portal aimed at the relay's url, optionally creates a wallet, subscribes one
 * queue per event name and waits for the first connect event. The tests then push dapp traffic
 * through the relay (proposals, signing requests, errors) and answer it with connect.emit or the
 * instance's own calls. They check both what the relay received, through relay.next and
 * relay.sent, and what the app heard, through await. Handlers run on other threads, so events
 * reach the test through blocking queues that wait with a timeout.
 */
package io.elnovan.android.connect

import io.elnovan.android.PortalTestBase
import io.elnovan.android.connect.data.SessionMessageData
import io.elnovan.android.connect.data.WebSocketMessageData
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.provider.data.PortalProviderRequestWithId
import io.elnovan.android.provider.data.SignatureReceivedEvent
import io.elnovan.android.utils.events.ConnectEvents
import io.elnovan.android.utils.http.data.WebSocketError
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.bouncycastle.util.encoders.Hex
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.ConnectRelay

/** PortalConnect as an app uses it, paired with a dapp through the stand-in connect relay. */
class PortalConnectTest : PortalTestBase() {
    /**
     * Chain id given to the instance; the relay's connect and approval payloads are expected to
     * carry it as a decimal string.
     */
    private val chainId = 11155111
    /**
     * Pairing uri with a 64-hex-digit topic part and a 64-hex-digit symKey. The relay echoes it in
     * its connect and chainChanged payloads, and the third test connects with it a second time.
     */
    private val uri = "wc:${"7f".repeat(32)}@2?relay-protocol=irn&symKey=${"c4".repeat(32)}"
    /**
     * JUnit builds a new test object for each test, so every test gets its own relay, which
     * stopRelay closes.
     */
    private val relay = ConnectRelay()
    /**
     * Emitted events kept by name, so a test can wait for one kind without consuming events of
     * another kind.
     */
    private val events = ConcurrentHashMap<String, LinkedBlockingQueue<Any>>()
    /**
     * Set only by pair(), so every test must call pair() before touching it.
     */
    private lateinit var connect: PortalConnect

    /**
     * Runs after each test, including one that failed midway, so the relay's listener is released
     * every time.
     */
    @After
    fun stopRelay() = relay.close()

    /** An app's Portal (approving each signature itself), optionally with a wallet, paired with the relay's dapp. */
    private fun pair(withWallet: Boolean): String? {
        // Signing is not auto-approved here; the second test answers each signing request itself
        // with an emit.
        val portal = newPortal(autoApprove = false, webSocketHost = relay.url)
        // Without a wallet, pair returns null. The first two tests need the address to match the
        // relay's payloads and the recovered signer.
        val address = if (withWallet) runBlocking { createWallet(portal).ethereumAddress } else null
        connect = portal.createPortalConnectInstance(chainId)
        // Subscribing before connect(uri) means events the relay sends right after pairing are
        // already queued.
        listOf("connect", "disconnect", "portal_connectError", "portal_dappSessionRequested", "portal_signingRequested",
            "portal_signatureReceived")
            .forEach { e -> connect.on(e) { queue(e).add(it) } }
        connect.connect(uri)
        // Blocks until the connect event arrives, so every test starts with a live pairing; the
        // event itself is dropped.
        await("connect")
        return address
    }

    /**
     * getOrPut on a concurrent map hands back the queue that was stored first, so a handler adding
     * events and the test polling for the same name always share one queue.
     */
    private fun queue(event: String) = events.getOrPut(event) { LinkedBlockingQueue() }
    /**
     * Takes the oldest event of that name, waiting up to 20 seconds. A timeout fails the test with
     * the event's name instead of returning null.
     */
    private fun await(event: String): Any = queue(event).poll(20, TimeUnit.SECONDS) ?: throw AssertionError("no $event event")

    @Test
    fun approvedSessionProposalReachesTheRelayWithTheConfiguredChains() {
        val address = pair(withWallet = true)!!
        // The relay keeps the instance's opening connect message. Its data holds the wallet
        // address, the chain id as a string and the pairing uri, and the handshake carried the API
        // key as a bearer token.
        val hello = relay.next("connect").getAsJsonObject("data")
        assertEquals(listOf(address, chainId.toString(), uri), listOf("address", "chainId", "uri").map { hello.get(it).asString })
        assertEquals("Bearer $API_KEY", relay.authorization)

        // Both proposals are queued before either is answered, so the checks below show that
        // answers are matched by proposal id, not by arrival order.
        val first = relay.proposeSession()
        val second = relay.proposeSession()
        // Proposals arrive in the order they were sent, so their ids line up with first and
        // second.
        val proposals = List(2) { await("portal_dappSessionRequested") as SessionMessageData }
        assertEquals(listOf(first, second), proposals.map { it.id })
        // Each answer reaches the relay once, for its own proposal only.
        connect.emit(ConnectEvents.DappSessionRejected.value, proposals[1])
        // The approval carries the proposal after addChainsToProposal. The check below uses
        // containsAll, so eip155:<chainId>, eip155:1 and eip155:137 must all be present, and extra
        // chains are allowed.
        connect.emit(ConnectEvents.DappSessionApproved.value, connect.addChainsToProposal(proposals[0]))

        val approved = relay.next("portal_dappSessionApproved").getAsJsonObject("data")
        assertEquals(listOf(first, relay.topic, address, chainId.toString()), listOf("id", "topic", "address", "chainId").map { approved.get(it).asString })
        // The chain list sits two params levels down, under requiredNamespaces.eip155.
        val chains = approved.getAsJsonObject("params").getAsJsonObject("params").getAsJsonObject("requiredNamespaces")
            .getAsJsonObject("eip155").getAsJsonArray("chains").map { it.asString }
        assertTrue(chains.containsAll(listOf("eip155:$chainId", "eip155:1", "eip155:137")))
        assertEquals(listOf(second), relay.sent("portal_dappSessionRejected").map { it.getAsJsonObject("data").get("id").asString })
        assertEquals(1, relay.sent("portal_dappSessionApproved").size)
    }

    @Test
    fun dappSigningRequestIsSignedOnApprovalAndRefusedOnRejection() {
        val address = pair(withWallet = true)!!
        val message = "Log in to the dapp"
        // personal_sign params are the message as 0x-prefixed hex followed by the signer address.
        // requestSigning returns the id the relay expects back as transactionId.
        val signed = relay.requestSigning("personal_sign", listOf("0x" + Hex.toHexString(message.toByteArray()), address))
        val approved = await("portal_signingRequested") as PortalProviderRequestWithId
        // Emitting approval with the received request is what makes the instance sign and send
        // signatureReceived to the relay.
        connect.emit(ConnectEvents.PortalSigningApproved.value, approved)

        val signature = relay.next("signatureReceived").getAsJsonObject("data")
        assertEquals(listOf(signed, relay.topic), listOf("transactionId", "topic").map { signature.get(it).asString })
        // Recovers the signer from the returned signature over the personal-message digest of the
        // original bytes and compares it with the wallet address in lower case. This checks the
        // signature itself, not just that one is present.
        assertEquals(address.lowercase(), signer(signature.get("transactionHash").asString, personalDigest(message.toByteArray())))
        // The app hears of the signature too, matched to the approved request.
        val received = await("portal_signatureReceived") as SignatureReceivedEvent
        assertEquals(listOf(approved.id, signature.get("transactionHash").asString), listOf(received.id, received.signature))

        // A second request on the same pairing exercises the reject path.
        val refused = relay.requestSigning("personal_sign", listOf("0x" + Hex.toHexString("Drain it".toByteArray()), address))
        val request = await("portal_signingRequested") as PortalProviderRequestWithId
        connect.emit(ConnectEvents.PortalSigningRejected.value, request)
        val rejection = relay.next("signatureRejected").getAsJsonObject("data")
        assertEquals(refused, rejection.get("transactionId").asString)
        assertFalse(rejection.has("transactionHash"))
        // The app hears that the request ended declined.
        assertTrue(await("portal_connectError") is PortalException.Provider.UserDeclinedApproval)
        // Only the approved request ever produced a signatureReceived message.
        assertEquals(1, relay.sent("signatureReceived").size)
    }

    @Test
    fun chainChangeSessionQueryErrorAndDisconnectGoThroughTheRelay() {
        // No wallet is needed, because nothing in this test is signed.
        pair(withWallet = false)
        // Connecting again to the same uri keeps the live session's handlers.
        connect.connect(uri)
        // The relay sets its topic once pairing completes, and the disconnect below clears it.
        val topic = relay.topic!!
        // The chain change reaches the relay with the topic, the uri and the new id as a string.
        connect.updateChain(137)
        val changed = relay.next("portal_chainChanged").getAsJsonObject("data")
        assertEquals(listOf(topic, uri, "137"), listOf("topic", "uri", "chainId").map { changed.get(it).asString })
        connect.emitGetSessionRequest("request-42", topic)
        assertEquals("request-42", relay.next("portal_getSessionRequest").getAsJsonObject("data").get("requestId").asString)

        // An error frame from the relay reaches the app as a WebSocketError holding its message
        // and code. It is compared with a newly built instance.
        relay.sendError(4100, "Session expired")
        assertEquals(WebSocketError("Session expired", 4100), await("portal_connectError"))

        // userInitiated reaches the relay as the string true.
        connect.disconnect(userInitiated = true)
        val bye = relay.next("disconnect").getAsJsonObject("data")
        assertEquals(listOf(topic, "true"), listOf("topic", "userInitiated").map { bye.get(it).asString })
        assertEquals(topic, (await("disconnect") as WebSocketMessageData).topic)
        assertNull(relay.topic)
        // The connected flag may still be true after the disconnect event, so the test polls every
        // 20 ms for up to 10 seconds before asserting.
        val deadline = System.currentTimeMillis() + 10_000
        while (connect.connected && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(connect.connected)
        // Only one connect message reached the relay, so the repeated connect(uri) earlier did not
        // open a second session.
        assertEquals(1, relay.sent("connect").size)
    }
}
