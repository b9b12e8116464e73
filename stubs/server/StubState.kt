// Stand-in backend state (part of the stand-in server, see StubServer.kt): what the MPC server and
// the client API of the stand-in know about the one client that the tests drive, kept in memory.
// The MPC routes (MpcRoutes.kt) write wallets and share pairs as the stand-in MPC library reports
// them; the client routes (ClientRoutes.kt) read them back in the shapes the SDK parses.
package stubs

import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StubState(val apiKey: String) {
    val clientId: String = "client-" + UUID.randomUUID().toString().take(8)
    val createdAt: String = Instant.now().toString()
    var ejectedAt: String? = null
    /** Whether the environment keeps client backup cipher texts on the backend. */
    var backupWithPortalEnabled: Boolean = false

    /** One per curve ("SECP256K1", "ED25519"). */
    val wallets = ConcurrentHashMap<String, Wallet>()

    class Wallet(
        val id: String,
        val curve: String,
        /** Hex of the public key: uncompressed secp256k1 (65 bytes) or Ed25519 (32 bytes). */
        var publicKey: String,
        val createdAt: String = Instant.now().toString(),
    ) {
        val signingSharePairs = CopyOnWriteArrayList<SharePair>()
        val backupSharePairs = CopyOnWriteArrayList<SharePair>()
    }

    class SharePair(
        val id: String,
        val createdAt: String = Instant.now().toString(),
        /** "incomplete" until the SDK reports the share stored, then "completed". */
        var status: String = "incomplete",
        /** Backup pairs: the method the SDK named, the server's half of the key, the cipher text. */
        var backupMethod: String? = null,
        var orgShare: String? = null,
        var cipherText: String? = null,
    )

    fun newId(prefix: String): String = prefix + "-" + UUID.randomUUID().toString()

    fun signingPair(id: String): Pair<Wallet, SharePair>? =
        wallets.values.firstNotNullOfOrNull { w -> w.signingSharePairs.find { it.id == id }?.let { w to it } }

    fun backupPair(id: String): Pair<Wallet, SharePair>? =
        wallets.values.firstNotNullOfOrNull { w -> w.backupSharePairs.find { it.id == id }?.let { w to it } }

    // Appended by the client routes (ClientRoutes.kt).
    /** The organisation (custodian) the API key belongs to, and the environment it runs in. */
    val custodianId: String = "custodian-" + UUID.randomUUID().toString().take(8)
    var custodianName: String = "Stand-in custodian"
    val environmentId: String = "environment-" + UUID.randomUUID().toString().take(8)
    var environmentName: String = "test"
    /** Share-pair statuses the SDK has reported, by share-pair id (e.g. STORED_CLIENT_BACKUP_SHARE_KEY). */
    val reportedStatuses = ConcurrentHashMap<String, MutableSet<String>>()
    /** Analytics the SDK sent: each tracked event with its properties, and the traits of each identify. */
    class TrackedEvent(val name: String, val properties: Map<String, Any?>)
    val trackedEvents = CopyOnWriteArrayList<TrackedEvent>()
    val identifiedTraits = CopyOnWriteArrayList<Map<String, Any?>>()
    /** The bodies of the evaluate-transaction requests the SDK sent, as received. */
    val evaluatedTransactions = CopyOnWriteArrayList<com.google.gson.JsonObject>()

    // Appended by the MPC server (MpcRoutes.kt) and the RPC gateway (RpcGateway.kt).
    /** Presignatures the MPC server handed out, by id. */
    val presignatures = ConcurrentHashMap<String, MpcPresignature>()
    /** What the RPC gateway holds: funded balances, fees, and the transactions it was sent. */
    val rpc = RpcLedger()

    // Appended by the asset routes (AssetRoutes.kt).
    /**
     * Testnet funds the backend gave the client (AssetRoutes.kt), oldest first. Native funds are
     * also credited in the gateway's ledger (rpc.funded); transactions the wallet sends are
     * remembered by the RPC gateway (rpc).
     */
    val transfers = CopyOnWriteArrayList<Transfer>()

    class Transfer(
        val chainId: String,
        val hash: String,
        val from: String,
        val to: String,
        val token: String,
        /** The token contract, null for the chain's native coin. */
        val tokenAddress: String?,
        val decimals: Int,
        val rawAmount: java.math.BigInteger,
        /** The block (EVM) or slot (Solana) it is recorded in. */
        val blockNumber: Long,
    )

    /** NFTs the client's wallets hold, as the backend's indexer would report them (AssetRoutes.kt). */
    val nfts = CopyOnWriteArrayList<Nft>()

    class Nft(
        val chainId: String,
        val contractAddress: String,
        val tokenId: String,
        val name: String,
        val collection: String,
        val owner: String,
        val acquiredAt: String = Instant.now().toString(),
    )

    /** Bitcoin transactions the backend's indexer knows, by txid, in its lookup form (AssetRoutes.kt). */
    val bitcoinTransactions = ConcurrentHashMap<String, Map<String, Any?>>()

    /** Dapps the environment enabled: name, site, logo (base64) and contract address by chain id. */
    val dapps = CopyOnWriteArrayList<Dapp>()

    class Dapp(val name: String, val url: String, val image: String, val contracts: Map<String, String>)

    // Appended by the enclave service (EnclaveRoutes.kt).
    /** While true the enclave service is down and answers every call with a 503. */
    @Volatile var enclaveUnavailable: Boolean = false
}
