// Stand-in for the enclave MPC service at enclaveApiHost (part of the stand-in server, see
// StubServer.kt): it plays the client's MPC party on the server side, so the SDK hands it the
// signing share with each call (io.elnovan.android.mpc.PortalMobileMpcEnclave) and asks it for
// pre-generated wallets (Api.generatePreGeneratedShares). It does the work with the stand-in MPC
// library (stubs/mobile/Mobile.kt) against the MPC server on this same server (MpcRoutes.kt), so
// wallets, share pairs and presignatures land in StubState as on the device path. Bodies are the
// request classes of io.elnovan.android.mpc.data (no @SerializedName: keys are the field names).
// Every route needs the client API key as a bearer token.
//   POST /v1/sign            {method, params, share, chainId, rpcUrl, metadataStr, presignature?} -> {data, error}
//   POST /v1/raw/sign/{curve} {params, share, presignature?}                                   -> {data, error}
//   POST /v1/presign/{curve}  {share, clientPlatform, clientPlatformVersion}                   -> {id, expiresAt, data, error}
//   POST /v1/generate         {usePreGenerated, metadataStr}  -> {SECP256K1: {id, share: base64(share JSON)}, ED25519: …}
// A malformed request, or a share or request the signer refuses, gets a 400 whose body is the
// error {id, message, code} (the SDK wraps it as {"error": …}); a failure of the MPC server behind
// it gets a 500. While StubState.enclaveUnavailable is set, every call gets a 503.
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.elnovan.android.mpc.data.GenerateWithEnclaveApiRequest
import io.elnovan.android.mpc.data.PresignWithEnclaveApiRequest
import io.elnovan.android.mpc.data.RawSignWithPresignatureEnclaveApiRequest
import io.elnovan.android.mpc.data.ShareData
import io.elnovan.android.mpc.data.SignWithPresignatureEnclaveApiRequest
import mobile.Mobile
import java.util.Base64

object EnclaveRoutes {
    private val curves = setOf("SECP256K1", "ED25519")

    fun install(server: StubServer, state: StubState) {
        fun guarded(path: String, handler: (Call) -> Reply) =
            server.route("POST", path) { call ->
                when {
                    state.enclaveUnavailable -> Reply.error(503, "The enclave service is unavailable")
                    !call.hasApiKey(state) -> Reply.error(401, "Invalid client API key")
                    else -> handler(call)
                }
            }

        fun badRequest(message: String) = Reply(400, mapOf("id" to "INVALID_REQUEST", "message" to message, "code" to 400))

        /** The request class for the body, or null when a required string field is missing. */
        fun <T> Call.request(type: Class<T>, vararg required: String): T? =
            if (required.all { obj.get(it)?.takeIf { e -> e.isJsonPrimitive && e.asJsonPrimitive.isString } != null }) server.gson.fromJson(body, type)
            else null

        /** Mobile's reply as the enclave's: passed on, or its error as the body of a 400 (the request) or 500 (the MPC server). */
        fun answer(reply: String): Reply {
            val json = JsonParser.parseString(reply).asJsonObject
            val error = json.get("error")?.takeIf { it.isJsonObject }?.asJsonObject ?: return Reply.ok(json)
            val code = error.get("code")?.asInt ?: 500
            return Reply(if (code in 400..499) 400 else 500, error)
        }

        /** The curve the share names (Mobile's shares always do), or null for an unreadable share. */
        fun curveOf(share: String): String? =
            runCatching { JsonParser.parseString(share).asJsonObject.get("curve").asString }.getOrNull()

        guarded("/v1/sign") { call ->
            val r = call.request(SignWithPresignatureEnclaveApiRequest::class.java, "method", "params", "share", "chainId", "rpcUrl", "metadataStr")
                ?: return@guarded badRequest("method, params, share, chainId, rpcUrl and metadataStr are required")
            answer(
                if (call.obj.has("presignature")) Mobile.signWithPresignature(state.apiKey, server.host, r.share, r.presignature, r.method, r.params, r.rpcUrl, r.chainId, r.metadataStr)
                else Mobile.sign(state.apiKey, server.host, r.share, r.method, r.params, r.rpcUrl, r.chainId, r.metadataStr)
            )
        }

        guarded("/v1/raw/sign/{curve}") { call ->
            val curve = call.params.getValue("curve")
            val r = call.request(RawSignWithPresignatureEnclaveApiRequest::class.java, "params", "share")
                ?: return@guarded badRequest("params and share are required")
            if (curveOf(r.share) != curve) return@guarded badRequest("The share is not a $curve share")
            val metadata = server.gson.toJson(mapOf("curve" to curve, "isRaw" to true))
            answer(
                if (call.obj.has("presignature")) Mobile.signWithPresignature(state.apiKey, server.host, r.share, r.presignature, "raw_sign", r.params, "", "", metadata)
                else Mobile.sign(state.apiKey, server.host, r.share, "raw_sign", r.params, "", "", metadata)
            )
        }

        guarded("/v1/presign/{curve}") { call ->
            val curve = call.params.getValue("curve")
            val r = call.request(PresignWithEnclaveApiRequest::class.java, "share")
                ?: return@guarded badRequest("share is required")
            if (curveOf(r.share) != curve) return@guarded badRequest("The share is not a $curve share")
            answer(Mobile.presign(state.apiKey, server.host, r.share, server.gson.toJson(mapOf("curve" to curve))))
        }

        guarded("/v1/generate") { call ->
            val r = call.request(GenerateWithEnclaveApiRequest::class.java, "metadataStr")
                ?: return@guarded badRequest("metadataStr is required")
            if (call.obj.get("usePreGenerated")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean } == null) {
                return@guarded badRequest("usePreGenerated is required")
            }
            // One wallet per curve, made and registered with the MPC server as the device would.
            val shares = JsonObject()
            for (curve in curves) {
                val reply = if (curve == "SECP256K1") Mobile.generateSecp256k1(state.apiKey, server.host, server.host, r.metadataStr)
                    else Mobile.generateEd25519(state.apiKey, server.host, server.host, r.metadataStr)
                val json = JsonParser.parseString(reply).asJsonObject
                val data = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return@guarded answer(reply)
                val share = Base64.getEncoder().encodeToString(data.get("share").toString().toByteArray(Charsets.UTF_8))
                shares.add(curve, server.gson.toJsonTree(ShareData(data.get("id").asString, share)))
            }
            Reply.ok(shares)
        }
    }
}
