// Stand-in for the WebAuthn backup service that PasskeyStorage talks to at `webAuthnHost`
// (`/passkeys/...`): it registers a client's passkeys and keeps the backup encryption key of each
// registered credential, handing it out (or replacing it) only for a login whose assertion checks
// out. Clients are told apart by the Portal API key in `Authorization: Bearer …`. It checks what
// the stand-in authenticator produces (stubs/host/PasskeyAuthenticator.kt): clientDataJSON type,
// challenge of the session and origin among the relying party's origins, the rpIdHash and flags in
// authenticatorData, and for logins an ES256 signature over authenticatorData || SHA-256(clientDataJSON)
// with the registered public key and a growing sign count. HTTPS on localhost, its own server.
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps users, credentials and ceremony sessions in memory only, for the life of this object. Each
 * begin call stores a random challenge under a fresh session id. The matching finish call removes
 * that session before checking the response against it, so a session can be finished at most once,
 * and a failed check still uses it up.
 */
class WebAuthnService : AutoCloseable {
    val server = StubServer()
    /** The webAuthnHost setting: "https://localhost:PORT". */
    val host: String get() = "https://${server.host}"

    class Credential(val id: String, val rpId: String, val publicKey: PublicKey, var signCount: Int, var encryptionKey: String)
    private class Session(val client: String, val login: Boolean, val challenge: String, val rpId: String, val origins: List<String>, val userId: String)
    private class Rejected(message: String) : Exception(message)

    /** Client API key -> its WebAuthn user id, made at its first begin-registration. */
    private val users = ConcurrentHashMap<String, String>()
    /** Client API key -> its registered credentials. */
    val credentials = ConcurrentHashMap<String, CopyOnWriteArrayList<Credential>>()
    private val sessions = ConcurrentHashMap<String, Session>()

