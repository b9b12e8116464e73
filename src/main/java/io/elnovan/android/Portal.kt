/*
 * Builds the SDK entry object that creates and wires the wallet services from an API key and
 * optional overrides, where any dependency passed in replaces its default. The constructor fixes
 * the order: keychain, then the MPC client, then encryption and presignatures on that client, then
 * the provider, then the API on the provider, and finally Mpc on all of them. The keychain only
 * gets its API reference after the API exists. Feature services are lazy and send their
 * transactions back through this object's request with a chain id, method and params. The backup
 * methods register storages with Mpc, and Password storage is always registered.
 */
package io.elnovan.android

import io.elnovan.android.annotations.UpgradeFromV3
import io.elnovan.android.api.Api
import io.elnovan.android.api.data.FundParams
import io.elnovan.android.api.data.FundResponse
import io.elnovan.android.api.data.buildtransaction.BuildTransactionParam
import io.elnovan.android.api.data.transactiondetails.GetTransactionDetailsResponse
import io.elnovan.android.components.webview.PortalWebViewFragment
import io.elnovan.android.connect.PortalConnect
import io.elnovan.android.data.CreateWalletsResponse
import io.elnovan.android.data.SendAssetParams
import io.elnovan.android.data.SendAssetResponse
import io.elnovan.android.delegations.DelegationTransaction
import io.elnovan.android.delegations.Delegations
import io.elnovan.android.evmaccounttype.EvmAccountType
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.Mpc
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.PortalMobileMpcEnclave
import io.elnovan.android.mpc.PresignatureManager
import io.elnovan.android.mpc.data.BackupConfigs
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.BackupWalletResponse
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.PresignatureSupportedCurve
import io.elnovan.android.provider.Provider
import io.elnovan.android.provider.data.EthTransactionParam
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalProviderRpcResponse
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions
import io.elnovan.android.ramps.Ramps
import io.elnovan.android.security.Security
import io.elnovan.android.storage.CloudStorageAdapter
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.storage.cloud.firebase.FirebaseStorage
import io.elnovan.android.storage.cloud.google.GoogleStorage
import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration
import io.elnovan.android.storage.cloud.passkey.PasskeyStorage
import io.elnovan.android.storage.cloud.password.PasswordStorage
import io.elnovan.android.storage.mobile.Keychain
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.trading.Trading
import io.elnovan.android.utils.PortalEncryption
import io.elnovan.android.utils.PortalLogLevel
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.PortalRequests
import io.elnovan.android.utils.events.PortalEvents
import io.elnovan.android.utils.extensions.exception
import io.elnovan.android.utils.extensions.lamportsToSol
import io.elnovan.android.yield.Yield
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

open class Portal {
    private val TAG = Mpc::class.simpleName

    // dependencies
    /*
     * API layer, responsible for network requests and parsing/serialization
     */
    val api: Api
    /**
     * Built before the API, so it only gets its api reference after the API is created in the
     * constructor.
     */
    private val keychain: MobileStorageAdapter
    private val encryption: PortalEncryption
    /*
     * MPC layer, responsible for interacting with the native MPC layer
     */
    private val mpc: Mpc
    val provider: Provider
    private val requests: PortalRequests

    private var apiHost: String
    private val mpcHost: String
    private val version: String
    private val webSocketHost: String

    /**
     * When null, both the enclave MPC client and the presignature manager stay off.
     */
    private val featureFlags: FeatureFlags?

    private val mpcClient: PortalMobileMpc

    val apiKey: String
    val gatewayConfig: Map<Int, String>

    private val rpcConfig: Map<String, String>

    /**
     * Read from the provider on each access, so with an injected provider the constructor's
     * autoApprove argument has no effect here.
     */
    val autoApprove: Boolean
        get() = provider.autoApprove

    /**
     * Built on first access; its requests go back through this Portal's request, so signing uses
     * the same provider and keys.
     */
    val evmAccountType: EvmAccountType by lazy {
        EvmAccountType(api.evmAccountType).apply {
            portal = PortalEvmAccountTypeDependency(this@Portal)
        }
    }

    /**
     * Presignature manager for batch generating signatures for faster signing.
     * Null unless featureFlags.usePresignatures is true; it is then handed to the default provider
     * only. When non-null, its stored presignatures are deleted together with the keychain.
     */
    private val presignatureManager: PresignatureManager?

    val yield by lazy {
        Yield(api, PortalYieldXyzDependency(this))
    }
    /**
     * The first callback sends EVM transactions with eth_sendTransaction as a one-element params
     * list with no options, and the second waits for a transaction's receipt through
     * waitForTransactionConfirmation.
     */
    val trading by lazy {
        Trading(
            api,
            PortalSendTransactionFunction(this),
            PortalWaitForConfirmationFunction(this),
        )
    }
    val security by lazy { Security(api) }
    /**
     * The delegations module signs through signDelegationTransaction below rather than calling the
     * provider itself.
     */
    val delegations by lazy {
        Delegations(api.delegations).apply {
            setSignAndSendTransaction(PortalSignDelegationTransactionFunction(this@Portal))
        }
    }
    val ramps by lazy { Ramps(api) }

