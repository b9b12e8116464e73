/*
 * Runs Portal's wallet backup and recovery under Robolectric, both with the Passkey method against
 * the WebAuthn service and passkey device from the stubs package, and with Google Drive against
 * the GoogleDrive stub. onApp starts each app call in a GlobalScope coroutine and keeps idling the
 * main looper until the call completes, so work the call posts to the main thread can run while
 * the test waits. configureDrive must come before any Drive backup, because it configures Portal's
 * storage and then gives it a GDriveClient whose sign-in goes to GoogleSignInStub and whose HTTP
 * goes to the stub's base URL. The tests then check what ended up on the passkey device, in the
 * service's credentials or in the account's Drive files, and whether recovery gives back the
 * wallet's address.
 */
package io.elnovan.android

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import com.google.gson.JsonParser
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.storage.cloud.google.GDriveClient
import io.elnovan.android.storage.cloud.google.GoogleStorage
import io.elnovan.android.storage.cloud.google.UserRecoverableGDriveException
import io.elnovan.android.storage.cloud.google.data.StorageAuthError
import io.elnovan.android.storage.cloud.google.data.GDriveBackupOption
import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration
import io.elnovan.android.utils.requesters.HttpRequester
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.GoogleDrive
import stubs.GoogleSignInStub
import stubs.PasskeyDevice
import stubs.WebAuthnService

/** Backing up and recovering through Portal with Passkey and Google Drive storage. */
class PortalCloudBackupTest : PortalTestBase() {
    /**
     * The user the sign-in stub signs in as by default, and the owner whose Drive files the
     * assertions list.
     */
    private val account = "someone@gmail.com"

    /** The app's screen in front, as when the user taps "Back up". */
    private fun showActivity() = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    /**
     * Runs an app call in an app's coroutine (on the main thread if [onMain]) while the main looper
     * serves it; [meanwhile] is the user acting on the screen.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> onApp(onMain: Boolean = false, meanwhile: () -> Unit = {}, block: suspend () -> T): T {
        // The error is carried out as a value and rethrown by getOrThrow below, so assertThrows
        // sees the exception the call itself threw.
        val call = GlobalScope.async(if (onMain) Dispatchers.Main else Dispatchers.IO) { runCatching { block() } }
        val mainLooper = shadowOf(Looper.getMainLooper())
        // Work posted to the main thread, including a coroutine on Dispatchers.Main, runs only
        // when the looper is idled here; without this loop a call with onMain set would never
        // start. meanwhile runs after each idle so the user can answer a screen the call opened,
        // and the short sleep lets an IO call progress between passes.
        while (!call.isCompleted) {
            mainLooper.idle()
            meanwhile()
            Thread.sleep(2)
        }
        // The call has already completed, so await returns at once.
        return runBlocking { call.await() }.getOrThrow()
    }

    /**
     * Sets up Passkey storage with a relying party id, the device's app origin as the one allowed
     * origin and the WebAuthn service's host, so BackupMethods.Passkey goes through this service.
     */
    private fun configurePasskeys(webAuthn: WebAuthnService) =
        portal.configurePasskeyStorage("elnovan.io", listOf(PasskeyDevice.appOrigin), webAuthn.host)

    /** Portal's Google Drive storage, configured as the app does, signing in with the Google sign-in stand-in. */
    private fun configureDrive(drive: GoogleDrive, option: GDriveBackupOption, signOutAfterUse: Boolean = false, user: String = account): GoogleStorage {
        val config = GDriveConfiguration("client-id.apps.googleusercontent.com", option, signOutAfterUse)
        // Configuring first and fetching the storage afterwards means setup applies to the storage
        // Portal will use for BackupMethods.Gdrive.
        portal.configureGoogleStorage(config)
        return (portal.getBackupStorage(BackupMethods.Gdrive) as GoogleStorage).apply {
            // setup replaces the client so that sign-in and Drive requests reach the stub rather
            // than Google.
            setup(config, GDriveClient(option, GoogleSignInStub(config, drive, user), HttpRequester(drive.baseUrl)))
        }
    }

    @Test
    fun passkeyBackupRegistersAPasskeyThenSignsInWithItAndRecoversTheWalletAfterTheKeychainIsDeleted() {
        // The device is installed before the screen is shown and storage is configured.
        PasskeyDevice.install()
        showActivity()
        WebAuthnService().use { webAuthn ->
            configurePasskeys(webAuthn)
            val wallet = runBlocking { createWallet() }
            // With no passkey on the device yet, this first backup registers one.
            onApp { portal.backupWallet(BackupMethods.Passkey) }
            assertEquals(1, PasskeyDevice.passkeys.size)
            // The passkey on the device and the credential the service stores under API_KEY are
            // the same one.
            assertEquals(PasskeyDevice.passkeys.map { it.id }, webAuthn.credentials.getValue(API_KEY).map { it.id })
            // Kept so the second backup can be shown to replace the key.
            val firstKey = webAuthn.credentials.getValue(API_KEY).single().encryptionKey

            // A second backup signs in with the registered passkey and replaces its key.
            val backup = onApp { portal.backupWallet(BackupMethods.Passkey) }
            assertEquals(1, PasskeyDevice.passkeys.size)
            assertTrue(webAuthn.credentials.getValue(API_KEY).single().encryptionKey != firstKey)

            // With the local keychain gone, recovery can only succeed through the backup and the
            // passkey.
            onApp { portal.deleteKeychain().getOrThrow() }
            assertEquals(wallet.ethereumAddress, onApp { portal.recoverWallet(backup.cipherText, BackupMethods.Passkey) })
            // The count shows two assertions with the passkey after registration: the second
            // backup and the recovery.
            assertEquals(2, PasskeyDevice.passkeys.single().signCount)
        }
    }

