// Stand-in for the backend's client API (part of the stand-in server, see StubServer.kt): the
// client record GET /api/v3/clients/me built from StubState (wallets the MPC routes wrote, their
// addresses derived from the public keys, share pairs with the statuses the SDK reported), the
// share-pair status reports, the backup cipher text kept on the backend, and the analytics
// endpoints. Every call must carry the state's API key as bearer token, as the backend requires.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import mobile.Evm
import mobile.Hex
import org.bitcoinj.core.Base58
import org.bitcoinj.core.ECKey
import java.util.concurrent.ConcurrentHashMap

object ClientRoutes {
    fun install(server: StubServer, state: StubState) {
        fun authorized(method: String, path: String, handler: (Call) -> Reply) = server.keyedRoute(state, method, path, handler = handler)

        authorized("GET", "/api/v3/clients/me") { Reply.ok(client(state)) }

        // Status reports: {"signingSharePairIds"|"backupSharePairIds": [...], "status": "..."}.
        for (type in listOf("signing", "backup")) {
            authorized("PATCH", "/api/v3/clients/me/$type-share-pairs") { call ->
                val ids = call.obj.get("${type}SharePairIds")?.takeIf { it.isJsonArray }?.asJsonArray
                    ?: return@authorized Reply.error(400, "${type}SharePairIds is required")
                val status = call.obj.str("status")
                if (status !in statusesFor(type)) return@authorized Reply.error(400, "Invalid $type status: $status")
                val pairs = ids.map { id ->
                    (if (type == "signing") state.signingPair(id.asString) else state.backupPair(id.asString))?.second
                        ?: return@authorized Reply.error(404, "No $type share pair ${id.asString}")
                }
                if (status == "STORED_CLIENT_BACKUP_SHARE" && pairs.any { it.cipherText == null }) {
                    return@authorized Reply.error(400, "No client cipher text stored for these backup share pairs")
                }
                pairs.forEach { report(state, it, status!!) }
                Reply.ok(null)
            }
        }

        // The older report that a signing share is kept on the device.
        authorized("PUT", "/api/v2/clients/me/wallet/stored-on-client") { call ->
            val id = call.obj.get("signingSharePairId")?.asString ?: return@authorized Reply.error(400, "signingSharePairId is required")
            val pair = state.signingPair(id)?.second ?: return@authorized Reply.error(404, "No signing share pair $id")
            report(state, pair, "STORED_CLIENT")
            Reply.ok(null)
        }

        // The client's backup cipher text, kept on the backend when the environment allows it.
        authorized("PATCH", "/api/v3/clients/me/backup-share-pairs/{id}") { call ->
            val pair = state.backupPair(call.params.getValue("id"))?.second
                ?: return@authorized Reply.error(404, "No backup share pair ${call.params["id"]}")
            val cipherText = call.obj.str("clientCipherText") ?: return@authorized Reply.error(400, "clientCipherText is required")
            pair.cipherText = cipherText
            Reply.ok(null)
        }
        authorized("GET", "/api/v3/clients/me/backup-share-pairs/{id}/cipher-text") { call ->
            val pair = state.backupPair(call.params.getValue("id"))?.second
                ?: return@authorized Reply.error(404, "No backup share pair ${call.params["id"]}")
            val cipherText = pair.cipherText ?: return@authorized Reply.error(404, "No cipher text stored for ${pair.id}")
            Reply.ok(mapOf("cipherText" to cipherText))
        }

        // Analytics: {"event", "properties"} and {"traits"}; the answer says whether it was recorded.
        authorized("POST", "/api/v1/analytics/track") { call ->
            val event = call.obj.str("event")
            if (event.isNullOrBlank()) return@authorized Reply.error(400, "event is required")
            state.trackedEvents.add(StubState.TrackedEvent(event, toMap(call.obj.get("properties"))))
            Reply.ok(mapOf("status" to true))
        }
        authorized("POST", "/api/v1/analytics/identify") { call ->
            val traits = call.obj.get("traits")
            if (traits == null || !traits.isJsonObject) return@authorized Reply.error(400, "traits is required")
            state.identifiedTraits.add(toMap(traits))
            Reply.ok(mapOf("status" to true))
        }
    }