    constructor(
        apiKey: String,
        rpcConfig: Map<String, String> = emptyMap(),
        legacyEthChainId: Int = 1,
        autoApprove: Boolean = false,
        featureFlags: FeatureFlags? = null,
        version: String = "v6",
        maxPresignaturesPerCurve: Map<PresignatureSupportedCurve, Int> = mapOf(PresignatureSupportedCurve.SECP256K1 to 3),
        api: Api? = null,
        apiHost: String = "api.elnovan.io",
        encryption: PortalEncryption? = null,
        keychain: MobileStorageAdapter? = null,
        mpc: Mpc? = null,
        mpcClient: PortalMobileMpc? = null,
        mpcHost: String = "mpc.elnovan.io",
        provider: Provider? = null,
        requests: PortalRequests? = PortalRequests(),
        webSocketHost: String = "connect.elnovan.io",
        enclaveApiHost: String = "mpc-client.elnovan.io",
    ) {
        // Logging is silenced on every construction until setLogLevel is called afterwards.
        PortalLogger.logLevel = PortalLogLevel.NONE
        this.apiHost = apiHost
        this.apiKey = apiKey
        this.featureFlags = featureFlags

        // dependencies
        this.keychain = keychain ?: Keychain()
        this.mpcHost = mpcHost
        this.requests = requests ?: PortalRequests()
        // An empty map falls back to defaults built from apiHost, and gatewayConfig below is
        // derived from the resulting map; for input "eip155:137" it holds 137 mapped to that URL.
        this.rpcConfig = rpcConfig.ifEmpty {
            buildDefaultRpcConfig(apiHost)
        }
        // Keys look like "namespace:reference"; keep only those whose reference is a number
        this.gatewayConfig = this.rpcConfig
            .mapKeys { it.key.split(":")[1].toIntOrNull() }
            .filterKeys { it != null }
            .mapKeys { it.key ?: 0 }
        this.version = version
        this.webSocketHost = webSocketHost

        // An injected client wins; otherwise the enclave client pointed at enclaveApiHost is used
        // only when useEnclaveMpcApi is exactly true, and a null flag set gives the plain client.
        this.mpcClient = mpcClient ?: if (featureFlags?.useEnclaveMpcApi == true) {
            PortalMobileMpcEnclave(enclaveApiHost)
        } else {
            PortalMobileMpc()
        }

        // Must come after mpcClient is set, because the default encryption is built on that
        // client.
        this.encryption = encryption ?: PortalEncryption(this.mpcClient)

        presignatureManager = if (featureFlags?.usePresignatures == true) {
            PresignatureManager(
                apiKey = apiKey,
                mpcHost = mpcHost,
                binary = this.mpcClient,
                keychain = this.keychain,
                maxPresignaturesPerCurve = maxPresignaturesPerCurve,
                featureFlags = featureFlags,
                version = version
            )
        } else null

        // The provider needs the keychain, rpcConfig, client and presignature manager, so it comes
        // after them; autoApprove only reaches the default provider.
        this.provider = provider ?: Provider(
            apiKey = apiKey,
            keychain = this.keychain,
            rpcConfig = this.rpcConfig,
            mpc = this.mpcClient,
            autoApprove = autoApprove,
            featureFlags = featureFlags,
            version = version,
            apiHost = apiHost,
            mpcHost = mpcHost,
            presignatureSource = presignatureManager
        )

        // The default Api takes the provider, so it must be created after it.
        this.api = api ?: Api(
            apiHost = apiHost,
            apiKey = apiKey,
            requests = this.requests,
            provider = this.provider,
            featureFlags = featureFlags,
            enclaveApiHost = enclaveApiHost
        )

        // Closes the keychain-to-API link that could not exist when the keychain was created.
        this.keychain.api = this.api

        // Created last because it depends on the API, keychain and client set above.
        this.mpc = mpc ?: Mpc(
            api = this.api,
            apiKey = apiKey,
            keychain = this.keychain,
            mpc = this.mpcClient,
            apiHost = apiHost,
            featureFlags = featureFlags,
            host = mpcHost,
            version = version,
        )

        // Setup Portal Storages
        // Default storage cloud option to Password
        this.mpc.registerBackupMethod(BackupMethods.Password, PasswordStorage(this.encryption))
    }

    ////////////////////////////////////////////
    // Utilities
    ////////////////////////////////////////////
    fun setLogLevel(level: PortalLogLevel) {
        // Changes the shared logger's level, overriding the NONE level set at construction.
        PortalLogger.logLevel = level
    }

    ////////////////////////////////////////////
    // Backup
    ////////////////////////////////////////////
    fun configureGoogleStorage(config: GDriveConfiguration) {
        // Registering the Gdrive storage comes before configureGoogleStorage, so Mpc already has
        // the storage when the config is passed in.
        mpc.registerBackupMethod(BackupMethods.Gdrive, GoogleStorage(this.api, encryption, mpcClient))
        mpc.configureGoogleStorage(config)
    }

    fun configurePasskeyStorage(
        relyingPartyId: String = "elnovan.io",
        relyingPartyOrigins: List<String>,
        webAuthnHost: String = "https://backup.web.elnovan.io"
    ) {
        // Registers the passkey storage first, then passes the relying party and WebAuthn host to
        // Mpc.
        mpc.registerBackupMethod(
            BackupMethods.Passkey,
            PasskeyStorage(
                apiKey,
                mpcClient,
                encryption,
                requests
            )
        )
        mpc.configurePasskeyStorage(
            relyingPartyId = relyingPartyId,
            relyingPartyOrigins = relyingPartyOrigins,
            webAuthnHost = webAuthnHost
        )
    }

