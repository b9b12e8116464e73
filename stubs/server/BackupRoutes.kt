// Stand-in for the backend's side of wallet backup and key ejection (part of the stand-in server,
// see StubServer.kt): the client reports the backup share pairs that the MPC server created (see
// MpcRoutes.kt) as stored, may keep the backup cipher text here, and ejects the wallet with the
// organisation's half of the backup key. A backup pair is "completed" once the client has stored
// both the encryption key (STORED_CLIENT_BACKUP_SHARE_KEY) and the cipher text (status
// STORED_CLIENT_BACKUP_SHARE, or the stored-client-backup-share report); a completed pair replaces
// the wallet's earlier pairs of the same backup method. The client record (ClientRoutes.kt) shows
// the pairs and their statuses.
package stubs

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

object BackupRoutes {
    private const val KEY = "STORED_CLIENT_BACKUP_SHARE_KEY"
    private const val SHARE = "STORED_CLIENT_BACKUP_SHARE"

    fun install(server: StubServer, state: StubState) {
        /** Backup pair id -> the steps the client has reported stored (KEY, SHARE). */
        val stored = ConcurrentHashMap<String, MutableSet<String>>()

        fun report(wallet: StubState.Wallet, pair: StubState.SharePair, step: String) {
            val steps = stored.getOrPut(pair.id) { ConcurrentHashMap.newKeySet() }
            steps.add(step)
            if (steps.containsAll(listOf(KEY, SHARE)) && pair.status != "completed") {
                pair.status = "completed"
                wallet.backupSharePairs.removeIf { it !== pair && it.backupMethod == pair.backupMethod }
            }
        }

        server.route("PATCH", "/api/v3/clients/me/backup-share-pairs") { call ->
            val status = call.obj.get("status")?.asString
            if (status != KEY && status != SHARE) return@route Reply.error(400, "Unknown backup share status: $status")
            val ids = call.obj.getAsJsonArray("backupSharePairIds")?.map { it.asString }.orEmpty()
            val pairs = ids.map { state.backupPair(it) ?: return@route Reply.error(404, "No backup share pair $it") }
            pairs.forEach { (wallet, pair) -> report(wallet, pair, status) }
            Reply.ok(null)
        }

        server.route("PATCH", "/api/v3/clients/me/backup-share-pairs/{id}") { call ->
            val (_, pair) = state.backupPair(call.params["id"]!!) ?: return@route Reply.error(404, "No backup share pair")
            pair.cipherText = call.obj.get("clientCipherText")?.asString
                ?: return@route Reply.error(400, "clientCipherText is required")
            Reply.ok(null)
        }

        server.route("GET", "/api/v3/clients/me/backup-share-pairs/{id}/cipher-text") { call ->
            val (_, pair) = state.backupPair(call.params["id"]!!) ?: return@route Reply.error(404, "No backup share pair")
            val cipherText = pair.cipherText ?: return@route Reply.error(404, "No cipher text stored for this pair")
            Reply.ok(mapOf("cipherText" to cipherText))
        }

        // The client reports the key or the cipher text of its latest backup with a method stored.
        fun storedReport(step: String) = { call: Call ->
            val method = call.obj.get("backupMethod")?.asString
            val success = call.obj.get("success")?.asBoolean == true
            val pending = state.wallets.values.mapNotNull { w ->
                w.backupSharePairs.lastOrNull { it.backupMethod == method && it.status != "completed" }?.let { w to it }
            }
            if (pending.isEmpty()) Reply.error(404, "No pending backup share pair for $method")
            else {
                if (success) pending.forEach { (wallet, pair) -> report(wallet, pair, step) }
                Reply.ok(null)
            }
        }
        server.route("PUT", "/api/v2/clients/me/wallet/stored-client-backup-share-key", storedReport(KEY))
        server.route("PUT", "/api/v2/clients/me/wallet/stored-client-backup-share", storedReport(SHARE))

        server.route("POST", "/api/v3/clients/me/wallets/{walletId}/prepare-eject") { call ->
            val wallet = state.wallets.values.find { it.id == call.params["walletId"] }
                ?: return@route Reply.error(404, "No wallet ${call.params["walletId"]}")
            val method = call.obj.get("backupMethod")?.asString
            val pair = wallet.backupSharePairs.firstOrNull { it.status == "completed" && it.backupMethod == method }
                ?: return@route Reply.error(404, "No completed $method backup for this wallet")
            Reply.ok(mapOf("share" to pair.orgShare))
        }

        server.route("POST", "/api/v3/clients/me/eject") { _ ->
            if (state.ejectedAt != null) return@route Reply.error(409, "Client already ejected")
            state.ejectedAt = Instant.now().toString()
            Reply.ok(null)
        }
    }
}
