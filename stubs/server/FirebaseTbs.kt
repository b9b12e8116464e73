// Stand-in for the token-backed storage service (TBS) that FirebaseStorage talks to at `tbsHost`,
// together with the Firebase sign-in that issues the ID tokens it accepts. It keeps one backup
// encryption key per client (the Portal API key in `Authorization: Bearer …`), owned by the
// Firebase user whose ID token (`X-Firebase-Token`) stored it. Plain HTTP, as the SDK uses for a
// `localhost:PORT` tbsHost.
package stubs

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class FirebaseTbs : AutoCloseable {
    val server = StubServer(tls = false)
    /** The tbsHost setting: "localhost:PORT". */
    val host: String get() = server.host

    /** ID token -> Firebase user id, for the tokens signIn has issued. */
    private val tokens = ConcurrentHashMap<String, String>()

    private class StoredKey(val owner: String, val encryptionKey: String)
    /** Client API key -> its stored key. */
    private val keys = ConcurrentHashMap<String, StoredKey>()

    /** Signs the Firebase user in and returns a fresh ID token for it. */
    fun signIn(uid: String): String = ("idtoken-" + UUID.randomUUID()).also { tokens[it] = uid }

    init {
        server.route("GET", "/v1/backup/encrypt-key") { call ->
            authorize(call) { client, uid ->
                val stored = keys[client] ?: return@authorize Reply.error(404, "No encryption key stored")
                if (stored.owner != uid) Reply.error(403, "Firebase account does not match this client")
                else Reply.ok(mapOf("encryptionKey" to stored.encryptionKey))
            }
        }
        server.route("PUT", "/v1/backup/encrypt-key") { call ->
            authorize(call) { client, uid ->
                val key = call.obj.str("encryptionKey")
                    ?: return@authorize Reply.error(400, "encryptionKey is required")
                val stored = keys[client]
                if (stored != null && stored.owner != uid) return@authorize Reply.error(403, "Firebase account does not match this client")
                keys[client] = StoredKey(uid, key)
                Reply.ok(mapOf("success" to true))
            }
        }
    }

    private fun authorize(call: Call, handler: (client: String, uid: String) -> Reply): Reply {
        val client = call.bearer()
        val uid = call.header("X-Firebase-Token")?.let { tokens[it] }
        if (client == null || uid == null) return Reply.error(401, "Unauthorized")
        return handler(client, uid)
    }

    override fun close() = server.close()
}