    /**
     * Configures Firebase backup storage for MPC key backups.
     *
     * Registers a FirebaseStorage instance as an additional backup method.
     */
    fun configureFirebaseStorage(
        getToken: suspend () -> String,
        tbsHost: String,
    ) {
        // Only registers the storage; getToken is kept for the storage to call later, and no
        // separate configure step follows.
        mpc.registerBackupMethod(
            BackupMethods.Firebase,
            FirebaseStorage(apiKey, encryption, getToken, tbsHost)
        )
    }

    // Signs and sends a delegation transaction; returns the result string or "" if none
    internal suspend fun signDelegationTransaction(
        transaction: DelegationTransaction,
        chainId: String,
    ): String {
        val method: PortalRequestMethod
        val params: List<Any>

        // The when covers both DelegationTransaction cases, so method and params are always
        // assigned: Evm sends its transaction with eth_sendTransaction and Solana sends its
        // encoded form with sol_signAndSendTransaction.
        when (transaction) {
            is DelegationTransaction.Evm -> {
                method = PortalRequestMethod.eth_sendTransaction
                params = listOf(transaction.transaction)
            }
            is DelegationTransaction.Solana -> {
                method = PortalRequestMethod.sol_signAndSendTransaction
                params = listOf(transaction.encodedTransaction)
            }
        }

        // Any result that is not a String, including null, becomes "".
        return this.request(
            chainId = chainId,
            method = method,
            params = params,
            options = null,
        ).result as? String ?: ""
    }

    /*
     * Wraps an API client, an MPC layer and an optional presignature manager behind one wallet entry
     * point for creating, backing up, recovering and exporting keys, and for requesting testnet funds.
     * Most calls pass straight through to the MPC layer. For the Password backup method, a password
     * from the backup configs is first pushed into that layer before the MPC operation runs. Wallet
     * creation and recovery also rebuild presignature buffers when a manager is present, and creation
     * reports failures as a Result instead of throwing.
     */
    /*
     * The presignature manager is nullable; when it is null, every presignature step below is skipped
     * through safe calls.
     */
    /*
     * Exposes the underlying storage layer for backups
     *
     * @param method: The storage method you selected when backing up
     */
    fun getBackupStorage(method: BackupMethods): CloudStorageAdapter? {
        // The nullable adapter from the MPC layer is returned unchanged.
        return this.mpc.getBackupStorage(method)
    }

    private fun getPasskeyStorage(): PasskeyStorage? {
        // A null adapter gives null; a non-null one is cast to PasskeyStorage, and the return
        // inside let exits the whole function with that cast value.
        return this.mpc.getBackupStorage(BackupMethods.Passkey)?.let {
            return it as PasskeyStorage
        }
    }

    @Throws(PortalException.Storage.PasskeyStorageNotConfigured::class)
    suspend fun canUsePasskeys(): Boolean {
        // Missing passkey storage raises PasskeyStorageNotConfigured, as declared by @Throws,
        // rather than returning false.
        val passkeyStorage = this.getPasskeyStorage()
                ?: run {
                    throw PortalException.Storage.PasskeyStorageNotConfigured()
                }
        return passkeyStorage.canUsePasskeys()
    }

    /*
     * Creates a backup of the the wallet to the specified storage
     *
     *  @return: `BackupWalletResponse`:...A BackupWalletResponse is a `Struct` that consists of a Dictionary
     * representing success or failure for backing up each of your MPC Shares.
     */
    suspend fun backupWallet(
            backupMethod: BackupMethods = BackupMethods.Gdrive,  // Default value
            backupConfigs: BackupConfigs? = null,
            progress: (MpcStatus) -> Unit = { mpcStatus -> }
    ): BackupWalletResponse {
        // The on-device check runs before any password is set, so a wallet that is not on the
        // device never reaches setPassword or backup.
        val isOnDevice: Boolean = this.isWalletOnDeviceOrThrow()

        if (isOnDevice) {
            // Set password from the backup configs, if present
            if (backupMethod == BackupMethods.Password) {
                // Missing configs, a missing passwordStorage or a null password all fall to the
                // run branch, which sets an empty string, so the MPC layer always receives a value
                // for this method.
                backupConfigs?.passwordStorage?.password?.let {
                    this.mpc.setPassword(it)
                } ?: run {
                    this.mpc.setPassword("")
                }
            }

            // backupConfigs is used only to supply the password; only the method and the progress
            // callback reach the MPC backup.
            return this.mpc.backup(backupMethod, progress)
        } else {
            throw PortalException.Wallet.WalletNotOnDevice()
        }
    }

    /*
     * Creates new MPC Wallets via MPC Share generation
     */
    suspend fun createWallet(
        progress: (status: MpcStatus) -> Unit = {}
    ): Result<CreateWalletsResponse> {
        // runCatching turns any exception from generation, buffer setup or the address checks into
        // Result.failure. Buffers are initialized before the addresses are checked, so a missing
        // address still leaves them initialized.
        return kotlin.runCatching {
            // 1. Generate the wallet keys
            val wallets = mpc.generateWallets(progress)

            // 2. Generate presignature buffers if enabled
            presignatureManager?.initializeBuffers()

            // 3. Create a CreateWalletsResponse object
            val eip155Address= wallets[PortalNamespace.EIP155]
                ?: throw IllegalStateException("[PortalMpc] Unable to read EIP155 address from storage.")

            // Both namespaces must be present: a map holding only EIP155 fails here with the
            // Solana message.
            val solanaAddress = wallets[PortalNamespace.SOLANA]
                ?: throw IllegalStateException("[PortalMpc] Unable to read Solana address from storage.")

            CreateWalletsResponse(eip155Address, solanaAddress)
        }
    }

