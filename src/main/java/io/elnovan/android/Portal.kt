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

import io.elnovan.android.api.Api
import io.elnovan.android.delegations.DelegationTransaction
import io.elnovan.android.delegations.Delegations
import io.elnovan.android.evmaccounttype.EvmAccountType
import io.elnovan.android.evmaccounttype.EvmAccountTypePortalDependency
import io.elnovan.android.mpc.Mpc
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.PortalMobileMpcEnclave
import io.elnovan.android.mpc.PresignatureManager
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.mpc.data.PresignatureSupportedCurve
import io.elnovan.android.provider.Provider
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions
import io.elnovan.android.ramps.Ramps
import io.elnovan.android.security.Security
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.storage.cloud.firebase.FirebaseStorage
import io.elnovan.android.storage.cloud.google.GoogleStorage
import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration
import io.elnovan.android.storage.cloud.passkey.PasskeyStorage
import io.elnovan.android.storage.cloud.password.PasswordStorage
import io.elnovan.android.storage.mobile.Keychain
import io.elnovan.android.trading.Trading
import io.elnovan.android.utils.PortalEncryption
import io.elnovan.android.utils.PortalLogLevel
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.PortalRequests
import io.elnovan.android.yield.Yield
import io.elnovan.android.yield.YieldXyzPortalDependency

class Portal {
    private val TAG = Mpc::class.simpleName

    // dependencies
    val api: Api
    /**
     * Built before the API, so it only gets its api reference after the API is created in the
     * constructor.
     */
    private val keychain: MobileStorageAdapter
    private val encryption: PortalEncryption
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
            portal = object : EvmAccountTypePortalDependency {
                override suspend fun request(
                    chainId: String,
                    method: PortalRequestMethod,
                    params: List<Any?>,
                    options: RequestOptions?,
                ): PortalProviderResult = this@Portal.request(chainId, method, params, options)
            }
        }
    }

    /**
     * Null unless featureFlags.usePresignatures is true; it is then handed to the default provider
     * only.
     */
    private val presignatureManager: PresignatureManager?

    val yield by lazy {
        Yield(api, object : YieldXyzPortalDependency {
            override suspend fun request(
                chainId: String,
                method: PortalRequestMethod,
                params: List<Any?>,
                options: RequestOptions?,
            ): PortalProviderResult = this@Portal.request(chainId, method, params, options)
        })
    }
    /**
     * The first callback sends EVM transactions with eth_sendTransaction and the second sends
     * Solana ones with sol_signAndSendTransaction, each as a one-element params list with no
     * options.
     */
    val trading by lazy {
        Trading(
            api,
            { chainId, transaction ->
                request(chainId, PortalRequestMethod.eth_sendTransaction, listOf(transaction), null)
            },
            { chainId, transaction ->
                request(chainId, PortalRequestMethod.sol_signAndSendTransaction, listOf(transaction), null)
            },
        )
    }
    val security by lazy { Security(api) }
    /**
     * The delegations module signs through signDelegationTransaction below rather than calling the
     * provider itself.
     */
    val delegations by lazy {
        Delegations(api.delegations).apply {
            signAndSendTransaction = this@Portal::signDelegationTransaction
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
        PortalLogger.setLogLevel(PortalLogLevel.NONE)
        this.apiHost = apiHost
        this.apiKey = apiKey
        this.featureFlags = featureFlags
        // Keys look like "namespace:reference"; keep only those whose reference is a number
        this.gatewayConfig = rpcConfig
            .mapKeys { it.key.split(":")[1].toIntOrNull() }
            .filterKeys { it != null }
            .mapKeys { it.key ?: 0 }

        // dependencies
        this.keychain = keychain ?: Keychain()
        this.mpcHost = mpcHost
        this.requests = requests ?: PortalRequests()
        // An empty map falls back to defaults built from apiHost, but gatewayConfig above was
        // derived from the caller's map, so it stays empty then; for input "eip155:137" it holds
        // 137 mapped to that URL.
        this.rpcConfig = rpcConfig.ifEmpty {
            buildDefaultRpcConfig(apiHost)
        }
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
                clientHost = mpcHost,
                mpcClient = this.mpcClient,
                keychain = this.keychain,
                presignaturesPerSession = maxPresignaturesPerCurve,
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
            client = this.mpcClient,
            autoApprove = autoApprove,
            featureFlags = featureFlags,
            version = version,
            apiHost = apiHost,
            mpcHost = mpcHost,
            presignatureManager = presignatureManager
        )

        // The default Api takes the provider, so it must be created after it.
        this.api = api ?: Api(
            host = apiHost,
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
            mpcClient = this.mpcClient,
            apiHost = apiHost,
            featureFlags = featureFlags,
            mpcHost = mpcHost,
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
        PortalLogger.setLogLevel(level)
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

}
