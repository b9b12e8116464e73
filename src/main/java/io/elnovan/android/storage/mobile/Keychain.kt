/*
 * Keeps wallet data as encrypted strings in a private SharedPreferences file, with encryption and
 * key deletion handed to a KeyStoreWrapper, and answers wallet-state questions by fetching the
 * client record from the Api. The public suspend getters move work to Dispatchers.IO and call the
 * matching *OnIo helpers, logging failures and returning null or empty results, while the store
 * and load calls pass failures on to the caller. A chain ID such as "eip155:1" is reduced to a
 * PortalNamespace and then to a PortalCurve, and the curve selects the wallet or share. Setting
 * api starts a background metadata load, and getClient records the clientId that retrieveClientId
 * later requires. Presignatures are kept as one JSON list per client and curve.
 */
package io.elnovan.android.storage.mobile

import android.app.KeyguardManager
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.RequiresApi
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.elnovan.android.PortalCurve
import io.elnovan.android.api.Api
import io.elnovan.android.api.data.ClientResponse
import io.elnovan.android.api.data.PortalSharePairStatus
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.initializers.PortalApplicationContextHolder
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.mpc.data.PresignatureEntry
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.utils.PortalLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A caller can pass its own SharedPreferences; when preferences is null, the "PortalMpc" file is
 * opened in private mode from the application context.
 */
