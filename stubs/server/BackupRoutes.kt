// Stand-in for the backend's side of wallet backup and key ejection (part of the stand-in server,
// see StubServer.kt), beside the share-pair status reports and backup cipher texts that the client
// routes (ClientRoutes.kt) keep: the client's reports that it stored the key or the cipher text of
// its latest backup with a method, prepare-eject, which hands the client the organisation's half
// of a completed backup (the org share the MPC server kept, see MpcRoutes.kt), and the eject
// itself, after which the client record shows ejectedAt. Every call must carry the state's API key.
package stubs

import java.time.Instant

object BackupRoutes {
    fun install(server: StubServer, state: StubState) {
        fun authorized(method: String, path: String, handler: (Call) -> Reply) = server.keyedRoute(state, method, path, handler = handler)

        // {"success", "backupMethod"}: reported for the newest backup pair of that method in each wallet.
        for ((path, status) in listOf(
            "stored-client-backup-share-key" to "STORED_CLIENT_BACKUP_SHARE_KEY",
            "stored-client-backup-share" to "STORED_CLIENT_BACKUP_SHARE",
        )) {
            authorized("PUT", "/api/v2/clients/me/wallet/$path") { call ->
                val method = call.obj.str("backupMethod")
                val pairs = state.wallets.values.mapNotNull { w -> w.backupSharePairs.lastOrNull { it.backupMethod == method } }
                when {
                    pairs.isEmpty() -> Reply.error(404, "No $method backup share pair")
                    call.obj.get("success")?.asBoolean != true -> Reply.ok(null)
                    else -> { pairs.forEach { ClientRoutes.report(state, it, status) }; Reply.ok(null) }
                }
            }
        }

        // {"backupMethod"} -> {"share"}: the org share of the wallet's completed backup with that method.
        authorized("POST", "/api/v3/clients/me/wallets/{walletId}/prepare-eject") { call ->
            val wallet = state.wallets.values.find { it.id == call.params["walletId"] }
                ?: return@authorized Reply.error(404, "No wallet ${call.params["walletId"]}")
            val method = call.obj.str("backupMethod")
            val pair = wallet.backupSharePairs.lastOrNull { it.status == "completed" && it.backupMethod == method }
                ?: return@authorized Reply.error(404, "No completed $method backup for wallet ${wallet.id}")
            Reply.ok(mapOf("share" to pair.orgShare))
        }

        authorized("POST", "/api/v3/clients/me/eject") { _ ->
            if (state.ejectedAt != null) return@authorized Reply.error(409, "The client was already ejected")
            state.ejectedAt = Instant.now().toString()
            Reply.ok(null)
        }
    }
}
