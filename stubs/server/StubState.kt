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

    // Appended by the MPC server (MpcRoutes.kt) and the RPC gateway (RpcGateway.kt).
    /** Presignatures the MPC server handed out, by id. */
    val presignatures = ConcurrentHashMap<String, MpcPresignature>()
    /** What the RPC gateway holds: funded balances, fees, and the transactions it was sent. */
    val rpc = RpcLedger()
}
