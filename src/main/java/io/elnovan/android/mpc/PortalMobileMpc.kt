/*
 * Exposes the native `Mobile` bindings through an open class, so a subclass can override any
 * single call. Most methods forward their arguments unchanged and return `Mobile`'s raw JSON
 * string for the caller to parse. Only the encrypt and decrypt methods parse that string
 * themselves, using Gson, into typed results. Ed25519 and secp256k1 variants sit beside curve-less
 * generate, backup and recover calls. The class holds no fields, so its methods share no state and
 * need no call order among themselves.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.DecryptResult
import io.elnovan.android.mpc.data.EncryptedResult
import mobile.Mobile

open class PortalMobileMpc {
    open fun generateEd25519(
        clientApiKey: String?,
        mpcHost: String?,
        apiHost: String?,
        metadata: String?
    ): String {
        // Returns the reply unparsed; callers decode it, the way `recoverSigningShareOnIo`
        // decodes the recover replies.
        return Mobile.generateEd25519(clientApiKey, mpcHost, apiHost, metadata)
    }

    open fun generateSecp256k1(
        clientApiKey: String?,
        mpcHost: String?,
        apiHost: String?,
        metadata: String?
    ): String {
        return Mobile.generateSecp256k1(clientApiKey, mpcHost, apiHost, metadata)
    }

    open fun backupEd25519(
        clientApiKey: String?,
        mpcHost: String?,
        signingShare: String?,
        apiHost: String?,
        metadata: String?
    ): String {
        return Mobile.backupEd25519(clientApiKey, mpcHost, signingShare, apiHost, metadata)
    }

    open fun backupSecp256k1(
        clientApiKey: String?,
        mpcHost: String?,
        signingShare: String?,
        apiHost: String?,
        metadata: String?
    ): String {
        return Mobile.backupSecp256k1(clientApiKey, mpcHost, signingShare, apiHost, metadata)
    }

    open fun recoverEd25519(
        clientApiKey: String?,
        mpcHost: String?,
        backupShare: String?,
        apiHost: String?,
        metadata: String?
    ): String {
        // Forwards to `Mobile.recoverSigningEd25519`, so the reply describes a recovered signing
        // share. `recoverSigningShareOnIo` parses it as a `PortalMpcGenerateResult`.
        return Mobile.recoverSigningEd25519(clientApiKey, mpcHost, backupShare, apiHost, metadata)
    }

    open fun recoverSecp256k1(
        clientApiKey: String?,
        mpcHost: String?,
        backupShare: String?,
        apiHost: String?,
        metadata: String?
    ): String {
        return Mobile.recoverSigningSecp256k1(clientApiKey, mpcHost, backupShare, apiHost, metadata)
    }

    open suspend fun presign(
        clientApiKey: String?,
        mpcHost: String?,
        shareStr: String?,
        metadataStr: String?,
        curve: PortalCurve?
    ): String {
        // Only the client key, host, share and metadata reach `Mobile.presign`.
        return Mobile.presign(clientApiKey, mpcHost, shareStr, metadataStr)
    }

    open suspend fun sign(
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
        return Mobile.sign(clientApiKey, mpcHost, dkgData, method, params, rpcUrl, chainId, metadata)
    }

    open suspend fun signWithPresignature(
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
        // The presignature is passed to `Mobile` right after the share, followed by the RPC
        // method, params, RPC URL and chain id.
        return Mobile.signWithPresignature(clientApiKey, mpcHost, shareStr, presignatureData, method, params, rpcUrl, chainId, metadataStr)
    }

    open fun formatShares(sharesJSON: String): String {
        // Takes shares as JSON and hands back `Mobile`'s formatted JSON with no parsing here.
        return Mobile.formatShares(sharesJSON)
    }

    open fun getCustodianIdClientIdHashes(custodianIdClientIdJSON: String): String {
        return Mobile.getCustodianIdClientIdHashes(custodianIdClientIdJSON)
    }

    open fun getVersion(): String {
        return Mobile.getVersion()
    }

    open fun generate(
        clientApiKey: String?,
        address: String?,
        apiAddress: String?,
        metadata: String?
    ): String {
        // In the curve-less calls, `address` and `apiAddress` sit in the positions that `mpcHost`
        // and `apiHost` hold in the per-curve calls.
        return Mobile.generate(clientApiKey, address, apiAddress, metadata)
    }

    open fun backup(
        clientApiKey: String?,
        host: String?,
        dkgData: String?,
        apiAddress: String?,
        metadata: String?
    ): String {
        return Mobile.backup(clientApiKey, host, dkgData, apiAddress, metadata)
    }

    open fun recoverSigning(
        clientApiKey: String?,
        address: String?,
        dkgData: String?,
        apiAddress: String?,
        metadata: String?
    ): String {
        return Mobile.recoverSigning(clientApiKey, address, dkgData, apiAddress, metadata)
    }

    open fun recoverBackup(
        clientApiKey: String?,
        address: String?,
        dkgData: String?,
        apiAddress: String?,
        metadata: String?
    ): String {
        return Mobile.recoverBackup(clientApiKey, address, dkgData, apiAddress, metadata)
    }

    open fun eject(clientShare: String, orgShare: String): String {
        // Combines the client and org shares in one `Mobile` call; `ejectEd25519` below is the
        // Ed25519 form.
        return Mobile.ejectWalletAndDiscontinueMPC(clientShare, orgShare)
    }

    open fun ejectEd25519(clientShare: String, orgShare: String): String {
        return Mobile.ejectWalletAndDiscontinueMPCEd25519(clientShare, orgShare)
    }

    open fun decryptWithPassword(password: String, cipherText: String): DecryptResult {
        val decryptResult = Mobile.decryptWithPassword(password, cipherText)
        // Gson maps JSON fields onto `DecryptResult` by name. Fields missing from the reply are
        // left unset rather than raising an error.
        return Gson().fromJson(decryptResult, DecryptResult::class.java)
    }

    open fun encryptWithPassword(value: String, password: String): EncryptedResult {
        // Argument order differs between the password calls: `encryptWithPassword` takes the value
        // first, while `decryptWithPassword` takes the password first, each matching the `Mobile`
        // call it forwards to.
        val encryptedResult = Mobile.encryptWithPassword(value, password)
        return Gson().fromJson(encryptedResult, EncryptedResult::class.java)
    }

    open fun decrypt(privateKey: String, cipherText: String): DecryptResult {
        val decryptResult = Mobile.decrypt(privateKey, cipherText)
        return Gson().fromJson(decryptResult, DecryptResult::class.java)
    }

    open fun encrypt(value: String): EncryptedResult {
        // Unlike `decrypt`, this takes no key argument; whatever `Mobile` returns is parsed into
        // `EncryptedResult`.
        val encryptResult = Mobile.encrypt(value)
        return Gson().fromJson(encryptResult, EncryptedResult::class.java)
    }

    open fun getClient(url: String, apiKey: String): String {
        // Forwards to `Mobile.getMe` with the URL and API key and returns the raw JSON reply.
        return Mobile.getMe(url, apiKey)
    }

    open fun isWebSocketAllowed(mpcHost: String): String {
        // The health check comes back as a `String`, not a `Boolean`, so callers must interpret
        // the reply themselves.
        return Mobile.websocketHealthcheck(mpcHost)
    }
}
