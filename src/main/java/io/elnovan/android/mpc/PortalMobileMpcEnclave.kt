/*
 * Turns the PortalMobileMpc signing and presigning calls into JSON POST requests to an enclave
 * reached through hostUrl. Each public override first checks its required arguments with
 * requireNotNull and takes a trace id from the metadata JSON. It then hands off to a private
 * helper: raw requests go to a curve-specific raw path, chain requests to /v1/sign, and presigning
 * to a curve-specific presign path. Every helper builds its request object, serialises it with the
 * shared Gson and posts it through the shared PortalRequests client with the API key and trace id.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.MpcMetadata
import io.elnovan.android.mpc.data.PresignWithEnclaveApiRequest
import io.elnovan.android.mpc.data.RawSignWithEnclaveApiRequest
import io.elnovan.android.mpc.data.RawSignWithPresignatureEnclaveApiRequest
import io.elnovan.android.mpc.data.SignWithEnclaveApiRequest
import io.elnovan.android.mpc.data.SignWithPresignatureEnclaveApiRequest
import io.elnovan.android.utils.PortalRequests
import io.elnovan.android.utils.extensions.toUrl

/**
 * PortalMobileMpcEnclave is an MPC implementation that uses a host-URL based
 * signing enclave.
 */
open class PortalMobileMpcEnclave(private val hostUrl: String) : PortalMobileMpc() {
    /**
     * One client and one Gson are built per instance, and every request this object makes shares
     * them.
     */
    private val http = PortalRequests()
    private val gson = Gson()
  override suspend fun sign(
    clientApiKey: String?,
    mpcHost: String?,
    dkgData: String?,
    method: String?,
    params: String?,
    rpcUrl: String?,
    chainId: String?,
    metadata: String?,
    curve: PortalCurve?
  ): String {
    // These fields are needed by both raw and chain signing, so they are checked first. A null
    // throws IllegalArgumentException before any network call.
    requireNotNull(clientApiKey) { "clientApiKey cannot be null" }
    requireNotNull(dkgData) { "dkgData cannot be null" }
    requireNotNull(method) { "method cannot be null" }
    requireNotNull(params) { "params cannot be null" }
    // A missing, blank or unparsable metadata string yields a null trace id rather than an error,
    // so raw signing can run without metadata.
    val traceId = reqIdFromMetadata(metadata)

    // Handle raw signing (no blockchain-specific params needed)
    if (method == "raw_sign") {
      return rawSignWithEnclave(
        clientApiKey = clientApiKey,
        dkgData = dkgData,
        params = params,
        curve = curve,
        traceId = traceId,
      )
    }

    // rpcUrl, chainId and metadata are required only on the chain path, so they are checked after
    // the raw branch has returned.
    requireNotNull(rpcUrl) { "rpcUrl cannot be null" }
    requireNotNull(chainId) { "chainId cannot be null" }
    requireNotNull(metadata) { "metadata cannot be null" }

    return signWithEnclave(
      clientApiKey = clientApiKey,
      dkgData = dkgData,
      method = method,
      params = params,
      rpcUrl = rpcUrl,
      chainId = chainId,
      metadata = metadata,
      traceId = traceId,
    )
  }

  private suspend fun signWithEnclave(
    clientApiKey: String,
    dkgData: String,
    method: String,
    params: String,
    rpcUrl: String,
    chainId: String,
    metadata: String,
    traceId: String? = null,
  ): String {
    val request = SignWithEnclaveApiRequest(
      method = method,
      params = params,
      share = dkgData,
      chainId = chainId,
      rpcUrl = rpcUrl,
      metadataStr = metadata,
    )

    val path = "/v1/sign"
    val url = if (hostUrl.startsWith("10.0.2.2")) "http://$hostUrl$path" else "https://$hostUrl$path"

    // The result is whatever postEnclaveMPCApi returns for this body, passed back unchanged.
    return http.postEnclaveMPCApi(
      url = url.toUrl(),
      bearerToken = clientApiKey,
      payload = gson.toJson(request),
      traceId = traceId
    )
  }

  private suspend fun rawSignWithEnclave(
    clientApiKey: String,
    dkgData: String,
    params: String,
    curve: PortalCurve?,
    traceId: String? = null,
  ): String {
    // curve is checked here rather than in sign because only the raw path needs it, to build the
    // endpoint path.
    if (curve == null) {
      throw IllegalArgumentException("curve cannot be null for raw sign")
    }

    // For raw signing, only params and the share (dkgData) are sent; no method, chain or RPC
    // details are included.
    val request = RawSignWithEnclaveApiRequest(
      params = params,
      share = dkgData,
    )

    // curve.value is the final path segment, so each curve is posted to its own raw endpoint.
    val path = "/v1/raw/sign/${curve.value}"
    val url = if (hostUrl.startsWith("10.0.2.2")) "http://$hostUrl$path" else "https://$hostUrl$path"

    return http.postEnclaveMPCApi(
      url = url.toUrl(),
      bearerToken = clientApiKey,
      payload = gson.toJson(request),
      traceId = traceId
    )
  }