    @Test
    fun passkeyRecoveryFailsWhenTheDeviceNoLongerHasThePasskey() {
        PasskeyDevice.install()
        showActivity()
        WebAuthnService().use { webAuthn ->
            configurePasskeys(webAuthn)
            runBlocking { createWallet() }
            val backup = onApp { portal.backupWallet(BackupMethods.Passkey) }
            // The service still holds the credential, but the device has nothing to sign with.
            PasskeyDevice.passkeys.clear()
            onApp { portal.deleteKeychain().getOrThrow() }

            assertThrows(PortalException.Storage.PasskeyOperationError::class.java) {
                onApp { portal.recoverWallet(backup.cipherText, BackupMethods.Passkey) }
            }
            // A failed recovery leaves no wallet on the device.
            assertFalse(runBlocking { portal.isWalletOnDeviceOrThrow() })
        }
    }

    @Test
    fun canUsePasskeysNeedsACredentialProviderAndAnUpToDatePlayServices() {
        showActivity()
        WebAuthnService().use { webAuthn ->
            // Android 14 and later without Play Services.
            PasskeyDevice.install(gmsVersionCode = null, withProvider = false)
            // Storage is configured once; each install below changes only the device the check
            // sees.
            configurePasskeys(webAuthn)
            assertFalse(onApp { portal.canUsePasskeys() })

            // Play Services present but no credential provider.
            PasskeyDevice.install(withProvider = false)
            assertFalse(onApp { portal.canUsePasskeys() })

            // A provider, but a Play Services version the check turns down.
            PasskeyDevice.install(gmsVersionCode = 230000000)
            assertFalse(onApp { portal.canUsePasskeys() })

            // With the install defaults the check passes.
            PasskeyDevice.install()
            assertTrue(onApp { portal.canUsePasskeys() })
        }
    }

    @Test
    fun canUsePasskeysBeforeConfiguringPasskeyStorageThrows() {
        // Without configurePasskeyStorage the check throws instead of answering false.
        assertThrows(PortalException.Storage.PasskeyStorageNotConfigured::class.java) {
            runBlocking { portal.canUsePasskeys() }
        }
    }

    /** The Drive file name that a platform's SDK gives this client's backup. */
    private suspend fun backupName(platform: String): String {
        // The client gives the custodian id and client id that the MPC library hashes.
        val client = portal.api.getClient()
        // getCustodianIdClientIdHashes takes the two ids as JSON and returns JSON whose data
        // object holds one hash per platform key.
        val hashes = PortalMobileMpc().getCustodianIdClientIdHashes("""{"custodianId":"${client.custodian.id}","clientId":"${client.id}"}""")
        // For example, platform "ios" picks data.ios, and ".txt" is appended to it to give the
        // file name.
        return JsonParser.parseString(hashes).asJsonObject.getAsJsonObject("data").get(platform).asString + ".txt"
    }

    @Test
    fun googleDriveBackupLandsUnderTheHashedNameAndRecoversTheWallet() = runBlocking<Unit> {
        GoogleDrive().use { drive ->
            configureDrive(drive, GDriveBackupOption.AppDataFolder)
            val wallet = createWallet()
            // The returned cipherText is what recovery needs alongside the share kept on Drive.
            val backup = portal.backupWallet(BackupMethods.Gdrive)

            // Exactly one file is in the account's app data, and it carries the default platform's
            // hashed name.
            assertEquals(listOf(backupName("default")), drive.filesOf(account, appData = true).map { it.name })

            portal.deleteKeychain().getOrThrow()
            assertEquals(wallet.ethereumAddress, portal.recoverWallet(backup.cipherText, BackupMethods.Gdrive))
        }
    }

