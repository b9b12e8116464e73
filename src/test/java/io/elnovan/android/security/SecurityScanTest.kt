/*
 * Runs the scan calls of the two scanner clients under portal.security against the test server. It
 * checks that each raw response reflects its inputs, with addresses, chains, encodings, amounts
 * and urls coming back in the mapped fields. The first test makes five calls on one client, the
 * second makes seven on the other, and the third shows that a Portal with an unknown API key gets
 * failed Results from both. Each result is read through getOrThrow().data!!.rawResponse, so a
 * failed call or a missing payload fails the test at that point.
 */
package io.elnovan.android.security

import io.elnovan.android.PortalTestBase
import io.elnovan.android.api.data.blockaid.BlockaidScanAddressRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanEVMOption
import io.elnovan.android.api.data.blockaid.BlockaidScanEVMRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanEVMTransactionData
import io.elnovan.android.api.data.blockaid.BlockaidScanSolanaEncoding
import io.elnovan.android.api.data.blockaid.BlockaidScanSolanaRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanTokensRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanURLRequest
import io.elnovan.android.api.data.hypernative.ScanAddressesRequest
import io.elnovan.android.api.data.hypernative.ScanEVMRequest
import io.elnovan.android.api.data.hypernative.ScanEVMTransaction
import io.elnovan.android.api.data.hypernative.ScanEip712Domain
import io.elnovan.android.api.data.hypernative.ScanEip712Request
import io.elnovan.android.api.data.hypernative.ScanEip712TypeProperty
import io.elnovan.android.api.data.hypernative.ScanEip712TypedData
import io.elnovan.android.api.data.hypernative.ScanNftsRequest
import io.elnovan.android.api.data.hypernative.ScanNftsRequestItem
import io.elnovan.android.api.data.hypernative.ScanSolanaHeader
import io.elnovan.android.api.data.hypernative.ScanSolanaInstruction
import io.elnovan.android.api.data.hypernative.ScanSolanaMessage
import io.elnovan.android.api.data.hypernative.ScanSolanaRequest
import io.elnovan.android.api.data.hypernative.ScanSolanaTransaction
import io.elnovan.android.api.data.hypernative.ScanTokensRequest
import io.elnovan.android.api.data.hypernative.ScanTokensRequestItem
import io.elnovan.android.api.data.hypernative.ScanUrlRequest
import io.elnovan.android.exceptions.PortalException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SecurityScanTest : PortalTestBase() {
    /**
     * Sender address, also scanned as a token and as the EVM entry in the address scan.
     */
    private val from = "0x1111111111111111111111111111111111111111"
    /**
     * Recipient address, also used as the scanned address, the verifying contract and the NFT
     * address.
     */
    private val to = "0x2222222222222222222222222222222222222222"

    @Test
    fun blockaidScansReportOnWhatTheyWereGiven() = runBlocking {
        val blockaid = portal.security.blockaid

        // 0xde0b6b3a7640000 is hex for 1000000000000000000, the decimal rawValue the simulation
        // reports below.
        val evm = blockaid.scanEVMTx(BlockaidScanEVMRequest(
            chain = "eip155:1",
            data = BlockaidScanEVMTransactionData(from = from, to = to, value = "0xde0b6b3a7640000"),
            options = listOf(BlockaidScanEVMOption.SIMULATION),
        )).getOrThrow().data!!.rawResponse
        assertEquals(from, evm.accountAddress)
        assertEquals("eip155:1", evm.chain)
        // Only SIMULATION was requested, so no validation section comes back.
        assertNull(evm.validation)
        // assetsDiffs is keyed by account address; the amount sits in the first diff's first
        // outgoing entry.
        assertEquals("1000000000000000000", evm.simulation!!.assetsDiffs!![from]!![0].out!![0].rawValue)

        // The transactions are encoded strings in the chosen encoding; BASE64 is sent as the
        // lowercase string base64, as the check below shows.
        val solana = blockaid.scanSolanaTx(BlockaidScanSolanaRequest(
            accountAddress = "9WzDXwBbmkg8ZTbNMqUxvQRAyrZzDsGYdLVL9zYtAWWM",
            transactions = listOf("AQID"),
            encoding = BlockaidScanSolanaEncoding.BASE64,
            chain = "mainnet",
        )).getOrThrow().data!!.rawResponse
        assertEquals("base64", solana.encoding)
        assertEquals("SUCCESS", solana.status)
        // The simulated account details start with the account that was scanned.
        assertEquals("9WzDXwBbmkg8ZTbNMqUxvQRAyrZzDsGYdLVL9zYtAWWM", solana.result!!.simulation!!.accountsDetails!![0].accountAddress)

        val address = blockaid.scanAddress(BlockaidScanAddressRequest(address = to, chain = "ethereum"))
            .getOrThrow().data!!.rawResponse
        // The address result is Benign, and its first feature's description names the scanned
        // address.
        assertEquals("Benign", address.resultType)
        assertTrue(address.features!![0].description.contains(to))

        val tokens = blockaid.scanTokens(BlockaidScanTokensRequest(chain = "ethereum", tokens = listOf(from, to)))
            .getOrThrow().data!!.rawResponse.results
        // Results are keyed by token address, with one entry per requested token.
        assertEquals(setOf(from, to), tokens.keys)
        assertEquals(to, tokens.getValue(to).address)

        val url = blockaid.scanURL(BlockaidScanURLRequest(url = "https://app.example.org/swap"))
            .getOrThrow().data!!.rawResponse
        assertEquals("https://app.example.org/swap", url.url)
        // networkOperations holds just the url's host.
        assertEquals(listOf("app.example.org"), url.networkOperations)
        // Comparing with false through assertEquals means a null verdict would also fail.
        assertEquals(false, url.isMalicious)
    }

    @Test
    fun hypernativeScansReportOnWhatTheyWereGiven() = runBlocking {
        val hypernative = portal.security.hypernative

        // value is passed as a number, and the recipient's balance change reports it back as the
        // string 5.
        val evm = hypernative.scanEVMTx(ScanEVMRequest(
            transaction = ScanEVMTransaction(chain = "ethereum", fromAddress = from, toAddress = to, input = "0xa9059cbb", value = 5),
        )).getOrThrow().data!!.rawResponse
        assertTrue(evm.success)
        val evmRisk = evm.data!!
        // involvedAssets lists the sender first, then the recipient.
        assertEquals(listOf(from, to), evmRisk.involvedAssets!!.map { it.address })
        // The whole 4-byte input comes back as the first trace entry's funcId.
        assertEquals("0xa9059cbb", evmRisk.trace!![0].funcId)
        assertEquals("5", evmRisk.balanceChanges!![to]!![0].amount)

        // Typed data whose message names a spender; the scan is expected to parse it into an
        // approval.
        val permit = ScanEip712TypedData(
            primaryType = "Permit",
            types = mapOf("Permit" to listOf(ScanEip712TypeProperty("spender", "address"), ScanEip712TypeProperty("value", "uint256"))),
            domain = ScanEip712Domain(name = "USD Coin", chainId = "1", verifyingContract = to),
            message = mapOf("owner" to from, "spender" to "0x3333333333333333333333333333333333333333", "value" to "1000"),
        )
        val eip712 = hypernative.scanEip712Tx(ScanEip712Request(walletAddress = from, chainId = "1", eip712Message = permit))
            .getOrThrow().data!!.rawResponse.data!!
        // Exactly one approval is parsed, with the message's spender and the domain's verifying
        // contract as its token address.
        val approval = eip712.parsedActions!!.approval!!.single()
        assertEquals("0x3333333333333333333333333333333333333333", approval.spender)
        assertEquals(to, approval.tokenAddress)
        // For typed data, the trace's funcId is the primary type.
        assertEquals("Permit", eip712.trace!![0].funcId)

        // Instruction accounts refer to accountKeys by index: 0 and 1 for its accounts, and
        // programIdIndex 2 for the program key.
        val message = ScanSolanaMessage(
            accountKeys = listOf("Payer111", "Dest2222", "11111111111111111111111111111111"),
            header = ScanSolanaHeader(0, 1, 1),
            instructions = listOf(ScanSolanaInstruction(accounts = listOf(0, 1), data = "3Bxs4h24hBtQy9rw", programIdIndex = 2)),
            recentBlockhash = "EkSnNWid2cvwEVnVx9aBqawnmiCNiDgp3gUdkDPTKN1N",
        )
        val solana = hypernative.scanSolanaTx(ScanSolanaRequest(transaction = ScanSolanaTransaction(message = message)))
            .getOrThrow().data!!.rawResponse.data!!
        // The third involved asset, the key at index 2, is typed Program.
        assertEquals("Program", solana.involvedAssets!![2].type)
        // The first trace entry runs from the first account key to the program key.
        assertEquals("Payer111", solana.trace!![0].from)
        assertEquals("11111111111111111111111111111111", solana.trace!![0].to)

        val addresses = hypernative.scanAddresses(ScanAddressesRequest(addresses = listOf(from, "Payer111")))
            .getOrThrow().data!!.rawResponse
        // Each address comes back with a chain, in request order: the 0x address as ethereum and
        // the other as solana.
        assertEquals(listOf(from to "ethereum", "Payer111" to "solana"), addresses.map { it.address to it.chain })

        // NFTs and tokens are scanned as lists of items; each answer here has exactly one entry
        // that echoes its item.
        val nfts = hypernative.scanNfts(ScanNftsRequest(listOf(ScanNftsRequestItem(address = to, evmChainId = "137"))))
            .getOrThrow().data!!.rawResponse.data!!.nfts!!
        assertEquals(to to "137", nfts.single().address to nfts.single().evmChainId)

        val tokens = hypernative.scanTokens(ScanTokensRequest(listOf(ScanTokensRequestItem(address = from, chain = "ethereum"))))
            .getOrThrow().data!!.rawResponse.data!!.tokens!!
        // The token's reputation recommends accept.
        assertEquals(from to "accept", tokens.single().address to tokens.single().reputation!!.recommendation)

        // The url scan reports success and a not-malicious verdict.
        val url = hypernative.scanURL(ScanUrlRequest("https://app.example.org")).getOrThrow().data!!.rawResponse
        assertTrue(url.success)
        assertFalse(url.data!!.isMalicious)
    }

    @Test
    fun scansWithAnUnknownApiKeyFail() = runBlocking {
        // Same setup as the other tests but with a different API key, which the test server
        // rejects.
        val other = newPortal(apiKey = "another-key")
        val error = other.security.blockaid.scanURL(BlockaidScanURLRequest(url = "https://a.example")).exceptionOrNull()
        // One client maps the rejection to HttpUnauthorized; for the other, the test only requires
        // a failed Result.
        assertTrue(error is PortalException.Api.HttpUnauthorized)
        assertTrue(other.security.hypernative.scanURL(ScanUrlRequest("https://a.example")).isFailure)
    }
}