    /*
     * Recovers the wallet from its MPC Shares using the given backup method
     *
     * @param cipherText:...The User MPC Share encrypted with their MFA method
     * @param backupMethod:...The platform/storage backend the MPC Shares were backed up to
     * @param backupConfigs:...A BackupConfigs is a `Struct` that configures a specific BackupMethod
     */
    suspend fun recoverWallet(
            cipherText: String? = null,
            backupMethod: BackupMethods,
            backupConfigs: BackupConfigs? = null,
            progress: (MpcStatus) -> Unit = { mpcStatus -> }
    ): String {
        // Process request parameters
        val password = backupConfigs?.passwordStorage?.password

        // Set pass from `PasswordCloudStorage` into `MpcClient`, if present
        if (backupMethod == BackupMethods.Password) {
            // Replace with the correct value if one was provided, else use `""`
            password?.let {
                this.mpc.setPassword(it)
            } ?: run {
                this.mpc.setPassword("")
            }
        }

        // If recover throws, the exception propagates and existing presignatures stay untouched,
        // because the cleanup below runs only after it succeeds.
        val result = mpc.recover(cipherText, backupMethod, progress)
        // After recover wallet, it will clear previous presignatures and create new presignature buffers
        presignatureManager?.deleteAll()
        // deleteAll runs before initializeBuffers, so stored presignatures are cleared before new
        // buffers are built for the recovered wallet.
        presignatureManager?.initializeBuffers()
        return result
    }

    suspend fun ejectPrivateKey(
        clientBackupCiphertext: String? = null,
        orgBackupShare: String? = null,
        backupMethod: BackupMethods,
        backupConfigs: BackupConfigs? = null
    ): String {
        // Set pass from `PasswordCloudStorage` into `MpcClient`, if present
        if (backupMethod == BackupMethods.Password) {
            // Unlike backup and recovery, an absent or empty password is ignored here, which
            // leaves whatever password the MPC layer already holds.
            backupConfigs?.passwordStorage?.password?.let { password ->
                if (password.isNotEmpty()) {
                    this.mpc.setPassword(password)
                }
            }
        }

        // The ciphertext and org share are forwarded unchanged; backupConfigs contributes only the
        // password.
        return mpc.ejectPrivateKey(clientBackupCiphertext,orgBackupShare,backupMethod)
    }

    /**
     * Multi-namespace eject private keys (EVM + Solana)
     */
    suspend fun ejectPrivateKey(
        clientBackupCiphertext: String? = null,
        orgBackupShare: String? = null,
        orgSolanaBackupShare: String? = null,
        backupMethod: BackupMethods,
        backupConfigs: BackupConfigs? = null
    ): Map<PortalNamespace, String> {
        // Set pass from `PasswordCloudStorage` into `MpcClient`, if present
        if (backupMethod == BackupMethods.Password) {
            backupConfigs?.passwordStorage?.password?.let { password ->
                if (password.isNotEmpty()) {
                    // The same non-empty rule applies as in the single-key overload.
                    this.mpc.setPassword(password)
                }
            }
        }

        // Takes separate org shares for EVM and Solana and returns one exported key per namespace.
        return mpc.ejectPrivateKeys(
            clientBackupCiphertext,
            orgBackupShare,
            orgSolanaBackupShare,
            backupMethod
        )
    }

    @Deprecated("Use Portal.recover() instead.")
    suspend fun provisionWallet(
            cipherText: String? = null,
            backupMethod: BackupMethods,
            backupConfigs: BackupConfigs? = null,
            progress: (MpcStatus) -> Unit = { mpcStatus -> }
    ): String {
        // All arguments are forwarded unchanged, so this behaves exactly like recoverWallet,
        // including the presignature rebuild.
        return this.recoverWallet(cipherText, backupMethod, backupConfigs, progress)
    }

    suspend fun receiveTestnetAsset(
        chainId: String,
        params: FundParams
    ): Result<FundResponse> {
        // The API call's Result is returned as is, without touching MPC or presignature state.
        return api.fund(
            chainId,
            params
        )
    }

    /*
     * Forwards wallet operations to two collaborators: transaction lookups go to the Api, and signing,
     * RPC-style requests and event subscriptions go to the Provider. Most methods pick a
     * PortalRequestMethod, pack its arguments into a positional list and call provider.request with
     * the chain id. Signing helpers that need the signer's address fetch it first and throw
     * IllegalArgumentException when none exists, so nothing is sent for such a chain. Events are
     * passed to the provider by the string value of PortalEvents.
     */

    suspend fun getTransactionDetails(chain: String, signature: String): Result<GetTransactionDetailsResponse> {
        return this.api.transactionDetails.getTransactionDetails(chain, signature)
    }

    suspend fun sendAsset(chainId: String, params: SendAssetParams): Result<SendAssetResponse> {
        // withContext suspends the caller until PortalSendAssetFunction finishes on the IO
        // dispatcher, then resumes in the caller's context with its Result.
        return withContext(Dispatchers.IO) {
            PortalSendAssetFunction(params, chainId, this@Portal)(this)
        }
    }

