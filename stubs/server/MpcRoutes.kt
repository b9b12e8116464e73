// Stand-in for the MPC server that the native MPC library (stubs/mobile/Mobile.kt) talks to at
// mpcHost. It keeps the server's side of each wallet in StubState: the wallet's public key, the
// signing share pairs, the backup share pairs with the org share, and the presignatures it handed
// out. Every route needs the client API key as a bearer token.
//   POST /mpc/v1/generate  {curve, publicKey}                            -> {clientId, walletId, signingSharePairId}
//   POST /mpc/v1/backup    {curve, signingSharePairId, publicKey, orgShare, backupMethod} -> {backupSharePairId}
//   POST /mpc/v1/recover   {curve, backupSharePairId, publicKey}         -> {clientId, walletId, signingSharePairId, orgShare}
//   POST /mpc/v1/presign   {curve, signingSharePairId}                   -> {id, expiresAt}
//   POST /mpc/v1/sign      {curve, signingSharePairId, presignatureId?}  -> {signingSharePairId, presignatureId}
//   GET  /mpc/v1/websocket-health                                        -> {websocketAllowed}
package stubs

import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

/** A presignature the MPC server handed out; used at most once, before it expires. */
class MpcPresignature(
    val id: String,
    val signingSharePairId: String,
    val expiresAt: Instant,
    @Volatile var consumed: Boolean = false,
)

object MpcRoutes {
    /** How long a presignature stays usable. */
    val presignatureLifetime: Duration = Duration.ofHours(24)

    private val curves = setOf("SECP256K1", "ED25519")

    fun install(server: StubServer, state: StubState) {
        fun guarded(method: String, path: String, handler: (Call) -> Reply) =
            server.keyedRoute(state, method, path, "Invalid client API key", handler)

        /** The wallet the request names by curve and public key, checked against what the server holds. */
        fun checkWallet(call: Call, wallet: StubState.Wallet): Reply? {
            val curve = call.obj.str("curve")
            if (curve != wallet.curve) return Reply.error(400, "The share pair belongs to a ${wallet.curve} wallet, not $curve")
            val publicKey = call.obj.str("publicKey")
            if (publicKey != null && !publicKey.equals(wallet.publicKey, ignoreCase = true)) {
                return Reply.error(400, "The public key does not match the wallet")
            }
            return null
        }

        guarded("POST", "/mpc/v1/generate") { call ->
            val curve = call.obj.str("curve")
            val publicKey = call.obj.str("publicKey")?.lowercase()
            val expectedLength = if (curve == "SECP256K1") 130 else 64
            when {
                curve !in curves -> Reply.error(400, "Unsupported curve: $curve")
                publicKey == null || publicKey.length != expectedLength || publicKey.any { it !in "0123456789abcdef" } ||
                    (curve == "SECP256K1" && !publicKey.startsWith("04")) -> Reply.error(400, "Invalid $curve public key")
                else -> {
                    val wallet = StubState.Wallet(state.newId("wallet"), curve!!, publicKey)
                    val pair = StubState.SharePair(state.newId("signing"))
                    wallet.signingSharePairs.add(pair)
                    state.wallets[curve] = wallet
                    Reply.ok(mapOf("clientId" to state.clientId, "walletId" to wallet.id, "signingSharePairId" to pair.id))
                }
            }
        }

        guarded("POST", "/mpc/v1/backup") { call ->
            val (wallet, _) = call.obj.str("signingSharePairId")?.let { state.signingPair(it) }
                ?: return@guarded Reply.error(404, "No such signing share pair")
            val orgShare = call.obj.str("orgShare")
            checkWallet(call, wallet) ?: if (orgShare.isNullOrEmpty()) {
                Reply.error(400, "No org share given")
            } else {
                val pair = StubState.SharePair(state.newId("backup"), backupMethod = call.obj.str("backupMethod"), orgShare = orgShare)
                wallet.backupSharePairs.add(pair)
                Reply.ok(mapOf("backupSharePairId" to pair.id))
            }
        }

        guarded("POST", "/mpc/v1/recover") { call ->
            val (wallet, backupPair) = call.obj.str("backupSharePairId")?.let { state.backupPair(it) }
                ?: return@guarded Reply.error(404, "No such backup share pair")
            checkWallet(call, wallet) ?: run {
                val pair = StubState.SharePair(state.newId("signing"))
                wallet.signingSharePairs.add(pair)
                Reply.ok(mapOf(
                    "clientId" to state.clientId, "walletId" to wallet.id,
                    "signingSharePairId" to pair.id, "orgShare" to backupPair.orgShare,
                ))
            }
        }

        guarded("POST", "/mpc/v1/presign") { call ->
            val pairId = call.obj.str("signingSharePairId")
            val (wallet, _) = pairId?.let { state.signingPair(it) } ?: return@guarded Reply.error(404, "No such signing share pair")
            checkWallet(call, wallet) ?: run {
                val presignature = MpcPresignature(
                    state.newId("presignature"), pairId,
                    Instant.now().plus(presignatureLifetime).truncatedTo(ChronoUnit.SECONDS),
                )
                state.presignatures[presignature.id] = presignature
                Reply.ok(mapOf("id" to presignature.id, "expiresAt" to presignature.expiresAt.toString()))
            }
        }

        guarded("POST", "/mpc/v1/sign") { call ->
            val pairId = call.obj.str("signingSharePairId")
            val (wallet, _) = pairId?.let { state.signingPair(it) } ?: return@guarded Reply.error(404, "No such signing share pair")
            checkWallet(call, wallet) ?: run {
                val presignatureId = call.obj.str("presignatureId")
                if (presignatureId != null) {
                    val presignature = state.presignatures[presignatureId]
                    val refusal = when {
                        presignature == null || presignature.signingSharePairId != pairId -> "Unknown presignature"
                        presignature.expiresAt.isBefore(Instant.now()) -> "The presignature has expired"
                        else -> synchronized(presignature) {
                            if (presignature.consumed) "The presignature was already used" else { presignature.consumed = true; null }
                        }
                    }
                    if (refusal != null) return@guarded Reply.error(409, refusal)
                }
                Reply.ok(mapOf("signingSharePairId" to pairId, "presignatureId" to presignatureId))
            }
        }

        server.route("GET", "/mpc/v1/websocket-health") { Reply.ok(mapOf("websocketAllowed" to true)) }
    }
}
