/*
 * Reads an account's EVM type status and addresses through EvmAccountTypeApi, and runs the full
 * upgrade of an eip155 EOA to EIP-7702. getAddresses builds on getStatus, while upgradeTo7702
 * calls the API directly and shares one trace ID across the status check, authorization list,
 * signing and transaction build. The mutable portal field must be set before upgradeTo7702 reaches
 * its signing step; getStatus and getAddresses never use it. Every API failure surfaces as a
 * thrown exception through getOrThrow, not as a returned Result.
 */
package io.elnovan.android.evmaccounttype

import io.elnovan.android.api.EvmAccountTypeApi
import io.elnovan.android.api.data.evmaccounttype.EvmAccountTypeAddresses
import io.elnovan.android.api.data.evmaccounttype.EvmAccountTypeResponse
import io.elnovan.android.utils.generateTraceId

/**
 * EVM Account Type service for managing EVM account features
 * Supports checking account type (EOA/EIP-7702) and upgrading EIP-155 EOA accounts
 */
class EvmAccountType(
    private val api: EvmAccountTypeApi
) {
    // Portal dependency for signing and sending transactions
    var portal: EvmAccountTypePortalDependency? = null

    /**
     * Get the current status of an EVM account
     *
     * This method retrieves the account type information from the Portal API.
     *
     * @param chainId The chain to check status for (e.g., "eip155:1")
     * @return Account status information with status and metadata
     */
    suspend fun getStatus(
        chainId: String
    ): EvmAccountTypeResponse {
        // getOrThrow unwraps the Result and rethrows any failure, so callers handle exceptions. No
        // traceId is passed here, so the API's own default applies.
        return api.getStatus(chainId).getOrThrow()
    }

    /**
     * Get the EOA and smart contract addresses from the account status.
     *
     * Resolves the status endpoint and extracts account addresses.
     *
     * @param chainId The chain to get addresses for (e.g., "eip155:1")
     * @return Object containing EOA and smart contract addresses
     */
    suspend fun getAddresses(
        chainId: String
    ): EvmAccountTypeAddresses {
        // Only one status request is made, so both addresses come from the same response's
        // metadata and always match each other.
        val status = getStatus(chainId = chainId)

        // Extract addresses from metadata
        return EvmAccountTypeAddresses(
            eoaAddress = status.metadata.eoaAddress,
            smartContractAddress = status.metadata.smartContractAddress
        )
    }

    /**
     * Upgrade an EIP-155 EOA account to EIP-7702 (includes 7702 smart account)
     *
     * This method performs the complete upgrade flow:
     * 1. Validates the chain namespace (only eip155 is supported)
     * 2. Checks the current account type via the Portal API
     * 3. Validates that the account is EIP_155_EOA (throws an error otherwise)
     * 4. Builds the authorization list via the API
     * 5. Signs the hash from the authorization list using rawSign
     * 6. Builds the authorization transaction via the Portal API
     * 7. Returns the transaction hash
     *
     * @param chainId The chain to upgrade the account on (e.g., "eip155:1")
     * @return The transaction hash of the upgrade
     * @throws EvmAccountTypeError if validation fails or the upgrade cannot be completed
     */
    suspend fun upgradeTo7702(
        chainId: String
    ): String {
        // One trace ID is made per upgrade call and passed to every API and signing request below,
        // so all of them can be correlated.
        val traceId = generateTraceId()

        // Step 0: Validate chain namespace (only eip155 is supported)
        val parts = chainId.split(":")
        // For example, "eip155:1" splits into ["eip155", "1"] and passes. "solana:x" fails on the
        // namespace, and "eip155" or "eip155:1:x" fails the size check. The part after the colon
        // is not checked further.
        if (parts.size != 2 || parts[0] != "eip155") {
            throw EvmAccountTypeError.UnsupportedChainNamespace(chainId = chainId)
        }

        // Step 1: Check the current account status
        val statusResponse = api.getStatus(
            chainId = chainId,
            traceId = traceId
        ).getOrThrow()

        // Step 2: Validate that the account is EIP_155_EOA
        val accountType = statusResponse.data.status
        // This is an exact string match. Any other status stops the flow before any authorization
        // list, signing or transaction request is made.
        if (accountType != "EIP_155_EOA") {
            throw EvmAccountTypeError.InvalidAccountType(status = accountType)
        }

        // Copying the field to a local val lets the null check hold for the rest of the method.
        // This check runs after the status request, so an unset portal is reported only for
        // accounts that passed validation.
        val portal = this.portal
            ?: throw EvmAccountTypeError.PortalNotInitialized()

        // Step 3: Build the authorization list
        val authListResponse = api.buildAuthorizationList(
            chainId = chainId,
            subsidize = true,
            traceId = traceId
        ).getOrThrow()

        // Step 4: Extract the hash from the authorization list data
        val hash = authListResponse.data.hash

        // Step 5: Remove 0x prefix if present and sign the hash using rawSign
        // The hash needs to be passed to rawSign without the 0x prefix
        val hashWithoutPrefix = hash.removePrefix("0x")

        // This calls the four-argument overload. Its default implementation drops traceId unless
        // the dependency overrides it. For example, "0xabcd" is signed as "abcd".
        val signResult = portal.rawSign(
            message = hashWithoutPrefix,
            chainId = chainId,
            signatureApprovalMemo = null,
            traceId = traceId
        )

        // Extract the signature result
        val signedHash = (signResult.result as? String)
            ?: throw EvmAccountTypeError.InvalidSignatureResponse()

        // Step 6: Remove 0x prefix from signed hash if present (for the build-authorization-transaction API)
        val signedHashWithoutPrefix = signedHash.removePrefix("0x")

        // Step 7: Build the authorization transaction
        val txResponse = api.buildAuthorizationTransaction(
            chainId = chainId,
            signature = signedHashWithoutPrefix,
            subsidize = true,
            traceId = traceId
        ).getOrThrow()

        // Step 8: Return the transaction hash
        val transactionHash = txResponse.data.transactionHash
            ?: throw EvmAccountTypeError.InvalidTransactionResponse()

        // The hash is returned as soon as the build-authorization-transaction response supplies
        // it. This method does not wait for the transaction itself.
        return transactionHash
    }
}