    /**
     * Convenience overload that delegates with a null trace id, so both overloads build the same
     * request.
     */
    suspend fun rawSign(message: String, chainId: String, signatureApprovalMemo: String? = null): PortalProviderResult {
        return this.rawSign(message, chainId, signatureApprovalMemo, null)
    }

    suspend fun rawSign(message: String, chainId: String, signatureApprovalMemo: String?, traceId: String?): PortalProviderResult {
        // The message is the only positional parameter; the approval memo and trace id travel
        // separately in RequestOptions rather than in the parameter list.
        return this.provider.request(chainId, PortalRequestMethod.raw_sign, listOf(message), null, RequestOptions(signatureApprovalMemo, traceId = traceId))
    }

    /**
     * Event names reach the provider as PortalEvents.value strings, so on, once and emit must use
     * the same enum to match.
     */
    fun emit(event: PortalEvents, data: Any) {
        this.provider.emit(event.value, data)
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_estimateGas as method parameter")
    suspend fun ethEstimateGas(chainId: String, transaction: EthTransactionParam): Any? {
        return this.provider.request(chainId, PortalRequestMethod.eth_estimateGas, listOf(transaction))
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_gasPrice as method parameter")
    suspend fun ethGasPrice(chainId: String): Any? {
        return this.provider.request(chainId, PortalRequestMethod.eth_gasPrice, listOf())
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_getBalance as method parameter")
    suspend fun ethGetBalance(chainId: String): Any? {
        // Unlike the other helpers, the address is resolved through getAddress for the EIP155
        // namespace rather than through provider.getAddress for the given chain id.
        val address = this.getAddress(PortalNamespace.EIP155)
        return this.provider.request(chainId, PortalRequestMethod.eth_getBalance, listOf(address as Any))
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_sendTransaction as method parameter")
    suspend fun ethSendTransaction(chainId: String, transaction: EthTransactionParam): Any? {
        return this.provider.request(chainId, PortalRequestMethod.eth_sendTransaction, listOf(transaction))
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_sign as method parameter")
    suspend fun ethSign(chainId: String, message: String): Any? {
        // The parameter list is address then message, so a missing address must fail here before
        // the list is built.
        val address = this.provider.getAddress(chainId) ?: throw IllegalArgumentException("No address found for ethSign.")
        return this.provider.request(chainId, PortalRequestMethod.eth_sign, listOf(address, message), null, "test")
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_signTransaction as method parameter")
    suspend fun ethSignTransaction(chainId: String, transaction: EthTransactionParam): Any? {
        return this.provider.request(chainId, PortalRequestMethod.eth_signTransaction, listOf(transaction))
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_signTypedData_v4 as method parameter")
    suspend fun ethSignTypedData(chainId: String, data: String): Any? {
        // Typed data is passed as a string after the address, for example listOf(address, data).
        val address = this.provider.getAddress(chainId) ?: throw IllegalArgumentException("No address found")
        return this.provider.request(chainId, PortalRequestMethod.eth_signTypedData_v4, listOf(address, data))
    }

    fun on(event: PortalEvents, handler: (Any?) -> Unit) {
        this.provider.on(event.value, handler)
    }

    fun once(event: PortalEvents, handler: (Any?) -> Unit) {
        // Registers the handler through provider.once rather than provider.on; both take the same
        // handler type.
        this.provider.once(event.value, handler)
    }

    suspend fun personalSign(chainId: String, message: String): Any? {
        // Throws before any request is made when the provider has no address for chainId.
        val address = this.provider.getAddress(chainId) ?: throw IllegalArgumentException("No address found for personalSign.")
        // personal_sign takes the message first, then the address
        return this.provider.request(chainId, PortalRequestMethod.personal_sign, listOf(message, address))
    }

    /*
     * Portal is a facade that holds the SDK's configuration and collaborators from construction and
     * routes work through them. JSON-RPC calls go to the injected provider. Receipt polling and the
     * SOL transfer are built on top of those provider calls. Keychain clearing goes to the storage
     * adapter. PortalConnect and WebView fragments are built from the stored hosts, keys and configs.
     */
    /*
     * Entry point and facade class for interacting with the Portal SDK.
     *
     * This class provides high-level access to the provider API, Solana transfers,
     * PortalConnect and WebView integration.
     *
     * @property api API client for Portal backend interactions
     * @property keychain Storage adapter
     * @property mpcClient MPC (multi-party computation) client
     * @property provider Provider implementation for JSON-RPC requests
     * @property apiHost Portal backend host
     * @property mpcHost MPC backend host
     */
    // Backcompat shim
    @Deprecated(
        "Use request with RequestOptions instead",
        replaceWith = ReplaceWith("request(chainId, method, params, RequestOptions(signatureApprovalMemo = signatureApprovalMemo))"),
    )
    /**
     * A null memo still yields a non-null RequestOptions. The deprecated path therefore never
     * reaches the provider with null options.
     */
    suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        signatureApprovalMemo: String?,
    ): PortalProviderResult = request(chainId, method, params, RequestOptions(signatureApprovalMemo = signatureApprovalMemo))

    /**
     * Provider errors are not caught here, so they propagate to the caller unchanged.
     */
    suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        options: RequestOptions? = null,
    ): PortalProviderResult =
        provider.request(
            chainId,
            method,
            params,
            null,
            options,
        )

    /**
     * Polls up to maxAttempts times, so the default of 30 takes at least 60 seconds. It returns
     * true for receipt status 0x1 and false for 0x0. If every attempt ends pending, it returns
     * false, unless the final attempt threw.
     */
    internal suspend fun waitForTransactionConfirmation(
        txHash: String,
        chainId: String,
        maxAttempts: Int = 30,
    ): Boolean {
        var lastError: Throwable? = null
        repeat(maxAttempts) {
            try {
                // The wait comes before the query, so the first check happens two seconds after
                // the call. The delay is cancellable.
                delay(2000)

                val result =
                    request(
                        chainId = chainId,
                        method = PortalRequestMethod.eth_getTransactionReceipt,
                        params = listOf(txHash),
                    )
                // A successful query forgets earlier failures. For example, if attempts 1 to 29
                // fail and attempt 30 is pending, the method returns false instead of throwing.
                lastError = null

                // Yields null when the provider result is not an RPC response or the receipt is
                // not a map, such as a null receipt for a pending transaction. A null status keeps
                // polling.
                val receipt = ((result.result as? PortalProviderRpcResponse)?.result as? Map<*, *>)
                when (receipt?.get("status") as? String) {
                    "0x1" -> return true
                    "0x0" -> return false
                    // status null -> still pending
                    else -> {}
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation stops the loop. Otherwise it would be
                // recorded and retried like an ordinary error.
                throw e
            } catch (e: Throwable) {
                // The failure is remembered and the loop moves on to the next attempt.
                lastError = e
                PortalLogger.error("waitForTransactionConfirmation - Error checking receipt: ${e.message}")
            }
        }
        // This only throws when the last attempt failed.
        lastError?.let { throw it }
        return false
    }

    /**
     * Sends SOL (lamports) to a Solana address using Portal's transaction API.
     *
     * @param chainId CAIP-2 chain identifier
     * @param lamports Amount of SOL in lamports (int64 size)
     * @param to Recipient address
     * @return Transaction hash
     *
     * Preferred approach: use request with sol_signAndSendTransaction.
     */
    @Deprecated(
        message = "Use Portal.request(...) by passing the PortalRequestMethod.sol_signAndSendTransaction as method parameter",
    )
    suspend fun sendSol(
        chainId: String,
        lamports: Long,
        to: String,
    ): String {
        // The amount is converted from lamports before the backend builds the transaction.
        val buildTransactionParam =
            BuildTransactionParam(
                to = to,
                token = "SOL",
                amount = lamports.lamportsToSol(),
            )

        val buildTransactionResponse = api.buildSolanaTransaction(chainId, buildTransactionParam)

        // A failed build throws here, before anything is signed or sent.
        val response = buildTransactionResponse.getOrThrow()

        // The transaction string built by the backend is passed as the single parameter for
        // signing and submission.
        val result =
            provider.request(
                chainId = chainId,
                method = PortalRequestMethod.sol_signAndSendTransaction,
                params = listOf(response.transaction),
            )

        // The cast throws if the provider returns anything other than a String.
        return result.result as String
    }

    /**
     * Deletes the stored wallet address from the keychain.
     */
    fun deleteAddress() {
        keychain.deleteAddress()
    }

    /**
     * Deletes the stored signing share (DKG result) from the keychain.
     */
    fun deleteSigningShare() {
        keychain.deleteDkgResult()
    }

    /**
    * Creates a PortalConnect instance for the given chain
    *
    * @param chainId int value of the chain id the instance should use
    */
    fun createPortalConnectInstance(chainId: Int): PortalConnect {
        // Each call creates a new instance. It shares this Portal's keychain and MPC client and
        // uses the Int-keyed gatewayConfig, not rpcConfig.
        return PortalConnect(
            apiKey = apiKey,
            chainId = chainId,
            keychain = keychain,
            mpc = mpcClient,
            gatewayConfig = gatewayConfig,
            webSocketServer = webSocketHost,
            autoApprove = autoApprove,
            apiHost = apiHost,
            mpcHost = mpcHost,
            version = version,
        )
    }

    /**
    * Creates an instance of the PortalWebViewFragment
    * which can be manually added as part of a fragment
    *
    * @param url the remote URL to which the webview should navigate to
    * @param chainId chain id that the webview should be configured with
    */
    fun createWebView(
        url: String,
        chainId: String?,
        eip6963Icon: String,
        eip6963Name: String,
        eip6963Rdns: String,
        eip6963Uuid: String,
    ): PortalWebViewFragment {
        // The chain id must contain a colon followed by a number: "eip155:1" gives 1. A null chain
        // id gives 11155111. A value without a colon or with a non-numeric reference throws.
        val chainIdInt = chainId?.split(":")?.get(1)?.toInt() ?: 11155111
        // The fragment receives the same provider that request uses, so WebView requests travel
        // the same path.
        return PortalWebViewFragment(
            url = url,
            apiKey = apiKey,
            gatewayConfig = gatewayConfig,
            autoApprove = autoApprove,
            provider = provider,
            chainId = chainIdInt,
            eip6963Icon = eip6963Icon,
            eip6963Name = eip6963Name,
            eip6963Rdns = eip6963Rdns,
            eip6963Uuid = eip6963Uuid,
        )
    }

    /*
     * Answers wallet address and existence queries by delegating every call to a MobileStorageAdapter.
     * Each query takes either a chain ID string or a PortalNamespace, and each existence check has two
     * forms: a deprecated one that turns any failure into false, and an OrThrow one that passes the
     * failure to the caller.
     */
    suspend fun getAddress(chainId: String): String? =
        keychain.getAddress(chainId = chainId)

    suspend fun getAddress(chain: PortalNamespace): String? =
        keychain.getAddress(chain)

    /**
     * requireNotNull throws IllegalArgumentException naming the chain when no address is stored,
     * so callers get either a non-null String or an exception.
     */
    suspend fun requireAddress(chain: PortalNamespace): String {
        return requireNotNull(getAddress(chain)) { "No address found for $chain" }
    }

    @Deprecated(
        "Use doesWalletExistOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("doesWalletExistOrThrow(chainId)")
    )
    /**
     * Any Throwable from the adapter becomes false, so false cannot tell a missing wallet from a
     * failed lookup.
     */
    suspend fun doesWalletExist(chainId: String? = null): Boolean =
        try { keychain.doesWalletExist(chainId) } catch (_: Throwable) { false }

    @Deprecated(
        "Use doesWalletExistOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("doesWalletExistOrThrow(namespace)")
    )
    suspend fun doesWalletExist(namespace: PortalNamespace): Boolean =
        try { keychain.doesWalletExist(namespace) } catch (_: Throwable) { false }

    /**
     * A null chainId is passed to the adapter unchanged.
     */
    suspend fun doesWalletExistOrThrow(chainId: String? = null): Boolean =
        keychain.doesWalletExist(chainId)

    suspend fun doesWalletExistOrThrow(namespace: PortalNamespace): Boolean =
        keychain.doesWalletExist(namespace)

    @Deprecated(
        "Use isWalletOnDeviceOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletOnDeviceOrThrow(chainId)")
    )
    /**
     * The adapter returns a Result here, and a failed Result becomes false.
     */
    suspend fun isWalletOnDevice(chainId: String? = null): Boolean {
        return keychain.isWalletOnDevice(chainId).getOrDefault(false)
    }

    @Deprecated(
        "Use isWalletOnDeviceOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletOnDeviceOrThrow(namespace)")
    )
    suspend fun isWalletOnDevice(namespace: PortalNamespace): Boolean {
        return keychain.isWalletOnDevice(namespace).getOrDefault(false)
    }

    /**
     * getOrThrow rethrows the exception held by a failed Result.
     */
    suspend fun isWalletOnDeviceOrThrow(chainId: String? = null): Boolean {
        return keychain.isWalletOnDevice(chainId).getOrThrow()
    }

    suspend fun isWalletOnDeviceOrThrow(namespace: PortalNamespace): Boolean {
        return keychain.isWalletOnDevice(namespace).getOrThrow()
    }


    /*
     * Answers a wallet's backup and recovery questions by forwarding each one to the keychain storage
     * adapter, and forwards chain switches to the provider. Every query comes in two overloads: one
     * takes an optional chainId (null by default), the other a PortalNamespace. Both are handed
     * unchanged to the matching adapter method. The deprecated variants and availableRecoveryMethods
     * swallow any failure and return false or an empty list. The OrThrow variants let the adapter's
     * exception reach the caller. The methods share no state beyond the two fields and need no
     * particular call order.
     */

    /**
     * Checks whether the wallet is backed up, or false if the check fails.
     */
    @Deprecated("Use isWalletBackedUpOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletBackedUpOrThrow(chainId)"))
    suspend fun isWalletBackedUp(chainId: String? = null): Boolean {
        // runCatching maps any thrown error to false, so a failed check looks identical to a
        // wallet that is not backed up.
        return runCatching { keychain.isWalletBackedUp(chainId) }.getOrElse { false }
    }

    /**
     * Checks whether the wallet is backed up for the given [PortalNamespace], or false if the check fails.
     */
    @Deprecated("Use isWalletBackedUpOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletBackedUpOrThrow(namespace)"))
    suspend fun isWalletBackedUp(namespace: PortalNamespace): Boolean {
        return runCatching { keychain.isWalletBackedUp(namespace) }.getOrElse { false }
    }

    /**
     * Checks whether the wallet is backed up, throwing if the check fails.
     */
    suspend fun isWalletBackedUpOrThrow(chainId: String? = null): Boolean {
        // Any exception from the adapter propagates unchanged, letting callers tell a failed check
        // apart from a false result.
        return keychain.isWalletBackedUp(chainId)
    }

    /**
     * Checks whether the wallet is backed up for the given [PortalNamespace], throwing if the check fails.
     */
    suspend fun isWalletBackedUpOrThrow(namespace: PortalNamespace): Boolean {
        return keychain.isWalletBackedUp(namespace)
    }

    /**
     * Get list of available recovery methods for the current wallet.
     * @return A list of [BackupMethods] available for recovery, or empty list on failure.
     */
    suspend fun availableRecoveryMethods(chainId: String? = null): List<BackupMethods> {
        // On failure this yields an empty list, indistinguishable from a wallet that truly has no
        // recovery methods.
        return runCatching { keychain.availableRecoveryMethods(chainId) }.getOrElse { emptyList() }
    }

    /**
     * Get list of available recovery methods for the current wallet.
     * @return A list of [BackupMethods] available for recovery, or empty list on failure.
     */
    suspend fun availableRecoveryMethods(namespace: PortalNamespace): List<BackupMethods> {
        // Same empty-list fallback as the chainId overload, keyed by namespace instead.
        return runCatching { keychain.availableRecoveryMethods(namespace) }.getOrElse { emptyList() }
    }

    /**
     * Check whether the current wallet is recoverable, or false if the check fails.
     */
    @Deprecated("Use isWalletRecoverableOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletRecoverableOrThrow(chainId)"))
    suspend fun isWalletRecoverable(chainId: String? = null): Boolean {
        // Any failure collapses to false, the same value as a wallet that is genuinely not
        // recoverable.
        return runCatching { keychain.isWalletRecoverable(chainId) }.getOrElse { false }
    }

    /**
     * Check whether the current wallet is recoverable for the given [PortalNamespace],
     * or false if the check fails.
     */
    @Deprecated("Use isWalletRecoverableOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletRecoverableOrThrow(namespace)"))
    suspend fun isWalletRecoverable(namespace: PortalNamespace): Boolean {
        return runCatching { keychain.isWalletRecoverable(namespace) }.getOrElse { false }
    }

