/*
 * Drives wallet creation, lookup and keychain removal through Portal against the stub backend from
 * PortalTestBase. Each test either creates a wallet on this device with createWallet or plants one
 * in the backend with backendWallet. It then checks the answers about address, existence, presence
 * on the device, backup and recovery. Several tests set the OrThrow forms, which throw
 * IllegalArgumentException on a malformed chain id or an unsupported namespace, against the
 * deprecated lenient forms, which answer false or null for the same input.
 */
package io.elnovan.android

import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.utils.events.MetricsEvents
import org.bitcoinj.core.Base58
import stubs.StubServer
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.PortalLogLevel
import android.util.Log
import org.robolectric.shadows.ShadowLog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PortalWalletTest : PortalTestBase() {

    @Test
    fun createWalletReturnsBothAddressesThatTheQueriesThenAnswer() = runBlocking<Unit> {
        val wallet = createWallet()
        assertTrue(wallet.ethereumAddress.matches(Regex("0x[0-9a-fA-F]{40}")))
        // The Solana address is Base58 text; decoding it to 32 bytes checks only its length, not
        // the key behind it.
        assertEquals(32, Base58.decode(wallet.solanaAddress).size)
        // Any eip155 chain id, here 8453, answers with the same address as the namespace, so
        // lookups go by namespace and not by chain.
        assertEquals(wallet.ethereumAddress, portal.getAddress("eip155:8453"))
        assertEquals(wallet.solanaAddress, portal.requireAddress(PortalNamespace.SOLANA))
        assertTrue(portal.doesWalletExistOrThrow() && portal.doesWalletExistOrThrow(PortalNamespace.SOLANA))
        // isWalletOnDevice looks at the local keychain, unlike doesWalletExist, which the later
        // tests show follows the backend.
        assertTrue(portal.isWalletOnDeviceOrThrow("eip155:1") && portal.isWalletOnDeviceOrThrow(PortalNamespace.SOLANA))
        // Not backed up yet, so there is nothing to recover from.
        assertFalse(portal.isWalletBackedUpOrThrow())
        assertEquals(emptyList<BackupMethods>(), portal.availableRecoveryMethods())
        assertFalse(portal.isWalletRecoverableOrThrow())
        // single fails if the backend recorded the WalletCreated event zero times or more than
        // once.
        assertEquals(wallet.ethereumAddress, state.trackedEvents.single { it.name == MetricsEvents.WalletCreated.eventName }.properties["address"])
    }

    @Test
    fun createWalletWithAnUnknownApiKeyFailsAsAResult() = runBlocking<Unit> {
        val stranger = newPortal(apiKey = "not-a-client-key")
        // A rejected key surfaces as a failed Result rather than a thrown exception, and the empty
        // state.wallets shows that nothing was stored.
        assertTrue(stranger.createWallet().isFailure)
        assertTrue(state.wallets.isEmpty())
    }

    @OptIn(io.elnovan.android.annotations.UpgradeFromV3::class)
    @Test
    fun generateSolanaWalletNeedsTheEthereumWalletAndKeepsAnExistingSolanaOne() = runBlocking<Unit> {
        assertTrue(portal.generateSolanaWallet().exceptionOrNull() is PortalException.Mpc.Eip155WalletNotFound)
        // Refused while a generation runs, it leaves that generation's in-progress flag set.
        var refused: Boolean? = null
        // The lambda runs while the generation is under way; the null check keeps the nested
        // runBlocking checks to the first call.
        val wallet = portal.createWallet {
            if (refused == null) refused = runBlocking {
                portal.generateSolanaWallet().exceptionOrNull() is PortalException.Mpc.Eip155WalletNotFound &&
                    portal.createWallet().exceptionOrNull() is PortalException.Mpc.WalletModificationAlreadyInProgress
            }
        }.getOrThrow()
        assertEquals(true, refused)
        // The reference is kept so the identity check below can show that the backend record was
        // not replaced.
        val solanaWallet = state.wallets.getValue("ED25519")
        assertEquals(wallet.solanaAddress, portal.generateSolanaWallet().getOrThrow())
        // === rather than equals: generateSolanaWallet returned the existing address without
        // creating a new ED25519 wallet.
        assertTrue(solanaWallet === state.wallets.getValue("ED25519"))
    }

    @Test
    fun deleteKeychainTakesTheWalletOffTheDeviceOnly() = runBlocking<Unit> {
        val wallet = createWallet()
        // These remove only the entries of older SDK versions; the wallet's shares stay.
        portal.deleteAddress()
        portal.deleteSigningShare()
        assertTrue(portal.isWalletOnDeviceOrThrow())
        // deleteKeychain clears the shares of both curves, as the two checks that follow show.
        assertTrue(portal.deleteKeychain().isSuccess)
        assertFalse(portal.isWalletOnDeviceOrThrow())
        assertFalse(portal.isWalletOnDeviceOrThrow(PortalNamespace.SOLANA))
        // The backend still has it: the wallet exists and can be recovered onto the device.
        assertTrue(portal.doesWalletExistOrThrow())
        // With the local entries gone, the address can only come from the backend.
        assertEquals(wallet.ethereumAddress, portal.getAddress("eip155:1"))
    }

    @Test
    fun webSocketIsAllowedOnlyWhenTheMpcServerAnswersItsHealthCheck() = runBlocking<Unit> {
        assertTrue(portal.isWebSocketAllowed())
        // A server closed right after it starts leaves a host that nothing answers on, so the
        // health check fails.
        val gone = StubServer().also { it.close() }
        assertFalse(Portal(API_KEY, apiHost = server.host, mpcHost = gone.host).isWebSocketAllowed())
    }

    @Test
    fun walletMadeElsewhereIsKnownByTheBackendButNotOnThisDevice() = runBlocking {
        // Completed signing shares and a PASSWORD backup on both curves make every query below
        // answer yes, except the one about the device.
        backendWallet(signingStatus = "completed", backup = "PASSWORD")
        assertEquals(BACKEND_EVM_ADDRESS, portal.getAddress("eip155:1"))
        assertEquals(BACKEND_SOLANA_ADDRESS, portal.requireAddress(PortalNamespace.SOLANA))
        // A full Solana chain id resolves to the same wallet as the SOLANA namespace.
        assertTrue(portal.doesWalletExistOrThrow("solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp"))
        assertFalse(portal.isWalletOnDeviceOrThrow())
        assertTrue(portal.isWalletBackedUpOrThrow(PortalNamespace.EIP155))
        // The backup method string PASSWORD comes back as BackupMethods.Password, for any eip155
        // chain.
        assertEquals(listOf(BackupMethods.Password), portal.availableRecoveryMethods("eip155:137"))
        assertTrue(portal.isWalletRecoverableOrThrow(PortalNamespace.SOLANA))
    }

    @Test
    fun walletWhoseSigningShareWasNeverStoredDoesNotExist() = runBlocking {
        // Signing share pairs are added, but with status incomplete and no backup pairs.
        backendWallet(signingStatus = "incomplete")
        assertFalse(portal.doesWalletExistOrThrow())
        assertFalse(portal.isWalletBackedUpOrThrow())
        assertEquals(emptyList<BackupMethods>(), portal.availableRecoveryMethods(PortalNamespace.SOLANA))
        assertFalse(portal.isWalletRecoverableOrThrow("eip155:1"))
    }

    @Test
    fun mistakesInChainIdsAndNamespaces() = runBlocking {
        // Before any wallet: no address, and requireAddress names the chain.
        assertNull(portal.getAddress("eip155:1"))
        // The message names the namespace, so a caller can tell which chain lacked a wallet.
        val missing = assertThrows(IllegalArgumentException::class.java) { runBlocking { portal.requireAddress(PortalNamespace.EIP155) } }
        assertTrue(missing.message!!.contains("EIP155"))
        // A wallet that exists and is backed up, so a lenient false below can only come from the mistake.
        backendWallet(signingStatus = "completed", backup = "PASSWORD")
        // A chain id without its namespace: the OrThrow forms say so, the lenient forms answer false.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { portal.doesWalletExistOrThrow("11155111") } }
        @Suppress("DEPRECATION")
        assertFalse(portal.doesWalletExist("11155111"))
        @Suppress("DEPRECATION")
        assertFalse(portal.isWalletRecoverable("11155111"))
        // getAddress has no OrThrow form and also answers null for an id without a namespace.
        assertNull(portal.getAddress("11155111"))
        // A namespace the keychain has no curve for.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { portal.isWalletOnDeviceOrThrow(PortalNamespace.BIP122) } }
        @Suppress("DEPRECATION")
        assertFalse(portal.isWalletOnDevice(PortalNamespace.BIP122))
        @Suppress("DEPRECATION")
        assertFalse(portal.isWalletBackedUp(PortalNamespace.BIP122))
        // Unlike the two OrThrow checks just above, availableRecoveryMethods answers an
        // unsupported namespace with an empty list.
        assertEquals(emptyList<BackupMethods>(), portal.availableRecoveryMethods(PortalNamespace.BIP122))
    }

    @Test
    fun setLogLevelLetsTheSdkLogFromThatLevelUp() = runBlocking {
        // A Portal starts silent: the failed lookup below is swallowed without a trace.
        assertNull(portal.getAddress("eip155:1"))
        // ShadowLog captures android.util.Log calls, so an empty list under the PortalSDK tag
        // means nothing was logged.
        assertTrue(ShadowLog.getLogsForTag("PortalSDK").isEmpty())
        portal.setLogLevel(PortalLogLevel.WARN)
        assertNull(portal.getAddress("eip155:1"))
        val logs = ShadowLog.getLogsForTag("PortalSDK")
        // The same failed lookup now logs a warning tagged [KEYCHAIN], while DEBUG and INFO stay
        // filtered out.
        assertTrue(logs.any { it.type == Log.WARN && it.msg.contains("[KEYCHAIN]") })
        assertTrue(logs.none { it.type == Log.DEBUG || it.type == Log.INFO })
    }
}