class Keychain(
    private val keystore: KeyStoreWrapper = KeyStoreWrapper(),
    preferences: SharedPreferences? = null,
) : MobileStorageAdapter {

    @Volatile
    private var _api = AtomicReference<Api?>(null)
    override var api: Api?
        get() = _api.get()
        set(value) {
            // The Api is stored before the background fetch starts, because that fetch goes
            // through getClient, which throws "API not set" while api is null.
            _api.set(value)
            fetchMetadataInGlobalScope()
        }

    @Volatile
    private var _clientId = AtomicReference<String?>(null)
    override var clientId: String?
        get() = _clientId.get()
        set(value) { _clientId.set(value) }

    /**
     * Each wallet-state query (doesWalletExist, isWalletBackedUp, availableRecoveryMethods)
     * fetches the client through here, so each one needs api set and also overwrites clientId with
     * the returned id.
     */
    internal suspend fun getClient(): ClientResponse {
        val client = (api ?: throw IllegalStateException("API not set")).getClient()
        clientId = client.id
        return client
    }

    /**
     * Default namespace-to-curve table, EIP155 to SECP256K1 and SOLANA to ED25519, paired with
     * namespaceCurvesLock for replacing the map.
     */
    @Volatile
    internal var namespaceCurves = mapOf(
        PortalNamespace.EIP155 to PortalCurve.SECP256K1,
        PortalNamespace.SOLANA to PortalCurve.ED25519,
    )
    internal val namespaceCurvesLock = Mutex()

    /**
     * Snapshot behind cachedAddresses; it stays empty until fetchAddresses assigns it under
     * addressesLock.
     */
    @Volatile
    private var addresses: Map<PortalNamespace, String> = emptyMap()
    private val addressesLock = Mutex()

    private val context = PortalApplicationContextHolder.applicationContext
    internal val preferences = preferences ?: context.getSharedPreferences("PortalMpc", Context.MODE_PRIVATE)

    internal val gson = Gson()

    @Deprecated(message = "Don't use this method any further as it will be removed soon.")
    private fun fetchMetadataInGlobalScope() {
        // The launch is not awaited, so setting api returns at once, and runCatching discards
        // every failure, including a network error from getClient. Metadata is loaded only when
        // doesWalletExist(null) finds an EIP155 wallet with a completed signing share pair.
        GlobalScope.launch(Dispatchers.IO) {
            runCatching {
                if (doesWalletExist(null)) {
                    loadMetadata()
                }
            }
        }
    }

    @Deprecated(message = "Don't use this method any further as it will be removed soon.")
    internal suspend fun fetchAddresses() {
        // getAddresses already turns failures into an empty map, so a failed fetch replaces the
        // cache with an empty map instead of keeping the previous addresses.
        addressesLock.withLock {
            addresses = getAddresses()
        }
    }

    @Deprecated(message = "Use getAddress(chainId: String) instead", ReplaceWith("getAddress(chainId)",))
    override val cachedAddresses: Map<PortalNamespace, String>
        get() = addresses

    /**
     * Only the keystore entries for the key are removed; the encrypted string in preferences stays
     * in place.
     */
    override fun deleteAllEntries(key: String): Boolean {
        return keystore.deleteAllEntries(key)
    }

    override suspend fun getAddress(chainId: String): String? {
        return withContext(Dispatchers.IO) {
            val errPrefix = "[KEYCHAIN] Error fetching address for eip155 namespace from metadata."
            try {
                // requireNotNull turns a null result into an exception, so a missing address and a
                // thrown error both end in a logged warning and a null return, and the caller
                // cannot tell them apart.
                val address = requireNotNull(getAddressOnIo(chainId)) { "Failed to retrieve address from keychain." }
                return@withContext address
            } catch (e: Throwable) {
                // swallowing the exception
                PortalLogger.warn(errPrefix, e)
            }
            return@withContext null
        }
    }

    override suspend fun getAddresses(): Map<PortalNamespace, String> {
        return withContext(Dispatchers.IO) {
            val errPrefix = "[KEYCHAIN] Error fetching address for eip155 namespace from metadata."
            try {
                // On any failure this returns an empty map, so the namespace lookups built on it
                // read an absent key as missing.
                val addresses = requireNotNull(getAddressesOnIo()) { "Failed to retrieve address from keychain." }
                return@withContext addresses
            } catch (e: Throwable) {
                // swallowing the exception
                PortalLogger.warn(errPrefix, e)
            }
            return@withContext emptyMap()
        }
    }

    override suspend fun getAddress(portalNamespace: PortalNamespace): String? {
        // Reads a fresh getAddresses result each time, not the addresses cache.
        return getAddresses()[portalNamespace]
    }

    override suspend fun getMetadata(): PortalKeychainClientMetadata? {
        return withContext(Dispatchers.IO) {
            val errPrefix = "[KEYCHAIN] Error fetching metadata from keychain."
            try {
                val metadata = requireNotNull(getMetadataOnIo()) { "Failed to retrieve metadata from keychain." }
                return@withContext metadata
            } catch (e: Throwable) {
                // swallowing the exception
                PortalLogger.warn(errPrefix, e)
            }
            return@withContext null
        }
    }

    override suspend fun getShare(chainId: String): PortalMpcGeneratedShare? {
        // chainIdToNamespace runs before the IO block, so a malformed chain ID throws
        // IllegalArgumentException to the caller instead of being logged and turned into null.
        return getShare(chainIdToNamespace(chainId))
    }

    override suspend fun getShare(namespace: PortalNamespace): PortalMpcGeneratedShare? {
        return withContext(Dispatchers.IO) {
            val errPrefix = "[KEYCHAIN] Error fetching share for namespace $namespace from client metadata."
            try {
                val share = requireNotNull(getShareOnIo(namespace)) { "Failed to retrieve shares from keychain." }
                return@withContext share
            } catch (e: Throwable) {
                // swallowing the exception
                PortalLogger.warn(errPrefix, e)
            }
            return@withContext null
        }
    }

    internal fun chainIdToNamespace(chainId: String): PortalNamespace {
        // The string is split on every colon and must give exactly two parts: "eip155:1" gives
        // "eip155" for fromValue, while "eip155" alone or "a:b:c" fail the require. The reference
        // part is dropped, so every chain in one namespace maps to the same share.
        val chainIdParts = chainId.split(":")
        require(chainIdParts.size == 2) { "Invalid chainId: $chainId" }
        return PortalNamespace.fromValue(chainIdParts[0])
    }

    internal fun namespaceToCurve(namespace: PortalNamespace): PortalCurve {
        // Any namespace other than EIP155 or SOLANA throws IllegalArgumentException.
        return when (namespace) {
            PortalNamespace.EIP155 -> PortalCurve.SECP256K1
            PortalNamespace.SOLANA -> PortalCurve.ED25519
            else -> throw IllegalArgumentException("Invalid namespace: $namespace")
        }
    }

    override suspend fun getShares(): Map<PortalCurve, PortalMpcGeneratedShare>? {
        return withContext(Dispatchers.IO) {
            val errPrefix = "[KEYCHAIN] Error fetching shares from client metadata."
            try {
                val shares = requireNotNull(getSharesOnIo()) { "Failed to retrieve shares from keychain." }
                return@withContext shares
            } catch (e: Throwable) {
                // swallowing the exception
                PortalLogger.warn(errPrefix, e)
            }
            return@withContext null
        }
    }

    override suspend fun loadMetadata() {
        withContext(Dispatchers.IO) {
            // runCatching with onFailure rethrows the same throwable, so any load failure reaches
            // the caller unchanged.
            runCatching {
                loadMetadataOnIo()
            }.onFailure {
                throw it
            }
        }
    }

    override suspend fun storeMetadata(metadata: String) {
        withContext(Dispatchers.IO) {
            runCatching {
                storeMetadataOnIo(metadata)
            }.onFailure {
                // A DeserializationException is replaced by
                // PortalKeychainError.DeserializationError; any other error is rethrown as it is.
                throw if (it is DeserializationException) {
                    PortalKeychainError.DeserializationError
                } else {
                    it
                }
            }
        }
    }

    override suspend fun storeShares(shares: String) {
        withContext(Dispatchers.IO) {
            runCatching {
                storeSharesOnIo(shares)
            }.onFailure {
                throw if (it is DeserializationException) {
                    PortalKeychainError.DeserializationError
                } else {
                    it
                }
            }
        }
    }

    /**
     * Runs a fixed test key through write, read, delete and read again, and throws
     * KeychainValidationError on a mismatch. Errors from write itself propagate. The delete step
     * removes only keystore entries, so the second check passes only when decryptDataWithKey
     * returns null once the key entry is gone.
     */
    override fun validateOperations(): Boolean {
        val testKey = "portal_test"
        val testValue = "test_value"

        // Attempt to write the value
        write(testKey, testValue)

        // Verify that the value was written correctly
        val readValue = read(testKey)
        if (readValue != testValue) {
            throw PortalException.Storage.KeychainValidationError(
                "Read operation failed. Expected: $testValue, but got: $readValue"
            )
        }

        // Attempt to delete the key
        deleteAllEntries(testKey)

        // Verify that the value was deleted
        val deletedValue = read(testKey)
        if (deletedValue != null) {
            throw PortalException.Storage.KeychainValidationError(
                "Delete operation failed. Expected: null, but got: $deletedValue"
            )
        }

        return true
    }

    @RequiresApi(26)
    private fun isStrongBoxAvailable(): Boolean {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // isKeyguardSecure is true when the device lock screen is protected by a PIN, pattern or
        // password.
        return keyguardManager.isKeyguardSecure
    }

    internal fun read(key: String): String? {
        val encryptedData = preferences.getString(key, null)
        // A null string and an empty string are both treated as absent, and the keystore is not
        // called. A stored value can still decrypt to null.
        if (encryptedData.isNullOrEmpty()) {
            // log a message and handle the absence of the key
            PortalLogger.warn("[PortalKeychain] No usable value found in device storage for key: $key. Returning null.")
            return null
        }

        return keystore.decryptDataWithKey(key, encryptedData)
    }

    internal fun write(key: String, value: String) {
        runCatching {
            // The old preference and keystore entries are cleared before encrypting, so the value
            // is encrypted after any previous entry for the key is gone. commit = true writes
            // synchronously. If a later step fails, the old value is already removed, and the
            // error is logged and rethrown.
            preferences.edit(commit = true) { remove(key) }
            deleteAllEntries(key)

            val encryptedValue = keystore.encryptData(key, value)
            preferences.edit(commit = true) {
                putString(key, encryptedValue)
            }
        }.getOrElse { err ->
            PortalLogger.error("[PortalKeychain] Unable to write $key to device storage", err)
            throw err
        }
    }

    @Deprecated(message = "No longer supported.")
    override fun deleteAddress(): Boolean {
        return runCatching {
            // retrieveClientId throws while clientId is unset; the error is caught and the method
            // returns false. The return inside runCatching exits the whole method, because the
            // lambda is inline.
            val clientId = retrieveClientId()

            preferences.edit(commit = true) {
                remove("$clientId.address")
                // Legacy address key
                remove("PortalMpc.Address")
            }
            return true
        }.getOrElse {
            PortalLogger.warn("[PortalKeychain] Failed to delete Address from Keychain. Ignoring...")
            PortalLogger.warn("[PortalKeychain] $it")
            return false
        }
    }

    @Deprecated(message = "No longer supported.")
    override fun deleteDkgResult(): Boolean {
        // Besides the client-scoped and legacy preference keys, this also removes keystore entries
        // under "PortalMpc.DkgResult". The method returns true even when a step fails, and the
        // failure is only logged.
        runCatching {
            val clientId = retrieveClientId()
            preferences.edit(commit = true) {
                remove("$clientId.share")
                // Legacy share keys
                remove("PortalMpc.DkgResult")
                remove("PortalMpc.DgkResult")
            }

            deleteAllEntries("PortalMpc.DkgResult")
        }.getOrElse {
            PortalLogger.warn("[PortalKeychain] Failed to delete secret key from KeyStore. Ignoring...")
        }
        return true
    }

    @Deprecated(message = "Use async client property.")
    private fun retrieveClientId(): String {
        return clientId ?: throw IllegalStateException("clientId is not set yet")
    }

    override suspend fun doesWalletExist(chainId: String?): Boolean {
        return when (chainId) {
            // A null chainId checks the EIP155 wallet.
            null -> doesWalletExist(PortalNamespace.EIP155)
            else -> doesWalletExist(chainIdToNamespace(chainId))
        }
    }

    override suspend fun doesWalletExist(namespace: PortalNamespace): Boolean {
        val curve = namespaceToCurve(namespace)
        // Uses the first wallet whose curve matches and returns true only if it has a signing
        // share pair with status COMPLETED. Errors from getClient propagate.
        val clientWallet = getClient().wallets.firstOrNull { it.curve == curve }
            ?: return false

        val walletSigningShare = clientWallet.signingSharePairs.firstOrNull {
            it.status == PortalSharePairStatus.COMPLETED
        }
        return walletSigningShare != null
    }

    override suspend fun isWalletOnDevice(chainId: String?): Result<Boolean> {
        return when (chainId) {
            null -> isWalletOnDevice(PortalNamespace.EIP155)
            else -> isWalletOnDevice(chainIdToNamespace(chainId))
        }
    }

    override suspend fun isWalletOnDevice(namespace: PortalNamespace): Result<Boolean> {
        // getShares already turns its own failures into null, which ends as success(false). A
        // failure Result comes from errors such as the throw in namespaceToCurve. The chainId
        // overload calls chainIdToNamespace outside this block, so a malformed ID throws instead.
        return runCatching {
            val curve = namespaceToCurve(namespace)
            val shares = getShares()
            return Result.success(shares?.get(curve) != null)
        }.getOrElse {
            return Result.failure(it)
        }
    }

    override suspend fun isWalletBackedUp(chainId: String?): Boolean {
        if (chainId == null) return isWalletBackedUp(PortalNamespace.EIP155)
        val namespace = chainIdToNamespace(chainId)
        return isWalletBackedUp(namespace)
    }

    override suspend fun isWalletBackedUp(namespace: PortalNamespace): Boolean {
        val curve = namespaceToCurve(namespace)
        // Same lookup as doesWalletExist, but it checks backupSharePairs for a COMPLETED pair.
        val clientWallet = getClient().wallets.firstOrNull { it.curve == curve }
            ?: return false

        val walletBackupShare = clientWallet.backupSharePairs.firstOrNull {
            it.status == PortalSharePairStatus.COMPLETED
        }
        return walletBackupShare != null
    }

    override suspend fun availableRecoveryMethods(chainId: String?): List<BackupMethods> {
        if (chainId == null) return availableRecoveryMethods(PortalNamespace.EIP155)
        val namespace = chainIdToNamespace(chainId)
        return availableRecoveryMethods(namespace)
    }

    override suspend fun availableRecoveryMethods(namespace: PortalNamespace): List<BackupMethods> {
        val curve = namespaceToCurve(namespace)
        // Without a wallet for the curve, the result is an empty list. Otherwise it holds one
        // entry per COMPLETED backup pair, so two completed pairs with the same method give that
        // method twice.
        val clientWallet = getClient().wallets.firstOrNull { it.curve == curve }
            ?: return emptyList()
        val backupMethods = clientWallet.backupSharePairs
            .filter { it.status == PortalSharePairStatus.COMPLETED }
            .map { it.backupMethod }
        return backupMethods
    }

    override suspend fun isWalletRecoverable(chainId: String?): Boolean {
        if (chainId == null) return isWalletRecoverable(PortalNamespace.EIP155)
        val namespace = chainIdToNamespace(chainId)
        return isWalletRecoverable(namespace)
    }

    override suspend fun isWalletRecoverable(namespace: PortalNamespace): Boolean {
        // True when at least one completed backup pair exists for the namespace's curve.
        return availableRecoveryMethods(namespace).isNotEmpty()
    }

    override suspend fun deleteShares() {
        withContext(Dispatchers.IO) {
            // Failures are only logged as a warning, so callers get no signal that deletion
            // failed.
            runCatching {
                deleteSharesOnIo()
            }.onFailure {
                PortalLogger.warn("[KEYCHAIN] Error deleting shares from client metadata.")
            }
        }
    }

    internal fun buildSharesKey(clientId: String, key: String): String {
        // Example: clientId "c1" and key "shares" give "c1.shares".
        return "$clientId.$key"
    }

    // Presignatures

    private val presignatureDateFormats = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
    )

    internal fun presignatureKey(clientId: String, curve: String): String {
        // Example: clientId "c1" and curve "SECP256K1" give "c1.presignatures.SECP256K1".
        return "$clientId.presignatures.$curve"
    }

    internal fun parseIso8601(dateStr: String): Long? {
        // Patterns are tried in order, with a new SimpleDateFormat for each attempt, and the first
        // parse that succeeds gives epoch milliseconds. A timestamp with fractional seconds fails
        // the first pattern at the '.' and matches the second, and one ending in an offset such as
        // +02:00 matches only the third. The result is null if no pattern parses.
        for (pattern in presignatureDateFormats) {
            try {
                val sdf = SimpleDateFormat(pattern, Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val date: Date? = sdf.parse(dateStr)
                return date?.time
            } catch (e: Exception) {
                continue
            }
        }
        return null
    }

    internal fun readPresignatureList(key: String): List<PresignatureEntry> {
        val json = read(key)
        // A missing or empty stored value gives an empty list. Malformed JSON is logged and also
        // gives an empty list, and a JSON null maps to an empty list through the elvis operator.
        if (json.isNullOrEmpty()) return emptyList()
        return runCatching {
            // The TypeToken keeps the generic element type, so Gson builds PresignatureEntry
            // objects instead of untyped maps.
            val type = object : TypeToken<List<PresignatureEntry>>() {}.type
            gson.fromJson<List<PresignatureEntry>>(json, type)
                ?: emptyList()
        }.getOrElse {
            PortalLogger.warn("[PortalKeychain] Failed to parse presignatures: ${it.message}")
            emptyList()
        }
    }

    /**
     * The presignature wrappers only move work to Dispatchers.IO and have no catch, so, unlike the
     * share getters, failures from the OnIo helpers reach the caller.
     */
    override suspend fun getPresignatures(curve: String): List<PresignatureEntry> {
        return withContext(Dispatchers.IO) {
            getPresignaturesOnIo(curve)
        }
    }

    override suspend fun insertPresignature(curve: String, entry: PresignatureEntry) {
        withContext(Dispatchers.IO) {
            insertPresignatureOnIo(entry, curve)
        }
    }

    /**
     * Returns whatever popOldestPresignatureOnIo returns, including null.
     */
    override suspend fun popOldestPresignature(curve: String): PresignatureEntry? {
        return withContext(Dispatchers.IO) {
            popOldestPresignatureOnIo(curve)
        }
    }

    override suspend fun deletePresignatures(curve: String) {
        withContext(Dispatchers.IO) {
            deletePresignaturesOnIo(curve)
        }
    }

    /**
     * The returned count comes straight from cleanupExpiredPresignaturesOnIo.
     */
    override suspend fun cleanupExpiredPresignatures(curve: String): Int {
        return withContext(Dispatchers.IO) {
            cleanupExpiredPresignaturesOnIo(curve)
        }
    }

    /**
     * deprecatedAddressKey, deprecatedShareKey and deprecatedMisspelledShareKey hold the same
     * strings as the legacy literals removed in deleteAddress and deleteDkgResult.
     */
    companion object {
        private const val deprecatedAddressKey = "PortalMpc.Address"
        private const val deprecatedMisspelledShareKey = "PortalMpc.DgkResult"
        private const val deprecatedShareKey = "PortalMpc.DkgResult"
        private const val metadataKey = "metadata"
        private const val sharesKey = "shares"
    }
}