    /**
     * Check whether the current wallet is recoverable, throwing if the check fails.
     */
    suspend fun isWalletRecoverableOrThrow(chainId: String? = null): Boolean {
        // A null chainId is passed through as is; how null is interpreted is left to the adapter.
        return keychain.isWalletRecoverable(chainId)
    }

    /**
     * Check whether the current wallet is recoverable, throwing if the check fails.
     */
    suspend fun isWalletRecoverableOrThrow(namespace: PortalNamespace): Boolean {
        return keychain.isWalletRecoverable(namespace)
    }

    /**
     * Update the provider chainId for the current active wallet.
     *
     * @param newChainId The new chainId for the provider
     */
    fun updateChain(newChainId: String) {
        // Only the provider's chain changes; the keychain queries above are unaffected and still
        // rely on their own chainId or namespace argument.
        provider.updateChain(newChainId)
    }

    /*
     * Portal hands Solana wallet creation and the websocket check to an Mpc instance, and handles
     * backup and keychain wiping around them. generateSolanaAndBackup runs generation first and starts
     * backupWallet only after generation succeeds. deleteKeychain clears presignatures, stored shares,
     * the address and the signing share in a fixed order on the IO dispatcher. The companion builds an
     * RPC URL map from an API host without any instance state.
     */

    public companion object {

        public fun buildDefaultRpcConfig(apiHost: String): Map<String, String> {

            return mapOf(
                "eip155:1" to "https://$apiHost/rpc/v1/eip155/1", // Ethereum Mainnet
                "eip155:137" to "https://$apiHost/rpc/v1/eip155/137", // Polygon Mainnet
                "eip155:8453" to "https://$apiHost/rpc/v1/eip155/8453", // Base Mainnet
                "eip155:80001" to "https://$apiHost/rpc/v1/eip155/80001", // Polygon Mumbai
                "eip155:84532" to "https://$apiHost/rpc/v1/eip155/84532", // Base Sepolia
                "eip155:11155111" to "https://$apiHost/rpc/v1/eip155/11155111", // Sepolia Testnet
                "eip155:143" to "https://$apiHost/rpc/v1/eip155/143", // Monad Mainnet
                "eip155:10143" to "https://$apiHost/rpc/v1/eip155/10143", // Monad Testnet
                "solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp" to "https://$apiHost/rpc/v1/solana/5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp", // Solana Mainnet Beta
                "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1" to "https://$apiHost/rpc/v1/solana/EtWTRABZaYq6iMfeYKouRu166VU2xqa1", // Solana Devnet
            )
        }
    }

// region Wallet Operations