    @Test
    fun googleDriveBackupInACustomFolderReplacesTheEarlierFileAndIsFoundByTheAppDataFallback() = runBlocking<Unit> {
        GoogleDrive().use { drive ->
            configureDrive(drive, GDriveBackupOption.CustomFolder())
            val wallet = createWallet()
            portal.backupWallet(BackupMethods.Gdrive)
            // Backing up twice must still leave a single file, which single() below enforces.
            val backup = portal.backupWallet(BackupMethods.Gdrive)

            // Splits the account's visible files into folders and everything else by Drive's
            // folder MIME type.
            val (folder, file) = drive.filesOf(account, appData = false).partition { it.mimeType == "application/vnd.google-apps.folder" }
            assertEquals(GDriveBackupOption.DEFAULT_GDRIVE_FOLDER_NAME, folder.single().name)
            // The backup file sits inside the default-named folder.
            assertEquals(listOf(folder.single().id), file.single().parents)
            // Saved by the iOS app under its own name, the backup is still found when AppData, empty
            // here, falls back to the custom folder.
            val ios = backupName("ios")
            // Keeps the file's id, owner, MIME type, parents and content, changing only its name
            // to the iOS one.
            drive.files.replaceAll { if (it === file.single()) GoogleDrive.DriveFile(it.id, it.owner, ios, it.mimeType, it.parents, false, it.content) else it }
            // Reconfiguring gives Portal storage that looks in AppData first and then falls back
            // to the custom folder.
            val storage = configureDrive(drive, GDriveBackupOption.AppDataFolderWithFallback)
            portal.deleteKeychain().getOrThrow()
            assertEquals(wallet.ethereumAddress, portal.recoverWallet(backup.cipherText, BackupMethods.Gdrive))
            // Deleting the backup finds it there too.
            assertTrue(storage.delete())
            // Only the folder is left once the file is deleted.
            assertEquals(listOf(folder.single().id), drive.filesOf(account, appData = false).map { it.id })
        }
    }

    @Test
    fun googleSignInStateFollowsSignInSignOutAndSignOutAfterUse() = runBlocking<Unit> {
        GoogleDrive().use { drive ->
            val storage = configureDrive(drive, GDriveBackupOption.AppDataFolder, signOutAfterUse = true)
            // Configuring with signOutAfterUse does not sign anyone in.
            assertFalse(storage.isSignedIn())
            assertTrue(storage.signIn())
            assertTrue(storage.isSignedIn())
            storage.signOut()
            awaitSignedOut(storage)

            // The backup signs in for the upload and out again afterwards.
            createWallet()
            portal.backupWallet(BackupMethods.Gdrive)
            // The upload reached the account's app data as exactly one file.
            assertEquals(1, drive.filesOf(account, appData = true).size)
            awaitSignedOut(storage)
        }
    }

    /** GoogleStorage signs out in the background; the state follows shortly. */
    private suspend fun awaitSignedOut(storage: GoogleStorage) {
        // Polls every 10 ms for up to 5 s; the final assertion fails if the state never turned.
        val deadline = System.currentTimeMillis() + 5000
        while (storage.isSignedIn() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(storage.isSignedIn())
    }

    @Test
    fun googleSignInWithoutAnAccountChosenFailsWithEitherAuth() {
        // The app's merged manifest carries Play services' version tag (from play-services-basement).
        val app = RuntimeEnvironment.getApplication()
        (app.applicationInfo.metaData ?: Bundle().also { app.applicationInfo.metaData = it })
            .putInt("com.google.android.gms.version", 12451000)
        // The device is installed before the activity is shown.
        PasskeyDevice.install()
        // The activity is kept so the test can see and answer the screens started from it.
        val activity = showActivity().get()

        // The default auth shows Google's sign-in screen for a result; the user leaves it without choosing.
        portal.configureGoogleStorage(GDriveConfiguration("client-id.apps.googleusercontent.com", GDriveBackupOption.AppDataFolder))
        // No setup call here, so this storage signs in through its own configured auth rather than
        // the stub.
        val storage = portal.getBackupStorage(BackupMethods.Gdrive) as GoogleStorage
        // Run on the main thread, as the app's UI would call it.
        assertFalse(onApp(onMain = true) { storage.isSignedIn() })
        // Counts the sign-in screens the user answers.
        var screens = 0
        assertThrows(StorageAuthError::class.java) {
            // After each idle, any screen started for a result is answered with RESULT_CANCELED;
            // nextStartedActivityForResult hands each one over only once, so each screen is
            // counted once.
            onApp(onMain = true, meanwhile = {
                shadowOf(activity).nextStartedActivityForResult?.let {
                    screens++
                    shadowOf(activity).receiveResult(it.intent, Activity.RESULT_CANCELED, null)
                }
            }) { storage.signIn() }
        }
        // Exactly one sign-in screen was shown before the error.
        assertEquals(1, screens)

        // The new auth asks the device's credential providers for a Google account; there is none.
        portal.configureGoogleStorage(GDriveConfiguration("client-id.apps.googleusercontent.com", GDriveBackupOption.AppDataFolder,
            useNewExperimentalGoogleAuthApi = true))
        // A new storage is fetched because the configuration changed.
        val newStorage = portal.getBackupStorage(BackupMethods.Gdrive) as GoogleStorage
        // This auth fails with UserRecoverableGDriveException rather than StorageAuthError.
        assertThrows(UserRecoverableGDriveException::class.java) { onApp(onMain = true) { newStorage.signIn() } }
        // The failed sign-in leaves the storage signed out.
        assertFalse(onApp(onMain = true) { newStorage.isSignedIn() })
    }
}