    init {
        server.route("GET", "/passkeys/status") { call ->
            client(call) { client ->
                val status = when {
                    !credentials[client].isNullOrEmpty() -> "registered with credential"
                    users.containsKey(client) -> "registered"
                    else -> "not registered"
                }
                Reply.ok(mapOf("status" to status))
            }
        }
        server.route("POST", "/passkeys/begin-registration") { call ->
            client(call) { client ->
                val (rpId, origins) = relyingParty(call)
                val userId = users.getOrPut(client) { b64u(random(16)) }
                val session = newSession(Session(client, false, b64u(random(32)), rpId, origins, userId))
                Reply.ok(mapOf(
                    "sessionId" to session,
                    "options" to mapOf("publicKey" to mapOf(
                        "rp" to mapOf("name" to rpId, "id" to rpId),
                        "user" to mapOf("name" to "Portal backup", "displayName" to "Portal backup", "id" to userId),
                        "challenge" to sessions.getValue(session).challenge,
                        "pubKeyCredParams" to listOf(mapOf("type" to "public-key", "alg" to -7), mapOf("type" to "public-key", "alg" to -257)),
                        "timeout" to 60000,
                        "authenticatorSelection" to mapOf("authenticatorAttachment" to "platform", "requireResidentKey" to true,
                            "residentKey" to "required", "userVerification" to "required"),
                        "attestation" to "none",
                    )),
                ))
            }
        }
        server.route("POST", "/passkeys/finish-registration") { call ->
            client(call) { client ->
                val session = session(call, client, login = false)
                val encryptionKey = string(call.obj, "encryptionKey")
                val attestation = JsonParser.parseString(string(call.obj, "attestation")).asJsonObject
                val response = attestation.getAsJsonObject("response") ?: throw Rejected("attestation.response is required")
                checkClientData(response, "webauthn.create", session)
                checkAuthenticatorData(response, session)
                if (response.get("publicKeyAlgorithm")?.asInt != -7) throw Rejected("Only ES256 credentials are accepted")
                // The credential key comes straight from the response's publicKey field as an
                // X.509 SubjectPublicKeyInfo, and the attestationObject is never parsed. Its
                // attested credential data and its attestation statement therefore go unchecked,
                // whereas WebAuthn registration verification reads the credential key from that
                // attested data.
                val publicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(unb64u(string(response, "publicKey"))))
                val id = string(attestation, "id")
                if (string(attestation, "rawId") != id) throw Rejected("id and rawId differ")
                credentials.getOrPut(client) { CopyOnWriteArrayList() }.add(Credential(id, session.rpId, publicKey, 0, encryptionKey))
                Reply.ok(mapOf("status" to "ok"))
            }
        }
        server.route("POST", "/passkeys/begin-login") { call ->
            client(call) { client ->
                val (rpId, origins) = relyingParty(call)
                val registered = credentials[client].orEmpty().filter { it.rpId == rpId }
                if (registered.isEmpty()) return@client Reply.error(404, "No passkey registered for $rpId")
                val session = newSession(Session(client, true, b64u(random(32)), rpId, origins, users.getValue(client)))
                Reply.ok(mapOf(
                    "sessionId" to session,
                    "options" to mapOf("publicKey" to mapOf(
                        "challenge" to sessions.getValue(session).challenge,
                        "timeout" to 60000,
                        "rpId" to rpId,
                        "allowCredentials" to registered.map { mapOf("type" to "public-key", "id" to it.id) },
                        "userVerification" to "required",
                    )),
                ))
            }
        }
        server.route("POST", "/passkeys/finish-login/read") { call ->
            client(call) { client ->
                Reply.ok(mapOf("encryptionKey" to login(call, client).encryptionKey))
            }
        }
        server.route("POST", "/passkeys/finish-login/write") { call ->
            client(call) { client ->
                val encryptionKey = string(call.obj, "encryptionKey")
                login(call, client).encryptionKey = encryptionKey
                Reply.ok(mapOf("status" to "ok"))
            }
        }
    }

    /** Checks the assertion of a login session and returns the credential it was made with. */
    private fun login(call: Call, client: String): Credential {
        val session = session(call, client, login = true)
        val assertion = JsonParser.parseString(string(call.obj, "assertion")).asJsonObject
        val credential = credentials[client].orEmpty().firstOrNull { it.id == string(assertion, "id") && it.rpId == session.rpId }
            ?: throw Rejected("Unknown credential")
        val response = assertion.getAsJsonObject("response") ?: throw Rejected("assertion.response is required")
        val clientData = checkClientData(response, "webauthn.get", session)
        val authData = checkAuthenticatorData(response, session)
        response.get("userHandle")?.asString?.let { if (it != session.userId) throw Rejected("userHandle is not this client's user") }
        val verified = Signature.getInstance("SHA256withECDSA").run {
            initVerify(credential.publicKey)
            update(authData)
            update(sha256(clientData))
            verify(unb64u(string(response, "signature")))
        }
        if (!verified) throw Rejected("Signature does not verify")
        val signCount = ByteBuffer.wrap(authData, 33, 4).int
        if ((signCount != 0 || credential.signCount != 0) && signCount <= credential.signCount) throw Rejected("Sign count did not grow")
        credential.signCount = signCount
        return credential
    }

    private fun checkClientData(response: JsonObject, type: String, session: Session): ByteArray {
        val bytes = unb64u(string(response, "clientDataJSON"))
        val clientData = JsonParser.parseString(String(bytes)).asJsonObject
        if (string(clientData, "type") != type) throw Rejected("clientDataJSON.type is not $type")
        if (string(clientData, "challenge") != session.challenge) throw Rejected("Challenge does not match the session")
        if (string(clientData, "origin") !in session.origins) throw Rejected("Origin is not one of the relying party's origins")
        return bytes
    }

    private fun checkAuthenticatorData(response: JsonObject, session: Session): ByteArray {
        val authData = unb64u(string(response, "authenticatorData"))
        if (authData.size < 37) throw Rejected("authenticatorData is too short")
        if (!authData.copyOfRange(0, 32).contentEquals(sha256(session.rpId.toByteArray()))) throw Rejected("rpIdHash does not match")
        if (authData[32].toInt() and 0x05 != 0x05) throw Rejected("User was not present and verified")
        return authData
    }

    /** The relying party of a begin call, which the session keeps for the finish call. */
    private fun relyingParty(call: Call): Pair<String, List<String>> {
        val rpId = call.obj.str("relyingParty") ?: throw Rejected("relyingParty is required")
        val origins = call.obj.getAsJsonArray("relyingPartyOrigins")?.map { it.asString }.orEmpty()
        if (origins.isEmpty()) throw Rejected("relyingPartyOrigins is required")
        return rpId to origins
    }

    private fun newSession(session: Session) = UUID.randomUUID().toString().also { sessions[it] = session }

    /** The session named in a finish call, used once; it must belong to the client and the same relying party. */
    private fun session(call: Call, client: String, login: Boolean): Session {
        val session = sessions.remove(string(call.obj, "sessionId")) ?: throw Rejected("Unknown or used session")
        if (session.client != client || session.login != login) throw Rejected("Session does not belong to this ceremony")
        if (call.obj.get("relyingParty")?.asString != session.rpId) throw Rejected("relyingParty differs from the session's")
        return session
    }

    private fun client(call: Call, handler: (String) -> Reply): Reply {
        val client = call.bearer() ?: return Reply.error(401, "Unauthorized")
        return try {
            handler(client)
        } catch (e: Rejected) {
            Reply.error(400, e.message ?: "Rejected")
        }
    }

    private fun string(o: JsonObject, name: String): String =
        o.str(name) ?: throw Rejected("$name is required")

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)
    private fun random(n: Int) = ByteArray(n).also { SecureRandom().nextBytes(it) }
    private fun b64u(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    private fun unb64u(s: String) = runCatching { Base64.getUrlDecoder().decode(s) }.getOrElse { throw Rejected("Bad base64url") }

    override fun close() = server.close()
}
