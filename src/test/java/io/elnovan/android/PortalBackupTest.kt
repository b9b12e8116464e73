package io.elnovan.android

import com.google.gson.Gson
import io.elnovan.android.annotations.UpgradeFromV3
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.data.BackupConfigs
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.PasswordStorageConfig
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.storage.mobile.Keychain
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.PortalEncryption
import kotlinx.coroutines.runBlocking
import org.bitcoinj.core.Base58
import org.bitcoinj.core.ECKey
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.FirebaseTbs
import java.math.BigInteger

/** Backing up, recovering and ejecting the wallet through Portal, with Password and Firebase storage. */
class PortalBackupTest : PortalTestBase() {
    private val pw = BackupConfigs(PasswordStorageConfig("correct horse battery staple"))

    /** The address of an ejected secp256k1 key (hex) and of an ejected Solana keypair (base58 of seed || public key). */
    private fun ethereumAddressOf(privateKey: String) =
        ethereumAddress(ECKey.fromPrivate(BigInteger(1, Hex.decode(privateKey.removePrefix("0x"))), false).pubKey)

    private fun solanaAddressOf(keypair: String) =
        Base58.encode(Ed25519PrivateKeyParameters(Base58.decode(keypair), 0).generatePublicKey().encoded)

    /** The address whose key made the wallet's personal_sign signature of a message. */
    private suspend fun personalSigner(): String {
        val message = "Recovered?".toByteArray()
        val signature = portal.request("eip155:11155111", PortalRequestMethod.personal_sign,
            listOf("0x" + Hex.toHexString(message), portal.getAddress("eip155:1")!!)).result as String
        return signer(signature, personalDigest(message))
    }

    @Test
    fun passwordBackupRecoversTheWalletAfterTheDeviceLostIt() = runBlocking<Unit> {
        val wallet = createWallet()
        val backup = portal.backupWallet(BackupMethods.Password, pw)
        assertTrue(backup.storageCallback().getOrThrow())
        portal.deleteKeychain().getOrThrow()
        assertFalse(portal.isWalletOnDeviceOrThrow())

        // A wrong password cannot open the backup, and leaves the device as it was.
        assertThrows(PortalException.Mpc.MpcResultError::class.java) {
            runBlocking { portal.recoverWallet(backup.cipherText, BackupMethods.Password, BackupConfigs(PasswordStorageConfig("wrong"))) }
        }
        assertFalse(portal.isWalletOnDeviceOrThrow())

        assertEquals(wallet.ethereumAddress, portal.recoverWallet(backup.cipherText, BackupMethods.Password, pw))
        assertTrue(portal.isWalletOnDeviceOrThrow(PortalNamespace.SOLANA))
        assertEquals(wallet.ethereumAddress.lowercase(), personalSigner())
    }

    @Test
    fun firebaseBackupRecoversTheWalletWithAFreshTokenAfterA401() = runBlocking<Unit> {
        FirebaseTbs().use { tbs ->
            // The app's token source: a token that has expired, then fresh ones of the signed-in user.
            fun tokens(): suspend () -> String {
                var first = true
                return { if (first) "expired-id-token".also { first = false } else tbs.signIn("firebase-user") }
            }
            val wallet = createWallet()
            // A method the app has not configured yet is refused and leaves the wallet free for the next backup or recovery.
            fun refused(call: suspend () -> Any) =
                assertThrows(PortalException.Mpc.BackupMethodNotConfigured::class.java) { runBlocking { call() } }
            refused { portal.backupWallet(BackupMethods.Firebase) }
            portal.configureFirebaseStorage(tokens(), tbs.host)
            val backup = portal.backupWallet(BackupMethods.Firebase)
            portal.deleteKeychain().getOrThrow()
            refused { portal.recoverWallet(backup.cipherText, BackupMethods.Gdrive) }

            portal.configureFirebaseStorage(tokens(), tbs.host)
            assertEquals(wallet.ethereumAddress, portal.recoverWallet(backup.cipherText, BackupMethods.Firebase))
            assertEquals(listOf("PUT", "GET", "GET"), tbs.server.log.map { it.substringBefore(' ') })
            assertEquals(wallet.ethereumAddress.lowercase(), personalSigner())
        }
    }

