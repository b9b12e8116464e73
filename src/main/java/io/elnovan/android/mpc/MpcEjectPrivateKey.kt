/*
 * Recovers the SECP256K1 private key from the client and organization backup shares, then reports
 * the ejection to the API. Inputs come from the caller, or from the API when the client's
 * environment enables backup with Portal. The client share is decrypted with a key from the chosen
 * backup storage, but only after keychain and storage checks pass. The key is returned only if the
 * ejection report succeeds.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalSharePairStatus
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.utils.generateTraceId

/**
 * Ejects the SECP256K1 private key. When backup with Portal is enabled,
 * the client cipher text and organization share are fetched from the API
 * instead of using the passed-in values.
 */
public suspend fun Mpc.ejectPrivateKeyOnIo(
    clientBackupCiphertext: String?,
    orgBackupShare: String?,
    backupMethod: BackupMethods,
): String {
    // Any version other than "v6" fails here, before any API call is made.
    if (version != "v6") {
        throw PortalException.Mpc.MpcVersionNoLongerSupported("Eject")
    }

    val traceId = generateTraceId()

    var clientCiphertext = clientBackupCiphertext
    var organizationBackupShare = orgBackupShare
    val client = api.getClient(traceId = traceId)

    // A null environment counts as disabled, so the caller's values are kept.
    if (client.environment?.backupWithPortalEnabled == true) {
        var currentSharePairId: String? = null
        var currentWalletId: String? = null
        for (wallet in client.wallets) {
            if (wallet.curve == PortalCurve.SECP256K1) {
                for (backupSharePair in wallet.backupSharePairs) {
                    if (backupSharePair.status == PortalSharePairStatus.COMPLETED &&
                        backupSharePair.backupMethod == backupMethod
                    ) {
                        currentSharePairId = backupSharePair.id
                        currentWalletId = wallet.id
                        // This break leaves only the inner loop, so a later SECP256K1 wallet with
                        // a match overwrites both ids.
                        break
                    }
                }
            }
        }
        val sharePairId = currentSharePairId
        if (sharePairId == null) {
            throw PortalException.Mpc.BackupShareNotFound(backupMethod.method)
        }
        val walletId = currentWalletId
        if (walletId == null) {
            throw PortalException.Mpc.WalletNotFound(backupMethod.method)
        }

        clientCiphertext = api
            .getClientCipherText(backupSharePairId = sharePairId, traceId = traceId)
        organizationBackupShare = api
            .prepareEject(walletId = walletId, backupMethod = backupMethod, traceId = traceId)
    }

    // These values are the caller's arguments, or the API's results when backup with Portal is
    // enabled.
    if (clientCiphertext == null) {
        throw PortalException.Mpc.ClientCipherTextNotFound(backupMethod.method)
    }
    if (organizationBackupShare == null) {
        throw PortalException.Mpc.OrganizationBackupShareNotFound(backupMethod.method)
    }

    val store = getStorageMethod(backupMethod)
    validate({ keychain.validateOperations() }, "Keychain")
    validate({ store.validateOperations() }, backupMethod.method)

    // A null read fails before any decryption is attempted.
    val backupKey = store.read()
        ?: throw PortalException.Mpc.UnableToReadFromBackupStorage("key")

    val decryptedShares = store.decrypt(clientCiphertext, backupKey)
    val shares = formatShares(decryptedShares)

    val clientEjectionShare = shares[PortalCurve.SECP256K1]
        ?: throw PortalException.Mpc.UnableToReadShares(
            "[PortalMpc] Unable to read SECP256K1 share from storage.",
        )

    // The share is serialized to JSON because that form is what eject receives alongside the
    // organization share.
    val serializedShare = gson.toJson(clientEjectionShare.share)
    val privateKey = eject(serializedShare, organizationBackupShare)

    // Both a thrown error and a failed Result, which getOrThrow rethrows, end up wrapped as
    // UnableToNotifyEjection.
    val ejected = try {
        api.ejectClient(traceId = traceId).getOrThrow()
    } catch (e: Throwable) {
        throw PortalException.Mpc.UnableToNotifyEjection(e)
    }

    // A false reply also fails, so the key already computed is discarded.
    if (!ejected) {
        throw PortalException.Mpc.UnableToNotifyEjection()
    }

    return privateKey
}