    @UpgradeFromV3
    public suspend fun generateSolanaWallet(): Result<String> {
        // The wallet string comes back from mpc unchanged, wrapped in its Result.
        return mpc.generateSolanaWallet()
    }

    @UpgradeFromV3
    public suspend fun generateSolanaAndBackup(
        backupMethod: BackupMethods = BackupMethods.Gdrive,
        backupConfigs: BackupConfigs? = null,
        progress: (MpcStatus) -> Unit = {},
    ): Result<BackupWalletResponse> {
        val result = generateSolanaWallet()
        // If generation fails, backupWallet is never called.
        return if (result.isSuccess) {
            // runCatching turns an exception thrown by backupWallet into a failed Result instead
            // of letting it propagate.
            runCatching { backupWallet(backupMethod, backupConfigs, progress) }
        } else {
            // The generation error is rewrapped so the failure fits the
            // Result<BackupWalletResponse> return type.
            Result.failure(result.exception())
        }
    }

    public suspend fun deleteKeychain(): Result<Unit> {
        return withContext(Dispatchers.IO) {
            // The first throwing step skips all later steps, but earlier deletions stay done, so
            // the keychain can end up partly cleared.
            return@withContext try {
                // A null presignatureManager skips this step.
                presignatureManager?.deleteAll()
                keychain.deleteShares()
                deleteAddress()
                deleteSigningShare()
                Result.success(value = Unit)
            } catch (e: Throwable) {
                return@withContext Result.failure(e)
            }
        }
    }
// endregion

// region Websocket Caller
    /**
     * Checks if the websocket is allowed to be used
     */
    public suspend fun isWebSocketAllowed(): Boolean {
        // Uses the mpcHost given to the constructor.
        return mpc.isWebSocketAllowed(mpcHost)
    }
// endregion
}