    override suspend fun presign(
      clientApiKey: String?,
      mpcHost: String?,
      shareStr: String?,
      metadataStr: String?,
      curve: PortalCurve?
    ): String {
      requireNotNull(clientApiKey) { "clientApiKey cannot be null" }
      requireNotNull(shareStr) { "shareStr cannot be null" }
      // Presigning always needs a curve, because the presign path is built from curve.value.
      requireNotNull(curve) { "curve cannot be null" }
      return enclavePresign(clientApiKey, shareStr, curve, reqIdFromMetadata(metadataStr))
    }

    override suspend fun signWithPresignature(
      clientApiKey: String?,
      mpcHost: String?,
      shareStr: String?,
      presignatureData: String?,
      method: String?,
      params: String?,
      rpcUrl: String?,
      chainId: String?,
      metadataStr: String?,
      curve: PortalCurve?,
      isRaw: Boolean?
    ): String {
      requireNotNull(clientApiKey) { "clientApiKey cannot be null" }
      requireNotNull(shareStr) { "shareStr cannot be null" }
      requireNotNull(presignatureData) { "presignatureData cannot be null" }
      requireNotNull(method) { "method cannot be null" }
      requireNotNull(params) { "params cannot be null" }
      val traceId = reqIdFromMetadata(metadataStr)
      // Only an explicit true selects raw signing. Both false and null take the chain path.
      if (isRaw == true) {
        return enclaveRawSignWithPresignature(
          clientApiKey = clientApiKey,
          shareStr = shareStr,
          params = params,
          presignatureData = presignatureData,
          curve = curve,
          traceId = traceId,
        )
      }
      // As in sign, these are checked only after the raw branch is ruled out.
      requireNotNull(rpcUrl) { "rpcUrl cannot be null" }
      requireNotNull(chainId) { "chainId cannot be null" }
      requireNotNull(metadataStr) { "metadataStr cannot be null" }
      return enclaveSignWithPresignature(
        clientApiKey = clientApiKey,
        shareStr = shareStr,
        method = method,
        params = params,
        rpcUrl = rpcUrl,
        chainId = chainId,
        metadataStr = metadataStr,
        presignatureData = presignatureData,
        traceId = traceId,
      )
    }

    private suspend fun enclavePresign(
      clientApiKey: String,
      shareStr: String,
      curve: PortalCurve,
      traceId: String? = null,
    ): String {
      // The share travels in the share field, and the version string is fixed in code and sent
      // with every presign request.
      val request = PresignWithEnclaveApiRequest(
        share = shareStr,
        clientPlatformVersion = "9.1.0",
      )
      val path = "/v1/presign/${curve.value}"
      val url = if (hostUrl.startsWith("10.0.2.2")) "http://$hostUrl$path" else "https://$hostUrl$path"
      return http.postEnclaveMPCApi(
        url = url.toUrl(),
        bearerToken = clientApiKey,
        payload = gson.toJson(request),
        traceId = traceId
      )
    }

    private suspend fun enclaveSignWithPresignature(
      clientApiKey: String,
      shareStr: String,
      method: String,
      params: String,
      rpcUrl: String,
      chainId: String,
      metadataStr: String,
      presignatureData: String,
      traceId: String? = null,
    ): String {
      val request = SignWithPresignatureEnclaveApiRequest(
        method = method,
        params = params,
        share = shareStr,
        chainId = chainId,
        rpcUrl = rpcUrl,
        metadataStr = metadataStr,
        presignature = presignatureData,
      )
      // This uses the same /v1/sign path as signWithEnclave. The body differs by carrying the
      // presignature as well.
      val path = "/v1/sign"
      val url = if (hostUrl.startsWith("10.0.2.2")) "http://$hostUrl$path" else "https://$hostUrl$path"
      return http.postEnclaveMPCApi(
        url = url.toUrl(),
        bearerToken = clientApiKey,
        payload = gson.toJson(request),
        traceId = traceId
      )
    }

    private suspend fun enclaveRawSignWithPresignature(
      clientApiKey: String,
      shareStr: String,
      params: String,
      presignatureData: String,
      curve: PortalCurve?,
      traceId: String? = null,
    ): String {
      if (curve == null) {
        throw IllegalArgumentException("curve cannot be null for raw sign with presignature")
      }
      // This has the same shape as the raw signing request, except that it also carries the
      // presignature.
      val request = RawSignWithPresignatureEnclaveApiRequest(
        params = params,
        share = shareStr,
        presignature = presignatureData,
      )
      val path = "/v1/raw/sign/${curve.value}"
      val url = if (hostUrl.startsWith("10.0.2.2")) "http://$hostUrl$path" else "https://$hostUrl$path"
      return http.postEnclaveMPCApi(
        url = url.toUrl(),
        bearerToken = clientApiKey,
        payload = gson.toJson(request),
        traceId = traceId
      )
    }

    /**
     * Reads reqId from the metadata JSON so that it can be passed on as the trace id.
     */
    private fun reqIdFromMetadata(metadata: String?): String? {
      if (metadata.isNullOrBlank()) return null
      // Any failure while parsing, including malformed JSON, is caught and gives null, so a bad
      // metadata string never aborts a signing call here.
      return try {
        val metadataStruct = gson.fromJson(metadata, MpcMetadata::class.java)
        metadataStruct?.reqId
      } catch (_: Throwable) {
        null
      }
    }
  }