    private fun statusesFor(type: String) =
        if (type == "signing") setOf("STORED_CLIENT") else setOf("STORED_CLIENT_BACKUP_SHARE_KEY", "STORED_CLIENT_BACKUP_SHARE")

    /**
     * Records a reported status. A signing pair is complete once stored on the client; a backup
     * pair once its key is stored by the client and, where the backend keeps cipher texts, the
     * cipher text too.
     */
    fun report(state: StubState, pair: StubState.SharePair, status: String) {
        val reported = state.reportedStatuses.computeIfAbsent(pair.id) { ConcurrentHashMap.newKeySet() }
        reported.add(status)
        val complete = when {
            status == "STORED_CLIENT" -> true
            !state.backupWithPortalEnabled -> "STORED_CLIENT_BACKUP_SHARE_KEY" in reported
            else -> reported.containsAll(statusesFor("backup"))
        }
        if (complete) pair.status = "completed"
    }

    /** The client record in the shape of ClientResponse. */
    fun client(state: StubState): JsonObject {
        val namespaces = JsonObject()
        val wallets = JsonArray()
        for (wallet in state.wallets.values.sortedBy { it.curve }) {
            when (wallet.curve) {
                "SECP256K1" -> namespaces.add("eip155", namespace(ethereumAddress(wallet.publicKey), wallet.curve))
                "ED25519" -> namespaces.add("solana", namespace(solanaAddress(wallet.publicKey), wallet.curve))
            }
            wallets.add(JsonObject().apply {
                addProperty("id", wallet.id)
                addProperty("createdAt", wallet.createdAt)
                addProperty("curve", wallet.curve)
                addProperty("publicKey", wallet.publicKey)
                add("ejectableUntil", null)
                add("signingSharePairs", JsonArray().apply { wallet.signingSharePairs.forEach { add(pair(it)) } })
                add("backupSharePairs", JsonArray().apply {
                    wallet.backupSharePairs.forEach { add(pair(it).apply { addProperty("backupMethod", it.backupMethod) }) }
                })
            })
        }
        return JsonObject().apply {
            addProperty("id", state.clientId)
            add("custodian", JsonObject().apply {
                addProperty("id", state.custodianId)
                addProperty("name", state.custodianName)
            })
            addProperty("createdAt", state.createdAt)
            add("environment", JsonObject().apply {
                addProperty("id", state.environmentId)
                addProperty("name", state.environmentName)
                addProperty("backupWithPortalEnabled", state.backupWithPortalEnabled)
            })
            addProperty("ejectedAt", state.ejectedAt)
            addProperty("isAccountAbstracted", false)
            add("metadata", JsonObject().apply { add("namespaces", namespaces) })
            add("wallets", wallets)
        }
    }

    private fun namespace(address: String, curve: String) = JsonObject().apply {
        addProperty("address", address)
        addProperty("curve", curve)
    }

    private fun pair(pair: StubState.SharePair) = JsonObject().apply {
        addProperty("id", pair.id)
        addProperty("createdAt", pair.createdAt)
        addProperty("status", pair.status)
    }

    /** Ethereum address: the last 20 bytes of keccak256 over the uncompressed key without its 0x04 prefix. */
    fun ethereumAddress(publicKeyHex: String): String =
        Evm.address(ECKey.fromPublicOnly(Hex.digits(publicKeyHex.removePrefix("0x"))).decompress().pubKey)

    /** Solana address: base58 of the 32-byte Ed25519 public key. */
    fun solanaAddress(publicKeyHex: String): String = Base58.encode(Hex.digits(publicKeyHex.removePrefix("0x")))

    private fun toMap(element: com.google.gson.JsonElement?): Map<String, Any?> =
        if (element == null || !element.isJsonObject) emptyMap()
        else com.google.gson.Gson().fromJson(element, object : TypeToken<Map<String, Any?>>() {}.type)
}