    @Test
    fun ejectWithTheBackupKeptByTheBackendReturnsTheWalletsKeyOnce() = runBlocking<Unit> {
        state.backupWithPortalEnabled = true
        val wallet = createWallet()
        portal.backupWallet(BackupMethods.Password, pw)

        val privateKey = portal.ejectPrivateKey(backupMethod = BackupMethods.Password, backupConfigs = pw)
        assertEquals(wallet.ethereumAddress.lowercase(), ethereumAddressOf(privateKey))
        assertNotNull(state.ejectedAt)
        // The key is handed out only while the backend accepts the ejection.
        assertThrows(PortalException.Mpc.UnableToNotifyEjection::class.java) {
            runBlocking { portal.ejectPrivateKey(backupMethod = BackupMethods.Password, backupConfigs = pw) }
        }
    }

    @Test
    fun ejectOfBothNamespacesWithTheSharesTheAppAndTheCustodianKept() = runBlocking<Unit> {
        val wallet = createWallet()
        val backup = portal.backupWallet(BackupMethods.Password, pw)
        // The custodian's copies of the organisation's backup shares.
        val org = state.wallets.mapValues { it.value.backupSharePairs.last().orgShare }

        val keys = portal.ejectPrivateKey(backup.cipherText, org["SECP256K1"], org["ED25519"], BackupMethods.Password, pw)
        assertEquals(wallet.ethereumAddress.lowercase(), ethereumAddressOf(keys.getValue(PortalNamespace.EIP155)))
        assertEquals(wallet.solanaAddress, solanaAddressOf(keys.getValue(PortalNamespace.SOLANA)))
    }

    @OptIn(UpgradeFromV3::class)
    @Test
    fun generateSolanaAndBackupOnADeviceWithOnlyTheEip155Wallet() = runBlocking<Unit> {
        val ethereumAddress = createWallet().ethereumAddress
        // A device from before Solana: only the EIP155 share on the device and its wallet on the backend.
        val keychain = Keychain().apply { api = portal.api }
        keychain.storeShares(Gson().toJson(keychain.getShares()!!.filterKeys { it == PortalCurve.SECP256K1 }))
        state.wallets.remove("ED25519")
        portal.api.refreshClient()
        assertFalse(portal.isWalletOnDeviceOrThrow(PortalNamespace.SOLANA))

        portal.generateSolanaAndBackup(BackupMethods.Password, pw).getOrThrow()
        assertTrue(portal.isWalletOnDeviceOrThrow(PortalNamespace.SOLANA))
        assertEquals(ethereumAddress, portal.getAddress("eip155:1"))
        // The device's metadata, reloaded after the backup, reads back with the new address.
        assertEquals(portal.getAddress(PortalNamespace.SOLANA), keychain.getMetadata()!!.addresses!![PortalNamespace.SOLANA])
        for (ns in listOf(PortalNamespace.EIP155, PortalNamespace.SOLANA)) {
            assertTrue(portal.isWalletBackedUpOrThrow(ns))
            assertEquals(listOf(BackupMethods.Password), portal.availableRecoveryMethods(ns))
            assertTrue(portal.isWalletRecoverableOrThrow(ns))
        }
    }

    /** The backups above go through PasswordStorage, which would not notice the argument order swapped on both sides. */
    @Test
    fun portalEncryptionDecryptsWhatItEncryptedWithThePassword() {
        val encryption = PortalEncryption(PortalMobileMpc())
        val sealed = encryption.encryptWithPassword("backup contents", "pw")
        assertEquals("backup contents", encryption.decryptWithPassword(sealed.cipherText, "pw"))
    }

    @Test
    fun backupWithoutAWalletOnTheDeviceFails() = runBlocking<Unit> {
        assertThrows(PortalException.Wallet.WalletNotOnDevice::class.java) {
            runBlocking { portal.backupWallet(BackupMethods.Password, pw) }
        }
    }
}
