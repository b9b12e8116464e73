/*
 * Signs a request with the device's MPC key share, using either a presignature or a full signing
 * round through mpc. sign reshapes the request params and turns them into a JSON payload, except
 * for raw signing. It then loads the share for the chain id from keychain and fills the
 * call's own copy of the metadata object, before turning that metadata into JSON. When the
 * usePresignatures flag is on and a presignature is available for the curve, signWithPresignature
 * is tried first. Any failure there falls through to mpc.sign. Both paths decode a SignResult,
 * throw when it holds a valid error, and otherwise return its data.
 */
package io.elnovan.android.provider.signers

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.PresignatureSource
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.mpc.data.MpcMetadata
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.PortalSignRequest
import io.elnovan.android.provider.signers.data.SignResult
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.errors.isValidError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * version becomes the metadata mpcServerVersion; with featureFlags null, multi-backup stays unset and
 * the presignature path is never taken.
 */
internal class MpcSigner(
        private val keychain: MobileStorageAdapter,
        private val mpcUrl: String,
        private val mpc: PortalMobileMpc,
        version: String = "v6",
        private val featureFlags: FeatureFlags? = null,
        // when null presignatures is bypassed
        private val presignatureSource: PresignatureSource? = null
) {
    private val gson = Gson()

    /**
     * The template each sign call copies; the copy's curve, isRaw, memo, sponsorGas and reqId are
     * set before serializing, so concurrent calls never share per-request values.
     */
    private val metadata =
        MpcMetadata(
            backupMethod = null,
            clientPlatformVersion = "9.1.0",
            isMultiBackupEnabled = featureFlags?.isMultiBackupEnabled,
            mpcServerVersion = version,
        )

    suspend fun sign(
        apiKey: String,
        chainId: String,
        curve: PortalCurve,
        message: PortalSignRequest,
        rpcUrl: String,
        signatureApprovalMemo: String? = null,
        sponsorGas: Boolean? = null,
        reqId: String? = null,
    ): String =
            withContext(Dispatchers.IO) {
                val (method, params) = message
                val localMessage = buildParams(method, params)

                // Only Raw Signing can be done without providing a chain id
                val isRaw = method == PortalRequestMethod.raw_sign
                var adjustedRpcUrl = rpcUrl
                var adjustedChainId = chainId

                // Raw payloads are passed through as-is, everything else is sent as JSON
                val payload =
                        try {
                            // If toJson throws an Error, the unconverted params are used, and the
                            // later casts to String then need them to already be a String.
                            if (isRaw) localMessage else Gson().toJson(localMessage)
                        } catch (error: Error) {
                            localMessage
                        }

                // The share is looked up with the caller's chainId even for raw requests, because
                // the blanking below only affects what is sent. A stored value of another type
                // makes this cast throw.
                val share = keychain.getShare(chainId) as PortalMpcGeneratedShare

                val metadata = metadata.copy()
                metadata.backupMethod = null
                metadata.curve = curve.value
                metadata.isRaw = false
                metadata.signatureApprovalMemo = signatureApprovalMemo
                metadata.sponsorGas = sponsorGas
                metadata.reqId = reqId

                // Raw requests send an empty rpc url and chain id, and flag isRaw in metadata so
                // the signing side knows no chain is involved.
                if (isRaw) {
                    metadata.isRaw = true
                    adjustedRpcUrl = ""
                    adjustedChainId = ""
                }

                val metadataString = metadata.toJsonString()

                // A failure in either consuming the presignature or signing with it is only
                // logged. Control then reaches the normal sign below, so the caller still gets a
                // signature or that path's error.
                if (featureFlags?.usePresignatures == true) {
                    try {
                        val presignature = presignatureSource?.consumePresignature(curve)

                        if (presignature != null) {
                            PortalLogger.debug("[MpcSigner] Signing with presignature for ${method.value}")
                            try {
                                return@withContext signWithPresignature(
                                    apiKey = apiKey,
                                    shareJson = gson.toJson(share.share),
                                    metadataString = metadataString,
                                    method = method.value,
                                    payload = payload as String,
                                    rpcUrl = adjustedRpcUrl,
                                    chainId = adjustedChainId,
                                    curve = curve,
                                    isRaw = isRaw,
                                    presignatureData = presignature.data
                                )
                            } catch (t: Throwable) {
                                PortalLogger.warn("[MpcSigner] signWithPresignature failed, falling back to normal sign: ${t.message}")
                            }
                        }
                    } catch (t: Throwable) {
                        PortalLogger.warn("[MpcSigner] consumePresignature failed, falling back to normal sign: ${t.message}")
                    }
                }

                PortalLogger.debug("[MpcSigner] Using normal sign")

                // Sign the transaction
                val result =
                        mpc.sign(
                                apiKey,
                                mpcUrl,
                                gson.toJson(share.share),
                                method.value,
                                payload as String,
                                adjustedRpcUrl,
                                adjustedChainId,
                                metadataString,
                                curve
                        )

                // The native result is JSON with data and error fields; the error is checked
                // before data is trusted.
                val (data, error) = Gson().fromJson(result, SignResult::class.java)

                if (isValidError(error)) {
                    throw PortalException.Mpc.MpcResultError(error)
                }
                // Return the signed message
                requireNotNull(data)
            }

    private suspend fun signWithPresignature(
        apiKey: String,
        shareJson: String,
        metadataString: String,
        method: String,
        payload: String,
        rpcUrl: String,
        chainId: String,
        curve: PortalCurve,
        isRaw: Boolean,
        presignatureData: String
    ): String {
        val result = mpc.signWithPresignature(
            clientApiKey = apiKey,
            mpcHost = mpcUrl,
            shareStr = shareJson,
            presignatureData = presignatureData,
            method = method,
            params = payload,
            rpcUrl = rpcUrl,
            chainId = chainId,
            metadataStr = metadataString,
            curve = curve,
            isRaw = isRaw,
        )

        val (data, error) = gson.fromJson(result, SignResult::class.java)

        if (isValidError(error)) {
            throw PortalException.Mpc.MpcResultError(error)
        }

        // Reached only when error is not valid, so missing data is reported as an argument failure
        // rather than an MPC error.
        return data ?: throw IllegalArgumentException("signWithPresignature returned null data")
    }

    /**
     * Reshapes params to the form each method's payload expects. Example: personal_sign with
     * "0xab" becomes a one-element array ["0xab"], while a list is kept as given.
     */
    private fun buildParams(method: PortalRequestMethod, txParams: Any?): Any? {
        return when (method) {
            PortalRequestMethod.eth_signTypedData_v3,
            PortalRequestMethod.eth_signTypedData_v4,
            PortalRequestMethod.eth_sign,
            PortalRequestMethod.personal_sign,
            PortalRequestMethod.sol_signTransaction,
            PortalRequestMethod.sol_signAndConfirmTransaction,
            PortalRequestMethod.sol_signAndSendTransaction, -> {
                if (txParams !is List<*>) {
                    // A non-list value that is not a String, including null, makes this cast
                    // throw.
                    arrayOf(txParams as String)
                } else {
                    txParams
                }
            }
            else -> {
                // Other methods sign only the first element. For example, listOf(tx) becomes tx,
                // and an empty list or non-list value passes through unchanged. A null first
                // element throws at the non-null assertion.
                if (txParams is List<*> && txParams.isNotEmpty()) {
                    txParams[0]!!
                } else {
                    txParams
                }
            }
        }
    }
}
