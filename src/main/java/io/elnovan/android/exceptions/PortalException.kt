/*
 * Defines the SDK's exception hierarchy as a sealed root that passes each message and optional
 * cause straight to Exception, with one nested sealed group per area: MPC, storage, presignatures,
 * transactions, API calls, Connect requests, the provider, wallets and blockchain lookups. Because
 * every level above the leaves is sealed, a `when` over a group's direct subclasses can be
 * exhaustive, and a handler can catch a whole group, such as PortalException.Api, or a single
 * leaf. Most leaves build a fixed message, sometimes with an argument such as a backup method,
 * curve or chain ID, filled into the text when the exception is created. A few leaves also keep
 * data as properties for callers: a PortalError with its code and id, a raw HTTP body, an optional
 * status code, an RPC code or a chain ID. Leaves marked open can be subclassed anywhere, since
 * only direct subclasses of a sealed class are restricted, so a subclass still matches its parent
 * leaf and group.
 */
package io.elnovan.android.exceptions

import io.elnovan.android.utils.errors.PortalError

/**
 * Base class for all exceptions thrown by the Portal SDK.
 *
 * Every exception carries a human-readable [message] and an optional [cause].
 */
sealed class PortalException(message: String?, cause: Throwable? = null) :
    Exception(message, cause) {

    // ─────────────────────────────────────────────────────────────
    // MPC
    // ─────────────────────────────────────────────────────────────

    sealed class Mpc(message: String?, cause: Throwable? = null) : PortalException(message, cause) {

        /** No `"eip155"` wallet exists for this client. */
        class Eip155WalletNotFound : Mpc(
            "[PortalMpc] No eip155 wallet found. Please use createWallet() to generate both " +
                "eip155 and solana wallets for this client."
        )

        /** The given backup method is not configured. */
        class BackupMethodNotConfigured(backupMethod: String) : Mpc(
            "[PortalMpc] Backup method `$backupMethod` not configured."
        )

        /** An MPC instance is not available. */
        class InstanceNotAvailable(message: String, cause: Throwable? = null) : Mpc(message, cause)

        /** No backup share record found for the given backup method. */
        class BackupShareNotFound(backupMethod: String) : Mpc(
            "[PortalMpc] No backup share found for backup method: $backupMethod"
        )

        /** No wallet found for the given backup method. */
        class WalletNotFound(backupMethod: String) : Mpc(
            "[PortalMpc] No wallet found for backup method: $backupMethod"
        )

        /** No organization backup share found for the given backup method. */
        class OrganizationBackupShareNotFound(backupMethod: String) : Mpc(
            "[PortalMpc] No organization backup share found for backup method: $backupMethod"
        )

        /** Client cipher text needed for decryption was not found for the given backup method. */
        class ClientCipherTextNotFound(backupMethod: String) : Mpc(
            "[PortalMpc] No client cipherText found for backup method: $backupMethod"
        )

        /** A backend storage operation failed. */
        class BackendStorageFailed(message: String, cause: Throwable? = null) : Mpc(message, cause)

        /** Shares could not be read. */
        class UnableToReadShares(message: String, cause: Throwable? = null) : Mpc(message, cause)

        /** Data could not be read from local keychain storage. */
        class UnableToReadFromKeychain(dataType: String) : Mpc(
            "[PortalMpc] Unable to read $dataType from keychain."
        )

        /** Data could not be read from remote backup storage. */
        class UnableToReadFromBackupStorage(dataType: String) : Mpc(
            "[PortalMpc] Unable to read $dataType from backup storage."
        )

        /** Share formatting failed. */
        class ShareFormattingError(message: String, cause: Throwable? = null) : Mpc(message, cause)

        /** The formatted‑shares API returned no `data` field. */
        class NoFormattedSharesData : Mpc(
            "[PortalMpc] No data found in the formatted shares response"
        )

        /** A share ID could not be derived from a generated share. */
        class UnableToDeriveShareId(shareType: String, curve: String = "") : Mpc(
            "[PortalMpc] Unable to derive${if (curve.isNotEmpty()) " $curve" else ""} $shareType share ID from generated share."
        )

        /** Failed to notify the Portal API that private keys were ejected. */
        class UnableToNotifyEjection(cause: Throwable? = null) : Mpc(
            "[PortalMpc] Unable to notify Portal of ejection, aborting",
            cause
        )

        /** No private keys could be ejected. */
        class NoPrivateKeysEjected : Mpc(
            "[PortalMpc] No private keys could be ejected"
        )

        /** The operation is no longer supported for the current MPC version. */
        class MpcVersionNoLongerSupported(operation: String) : Mpc(
            "[PortalMpc] $operation is no longer supported for this version of MPC. " +
                "Please use `version = v6`."
        )

        /** A wallet modification operation is already in progress. */
        class WalletModificationAlreadyInProgress : Mpc(
            "[PortalMpc] A wallet modification operation is already in progress."
        )


        /** An unsupported curve was supplied. */
        class UnsupportedCurve(curve: String) : Mpc("[PortalMpc] Unsupported curve: $curve")

        /** Wraps an MPC service error with code and ID. */
        open class MpcResultError(val error: PortalError) : Mpc(error.message) {
            /** MPC error code. */
            @Deprecated(
                message = "Please use `id` instead. This `code` field will be removed in the future.",
            )
            // Both code and id are read from the wrapped PortalError once, at construction, and
            // are fixed after that. The exception message comes from error.message through the Mpc
            // constructor, and no cause is passed on. Callers that tell failures apart should
            // compare id, because any use of code is flagged as deprecated. The class is open, so
            // subclasses can add detail and still expose error, code and id.
            val code: Int = error.code

            /** MPC error ID. */
            val id: String = error.id
        }
    }


    // ─────────────────────────────────────────────────────────────
    // Storage
    // ─────────────────────────────────────────────────────────────

    sealed class Storage(message: String?, cause: Throwable? = null) :
        PortalException(message, cause) {

        /** Storage authentication failed. */
        open class StorageAuthError(message: String, cause: Throwable? = null) :
            Storage(message, cause)

        /** File could not be saved to Google Drive. */
        class GoogleDriveWriteFailed : Storage(
            "Unable to write to Google Drive"
        )

        /** Post-write verification could not confirm the file was saved. */
        class GoogleDriveVerificationFailed : Storage(
            "Unable to verify that file was successfully saved"
        )

        /** The filename could not be determined without a configured API. */
        class GoogleDriveFilenameError : Storage(
            "Cannot determine filename without a configured API"
        )

        /** Retrieving the Google Drive hashes failed. */
        class GoogleDriveHashesError(message: String, cause: Throwable? = null) :
            Storage(message, cause)

        /** No passkey session id was found. */
        class PasskeySessionIdNotFound : Storage("No session id found")

        /** The keychain value failed validation. */
        class KeychainValidationError(message: String, cause: Throwable? = null) :
            Storage(message, cause)

        /**
         * Client data has not been initialised before a Google Drive save was
         * attempted.
         */
        class GoogleDriveClientDataUnavailable : Storage("Client data is not available")

        /** Passkey storage is not configured. */
        open class PasskeyStorageNotConfigured : Storage(
            "Passkey storage is not configured"
        )

        /** Passkeys are not supported. */
        open class PasskeyNotSupported(message: String, cause: Throwable? = null) :
            Storage(message, cause)

        /** A passkey operation failed. */
        class PasskeyOperationError(message: String, cause: Throwable? = null) :
            Storage(message, cause)

        /** A user-recoverable Google Drive error occurred. */
        open class UserRecoverableGDriveException(message: String, cause: Throwable? = null) :
            Storage(message, cause)
    }

    // ─────────────────────────────────────────────────────────────
    // Presignature
    // ─────────────────────────────────────────────────────────────

    sealed class Presignature(message: String?, cause: Throwable? = null) :
        PortalException(message, cause) {

        /** A presignature entry is invalid. */
        class InvalidPresignatureEntry(reason: String) : Presignature(
            "[PortalKeychain] Invalid presignature entry: $reason"
        )

        /** The presign server response could not be parsed as JSON. */
        class UnableToParsePresignResponse : Presignature(
            "[PresignatureManager] Unable to parse presign response as JSON"
        )

        /** Required fields are missing from the presign server response. */
        class IncompletePresignResponse : Presignature(
            "[PresignatureManager] Presign response missing required fields (id, expiresAt, or data)"
        )
    }

    // ─────────────────────────────────────────────────────────────
    // Transaction
    // ─────────────────────────────────────────────────────────────

    sealed class Transaction(message: String?, cause: Throwable? = null) :
        PortalException(message, cause) {

        /** The arguments for sending an asset are invalid. */
        open class SendAssetArgumentError(message: String, cause: Throwable? = null) :
            Transaction(message, cause)

        /** The transaction response is invalid. */
        class InvalidTransactionResponse(message: String, cause: Throwable? = null) :
            Transaction(message, cause)
    }

    // ─────────────────────────────────────────────────────────────
    // Api
    // ─────────────────────────────────────────────────────────────

    sealed class Api(message: String, cause: Throwable? = null) :
        PortalException(message, cause) {

        /** HTTP 401 response. */
        open class HttpUnauthorized(message: String, cause: Throwable? = null) :
            Api(message, cause)

        /** HTTP 400 response. */
        open class HttpBadRequest(
            /** Raw response body. */
            val rawBody: String,
            message: String,
            cause: Throwable? = null,
        ) : Api(message, cause)

        /** An HTTP request failed, with an optional status code. */
        class HttpRequestFailed(message: String, cause: Throwable? = null, val statusCode: Int? = null) :
            Api(message, cause)

        /** A JSON-RPC error with its code. */
        open class RpcError(val code: Int, override val message: String, cause: Throwable? = null) :
            Api(message, cause)

        /** HTTP 400 response from the yield API. */
        class YieldApiBadRequest : HttpBadRequest {

            /**
             * YieldApiBadRequest declares no primary constructor, so each secondary constructor
             * must delegate either to HttpBadRequest or to another constructor of this class. This
             * one hands rawBody, message and cause straight to HttpBadRequest, which keeps rawBody
             * as a public property and forwards message and cause through Api to Exception. A
             * catch of HttpBadRequest also catches this yield-specific case, so a handler that
             * treats it differently must catch it first.
             */
            constructor(rawBody: String, message: String, cause: Throwable? = null) : super(rawBody, message, cause)

            /**
             * The deprecated form delegates to the three-argument constructor, not to super, so
             * every instance is built by one path. The two overloads never compete for a call.
             * YieldApiBadRequest(body, text) has a String second argument, so only the
             * three-argument form fits. YieldApiBadRequest(text), YieldApiBadRequest(text, null)
             * and YieldApiBadRequest(text, throwable) fit only this form, because message there
             * must be a non-null String and cause must be a Throwable.
             */
            @Deprecated(
                "Use the (rawBody, message, cause) constructor."
            )
            /**
             * Named arguments make the single text argument become message and not rawBody, even
             * though both target parameters are Strings. An instance built this way holds an empty
             * string in rawBody.
             */
            constructor(message: String, cause: Throwable? = null) : this(rawBody = "", message = message, cause = cause)
        }
    }

    // ─────────────────────────────────────────────────────────────
    // Connect
    // ─────────────────────────────────────────────────────────────

    sealed class Connect(message: String?, cause: Throwable? = null) :
        PortalException(message, cause) {

        /** The request method is invalid. */
        class InvalidRequestMethod : Connect("Invalid request method")

        /** The request params are invalid. */
        class InvalidRequestParams : Connect("Invalid request params")
    }

    // ─────────────────────────────────────────────────────────────
    // Provider
    // ─────────────────────────────────────────────────────────────

    sealed class Provider(message: String?, cause: Throwable? = null) : PortalException(message, cause) {

        /** The user declined the signing approval. */
        open class UserDeclinedApproval : Provider("User declined approval")

        /** No binding for signing approval was found. */
        open class NoBindingForSigningApprovalFound : Provider("No binding for signing approval found")

        /** No address is available. */
        open class NoAddress : Provider("No address found")

        /** No RPC URL could be resolved for the requested chain ID. */
        open class NoRpcUrlFoundForChainId(message: String) : Provider(message)

        /** No signature was found in the sign result. */
        open class NoSignatureFoundInSignResult : Provider("No signature found in sign result")

        /** The request params are invalid. */
        open class InvalidRequestParams : Provider("Invalid request params")

        /** The requested method is not supported by the provider. */
        open class UnsupportedRequestMethod(message: String) : Provider(message)
    }

    // ─────────────────────────────────────────────────────────────
    // Wallet
    // ─────────────────────────────────────────────────────────────

    sealed class Wallet(message: String?, cause: Throwable? = null) :
        PortalException(message, cause) {

        /** The wallet state is invalid. */
        open class InvalidWalletState : Wallet("Invalid wallet state")

        /** No wallet share is available on device storage. */
        class WalletNotOnDevice : Wallet(
            "There is no wallet share available on device storage"
        )
    }

    // ─────────────────────────────────────────────────────────────
    // Blockchain
    // ─────────────────────────────────────────────────────────────

    sealed class Blockchain(message: String?, cause: Throwable? = null) :
        PortalException(message, cause) {

        /** No namespace is supported for the chain ID. */
        open class NoSupportedNamespaceForChainId(val chainId: String) : Blockchain(
            "No supported namespace for chainId: $chainId"
        )

        /** No curve is supported for the chain ID. */
        open class NoSupportedCurveForChainId(val chainId: String) : Blockchain(
            "No supported curve for chainId: $chainId"
        )

        /** The chain ID is not recognised. */
        open class InvalidChainId(val chainId: String) : Blockchain(
            "Invalid chainId: $chainId"
        )
    }

}
