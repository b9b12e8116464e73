/*
 * Builds an unsigned Solana transfer request. prepareSolanaRequest makes a single system-program
 * transfer from one address to another, sets the given recent blockhash and makes the sender the
 * fee payer. It then compiles the transaction into a message and copies the message's header,
 * account keys and instructions into the plain Portal data classes. RPC clients and chain
 * references for devnet, mainnet-beta and testnet are kept as fields, and private helpers match a
 * chain id of the form solana:<reference> against each network.
 */
package io.elnovan.android.utils

import android.util.Log
import com.solana.Solana
import com.solana.core.PublicKey
import com.solana.core.Transaction
import com.solana.networking.HttpNetworkingRouter
import com.solana.networking.RPCEndpoint
import com.solana.programs.SystemProgram
import org.bitcoinj.core.Base58

open class PortalSolana {
    private val devnetConnection = HttpNetworkingRouter(RPCEndpoint.devnetSolana)
    /**
     * Each reference is compared, after a solana: prefix, by the matching isDevnet, isMainnet or
     * isTestnet helper below.
     */
    private val devnetReference = "EtWTRABZaYq6iMfeYKouRu166VU2xqa1"
    private val devnet = Solana(devnetConnection)

    private val mainnetConnection = HttpNetworkingRouter(RPCEndpoint.mainnetBetaSolana)
    private val mainnetReference = "5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp"
    private val mainnet = Solana(mainnetConnection)

    private val testnetConnection = HttpNetworkingRouter(RPCEndpoint.testnetSolana)
    private val testnetReference = "4uhcVJyU9pJkvQyS88uRDiswHXSCkY3z"
    private val testnet = Solana(testnetConnection)

    fun prepareSolanaRequest(
        fromAddress: String,
        toAddress: String,
        lamports: Long,
        withChainId: String,
        recentBlockhash: String
    ) : PortalSolanaRequest {
        val fromPublickey = PublicKey(fromAddress)
        val toPublickey = PublicKey(toAddress)
        val transferInstruction = SystemProgram.transfer(
            fromPublickey,
            toPublickey,
            lamports
        )

        Log.i("PortalSolana", "Transfer instruction: $transferInstruction")

        val transaction = Transaction()

        transaction.addInstruction(transferInstruction)

        // The blockhash is used as given, not fetched, so the caller must supply a current one; as
        // fee payer, the sender becomes the first signer account in the compiled message.
        transaction.recentBlockhash = recentBlockhash
        transaction.feePayer = fromPublickey

        val message = transaction.compileMessage()
        Log.i("PortalSolana", "Compiled message: $message")

        val header = PortalSolanaHeader(
            numRequiredSignatures = message.header.numRequiredSignatures,
            numReadonlySignedAccounts = message.header.numReadonlySignedAccounts,
            numReadonlyUnsignedAccounts = message.header.numReadonlyUnsignedAccounts
        )

        // Each instruction's account entries are indices into accountKeys, and programIdIndex also
        // points into that same list.
        val instructions = message.instructions.map { instruction ->
            PortalSolanaInstruction(
                programIdIndex = instruction.programIdIndex,
                accounts = instruction.accounts,
                data = instruction.data
            )
        }

        val accountKeys = message.accountKeys.map { it.toString() }

        return PortalSolanaRequest(
            message = PortalSolanaMessage(
                accountKeys = accountKeys,
                header = header,
                recentBlockhash = message.recentBlockhash,
                instructions = instructions
            )
        )
    }

    private fun encode(value: ByteArray): String {
        val encoded = Base58.encode(value)
        return encoded
    }

    private fun isDevnet(chainId: String): Boolean {
        // This is an exact string match, so a chain id with other casing or without the solana:
        // prefix returns false.
        return chainId == "solana:$devnetReference"
    }

    private fun isMainnet(chainId: String): Boolean {
        return chainId == "solana:$mainnetReference"
    }

    private fun isTestnet(chainId: String): Boolean {
        return chainId == "solana:$testnetReference"
    }

}
