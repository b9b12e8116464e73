// Stand-in for the backend's asset endpoints of the client API (part of the stand-in server, see
// StubServer.kt): building send-asset transactions, testnet funding, balances, NFTs, the transaction
// history and lookup, transaction evaluation (the backend's Blockaid integration), the environment's
// configuration of networks and dapps (GET /api/v1/config/...), and the deprecated swaps endpoints
// (a third-party aggregator behind the backend, given a plain stand-in). Every answer is computed
// from the request and StubState: the wallets' public keys give the client's addresses, the RPC
// gateway's memory (StubState.rpc) the balances and the transactions the wallet sent,
// StubState.transfers the backend's own testnet funding, StubState.nfts the indexed NFTs and
// StubState.dapps the environment's enabled dapps. Every call must carry the state's API key.
package stubs

import com.google.gson.JsonObject
import mobile.Evm
import mobile.Hex
import mobile.SolanaMessage
import mobile.SolanaTransaction
import mobile.quantity
import org.bitcoinj.core.Base58
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64

/**
 * Answers each asset, history, evaluation, configuration and swap route from the state, never from
 * a chain or an indexer. install registers every route through keyedRoute. The handlers then find
 * the chain in the fixed chains list and derive the client's address from the stored wallet key
 * for that curve. history merges the transfers mined by the RPC gateway with the backend's own
 * funding records, ordered by block, with funding after the mined transfers of the same block.
 * Token balances and the EVM transaction list both read that merged history. Native balances come
 * from the gateway instead.
 */
object AssetRoutes {
    /** A chain the stand-in environment supports. */
    class Chain(
        val id: String,
        val name: String,
        val blockaidName: String,
        val symbol: String,
        val decimals: Int,
        val testnet: Boolean,
        val explorerTx: String,
    ) {
        val isSolana get() = id.startsWith("solana:")
    }

    /** An ERC-20 token the environment knows on a chain. */
    class Token(val chainId: String, val symbol: String, val name: String, val address: String, val decimals: Int)

    val chains = listOf(
        Chain("eip155:1", "Ethereum", "ethereum", "ETH", 18, false, "https://etherscan.io/tx/"),
        Chain("eip155:137", "Polygon", "polygon", "POL", 18, false, "https://polygonscan.com/tx/"),
        Chain("eip155:8453", "Base", "base", "ETH", 18, false, "https://basescan.org/tx/"),
        Chain("eip155:143", "Monad", "monad", "MON", 18, false, "https://monadscan.com/tx/"),
        Chain("eip155:80001", "Polygon Mumbai", "polygon-mumbai", "MATIC", 18, true, "https://mumbai.polygonscan.com/tx/"),
        Chain("eip155:84532", "Base Sepolia", "base-sepolia", "ETH", 18, true, "https://sepolia.basescan.org/tx/"),
        Chain("eip155:11155111", "Sepolia", "ethereum-sepolia", "ETH", 18, true, "https://sepolia.etherscan.io/tx/"),
        Chain("eip155:10143", "Monad Testnet", "monad-testnet", "MON", 18, true, "https://testnet.monadscan.com/tx/"),
        Chain("solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp", "Solana", "solana", "SOL", 9, false, "https://explorer.solana.com/tx/"),
        Chain("solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1", "Solana Devnet", "solana-devnet", "SOL", 9, true, "https://explorer.solana.com/tx/"),
    )

    val tokens = listOf(
        Token("eip155:11155111", "USDC", "USD Coin", "0x1c7d4b196cb0c7b01d743fbc6116a902379c7238", 6),
        Token("eip155:84532", "USDC", "USD Coin", "0x036cbd53842c5426634e7929541ec2318f3dcf7e", 6),
    )

    /** Where testnet funds come from. */
    const val FAUCET_EVM = "0x00000000000000000000000000000000000fa0ce"
    const val SYSTEM_PROGRAM = "11111111111111111111111111111111"
    val FAUCET_SOLANA: String = Base58.encode(sha256("faucet"))

    fun install(server: StubServer, state: StubState) {
        // Every call must carry the state's API key as bearer token, as the backend requires.
        fun route(method: String, pattern: String, handler: (Call) -> Reply) = server.keyedRoute(state, method, pattern, handler = handler)
        route("POST", "/api/v3/clients/me/chains/{chainId}/assets/send/build-transaction") { call ->
            buildTransaction(state, call.params.getValue("chainId"), call.obj)
        }
        route("POST", "/api/v3/clients/me/fund") { call -> fund(state, call.obj) }
        route("GET", "/api/v3/clients/me/chains/{chainId}/assets") { call ->
            val chain = chain(call.params.getValue("chainId")) ?: return@route unknownChain(call.params.getValue("chainId"))
            val address = address(state, chain) ?: return@route noWallet(chain)
            Reply.ok(
                mapOf(
                    "nativeBalance" to balance(chain.symbol, chain.name, chain.decimals, nativeBalance(state, chain, address)),
                    "tokenBalances" to tokens.filter { it.chainId == chain.id }.map {
                        balance(it.symbol, it.name, it.decimals, tokenBalance(state, chain, address, it), it.address)
                    },
                    "nfts" to listOf(mapOf("nfts" to nftsOf(state, chain, address))),
                )
            )
        }
        route("GET", "/api/v3/clients/me/chains/{chainId}/assets/nfts") { call ->
            val chain = chain(call.params.getValue("chainId")) ?: return@route unknownChain(call.params.getValue("chainId"))
            val address = address(state, chain) ?: return@route noWallet(chain)
            Reply.ok(nftsOf(state, chain, address))
        }
        route("GET", "/api/v3/clients/me/chains/{chainId}/transactions") { call -> transactions(state, call) }
        route("GET", "/api/v3/clients/me/chains/{chainId}/transactions/{signature}") { call ->
            lookup(state, call.params.getValue("chainId"), call.params.getValue("signature"))
        }
        route("POST", "/api/v3/clients/me/evaluate-transaction") { call -> evaluate(state, call) }
        route("POST", "/api/v1/swaps/quote") { call -> quote(state, call.obj) }
        route("POST", "/api/v1/swaps/sources") { call -> sources(call.obj) }
        route("GET", "/api/v1/config/networks") { _ -> Reply.ok(chains.map { network(it) }) }
        route("GET", "/api/v1/config/dapps") { _ ->
            Reply.ok(state.dapps.map { dapp ->
                mapOf(
                    "id" to "dapp-" + Hex.encode(sha256(dapp.name)).take(8),
                    "name" to dapp.name,
                    "contracts" to dapp.contracts.mapNotNull { (chainId, address) ->
                        chain(chainId)?.let {
                            mapOf("id" to "contract-" + Hex.encode(sha256(chainId, address)).take(8), "contractAddress" to address, "clientUrl" to dapp.url, "network" to network(it))
                        }
                    },
                    "image" to mapOf(
                        "id" to "image-" + Hex.encode(sha256(dapp.name, "image")).take(8),
                        "filename" to dapp.name.lowercase().replace(' ', '-') + ".png",
                        "data" to dapp.image,
                    ),
                )
            })
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Addresses and amounts

    fun chain(id: String): Chain? = chains.find { it.id == id }

    private fun network(chain: Chain) = mapOf("id" to "network-" + Hex.encode(sha256(chain.id)).take(8), "chainId" to chain.id, "name" to chain.name)

    /** The client's address on a chain, from its wallet's public key; null without a wallet. */
    fun address(state: StubState, chain: Chain): String? =
        if (chain.isSolana) state.wallets["ED25519"]?.let { ClientRoutes.solanaAddress(it.publicKey) }
        else state.wallets["SECP256K1"]?.let { ClientRoutes.ethereumAddress(it.publicKey) }

    private fun solanaKey(s: String): ByteArray? = runCatching { Base58.decode(s) }.getOrNull()?.takeIf { it.size == 32 }

    /** "1.5" with 18 decimals gives 1500000000000000000; null unless a positive whole raw amount. */
    private fun raw(amount: String, decimals: Int): BigInteger? = runCatching {
        BigDecimal(amount.trim()).movePointRight(decimals).toBigIntegerExact()
    }.getOrNull()?.takeIf { it.signum() > 0 }

    private fun unknownChain(id: String) = Reply.error(400, "Unsupported chain: $id")

    private fun noWallet(chain: Chain) = Reply.error(400, "The client has no wallet for ${chain.id}")

    /** The token a request names on a chain: the native coin (by "NATIVE" or its symbol) or a known token. */
    private fun token(chain: Chain, name: String): Token? {
        if (name.equals("NATIVE", true) || name.equals(chain.symbol, true)) {
            return Token(chain.id, chain.symbol, chain.name, "", chain.decimals)
        }
        return tokens.find { it.chainId == chain.id && (it.symbol.equals(name, true) || it.address.equals(name, true)) }
    }

    // ---------------------------------------------------------------------------------------------
    // Send-asset transactions

    private fun buildTransaction(state: StubState, chainId: String, body: JsonObject): Reply {
        val to = body.str("to")
        val tokenName = body.str("token")
        val amount = body.str("amount")
        if (to.isNullOrEmpty() || tokenName.isNullOrEmpty() || amount.isNullOrEmpty()) {
            return Reply.error(400, "Missing required parameters: to, token, amount")
        }
        val chain = chain(chainId) ?: return unknownChain(chainId)
        val from = address(state, chain) ?: return noWallet(chain)
        val token = token(chain, tokenName) ?: return Reply.error(400, "Unknown token $tokenName on ${chain.id}")
        val rawAmount = raw(amount, token.decimals)
            ?: return Reply.error(400, "Invalid amount $amount for ${token.symbol} (${token.decimals} decimals)")
        val metadata = mapOf(
            "amount" to units(rawAmount, token.decimals),
            "fromAddress" to from,
            "toAddress" to to,
            "tokenAddress" to token.address.ifEmpty { null },
            "tokenDecimals" to token.decimals,
            "tokenSymbol" to token.symbol,
            "rawAmount" to rawAmount.toString(),
        )
        if (chain.isSolana) {
            val toKey = solanaKey(to) ?: return Reply.error(400, "Invalid Solana address: $to")
            if (token.address.isNotEmpty()) return Reply.error(400, "Only SOL transfers are built on ${chain.id}")
            val lamports = runCatching { rawAmount.longValueExact() }.getOrNull()
                ?: return Reply.error(400, "Amount too large: $amount")
            val blockhash = sha256(state.clientId, chain.id, System.nanoTime())
            val transaction = solanaTransfer(Base58.decode(from), toKey, lamports, blockhash)
            return Reply.ok(mapOf("transaction" to Base64.getEncoder().encodeToString(transaction), "metadata" to metadata, "error" to null))
        }
        if (!Evm.isAddress(to)) return Reply.error(400, "Invalid EVM address: $to")
        val transaction = if (token.address.isEmpty()) {
            mapOf("from" to from, "to" to to, "data" to null, "value" to "0x" + rawAmount.toString(16))
        } else {
            mapOf("from" to from, "to" to token.address, "data" to erc20Transfer(to, rawAmount), "value" to "0x0")
        }
        return Reply.ok(mapOf("transaction" to transaction, "metadata" to metadata, "error" to null))
    }

    /** Calldata of ERC-20 transfer(address,uint256). */
    private fun erc20Transfer(to: String, raw: BigInteger) = "0xa9059cbb" + word(to) + word(raw)

    /**
     * A serialized legacy Solana transaction with one empty signature slot: the message header
     * (1 signer, 0 read-only signed, 1 read-only unsigned), the account keys (payer, recipient,
     * System Program), the recent blockhash and one System Program Transfer instruction.
     */
    fun solanaTransfer(from: ByteArray, to: ByteArray, lamports: Long, blockhash: ByteArray): ByteArray {
        val toSelf = from.contentEquals(to)
        val keys = if (toSelf) listOf(from, ByteArray(32)) else listOf(from, to, ByteArray(32))
        val out = ByteArrayOutputStream()
        out.write(1)
        out.write(ByteArray(64))
        out.write(byteArrayOf(1, 0, 1))
        out.write(keys.size)
        keys.forEach { out.write(it) }
        out.write(blockhash)
        out.write(1)
        out.write(keys.size - 1)
        out.write(2)
        out.write(0)
        out.write(if (toSelf) 0 else 1)
        out.write(12)
        out.write(systemTransfer(lamports))
        return out.toByteArray()
    }

    /** The data of a System Program Transfer instruction: u32 LE 2, then u64 LE lamports. */
    private fun systemTransfer(lamports: Long): ByteArray =
        ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putLong(lamports).array()

    // ---------------------------------------------------------------------------------------------
    // Testnet funding and balances

    private fun fund(state: StubState, body: JsonObject): Reply {
        val chainId = body.str("chainId").orEmpty()
        val chain = chain(chainId) ?: return unknownChain(chainId)
        if (!chain.testnet) return Reply.error(400, "${chain.name} is not a testnet; funds are only given on testnets")
        val to = address(state, chain) ?: return noWallet(chain)
        val tokenName = body.str("token").orEmpty()
        val token = token(chain, tokenName) ?: return Reply.error(400, "Unknown token $tokenName on ${chain.id}")
        val amount = body.str("amount").orEmpty()
        val rawAmount = raw(amount, token.decimals) ?: return Reply.error(400, "Invalid amount $amount")
        val seed = sha256(state.clientId, chain.id, token.symbol, rawAmount, System.nanoTime())
        // The funding hash is made up from the request and the clock, so no chain holds a
        // transaction with it. Only this server's lookup route, which searches state.transfers
        // first, will find it. On Solana it is 64 bytes in base58, the shape of a signature.
        val hash = if (chain.isSolana) Base58.encode(seed + sha256(*seed.toTypedArray())) else "0x" + Hex.encode(seed)
        if (token.address.isEmpty()) state.rpc.funded.merge(state.rpc.key(chain.id, to), rawAmount, BigInteger::add)
        state.transfers.add(
            StubState.Transfer(
                chainId = chain.id,
                hash = hash,
                from = if (chain.isSolana) FAUCET_SOLANA else FAUCET_EVM,
                to = to,
                token = token.symbol,
                tokenAddress = token.address.ifEmpty { null },
                decimals = token.decimals,
                rawAmount = rawAmount,
                blockNumber = head(state, chain),
            )
        )
        return Reply.ok(
            mapOf(
                "data" to mapOf("explorerUrl" to chain.explorerTx + hash + if (chain.isSolana) "?cluster=devnet" else "", "txHash" to hash),
                "metadata" to mapOf(
                    "amount" to units(rawAmount, token.decimals),
                    "chainId" to chain.id,
                    "clientId" to state.clientId,
                    "custodianId" to state.custodianId,
                    "environmentId" to state.environmentId,
                    "token" to token.symbol,
                ),
                "error" to null,
            )
        )
    }

    /** The gateway's latest block (EVM) or slot (Solana) on a chain. */
    private fun head(state: StubState, chain: Chain): Long =
        if (chain.isSolana) RpcGateway.slot(state.rpc, chain.id) else RpcGateway.head(state.rpc, chain.id)

    private fun blockTime(chain: Chain, block: Long): Long = RpcGateway.blockTime(chain.isSolana, block)

    /**
     * Value moved by the transactions the gateway mined on a chain, as transfers: EVM native value
     * or an ERC-20 transfer(address,uint256) call to a known token; Solana System Program transfers.
     */
    private fun gatewayTransfers(state: StubState, chain: Chain): List<StubState.Transfer> =
        if (chain.isSolana) state.rpc.solanaTransactions.filter { it.chainId == chain.id }.flatMap { tx ->
            tx.transfers.map { (from, to, lamports) ->
                StubState.Transfer(chain.id, tx.signatures[0], from, to, chain.symbol, null, chain.decimals, lamports, tx.slot)
            }
        } else state.rpc.evmTransactions.filter { it.chainId == chain.id }.map { tx ->
            val token = tokens.find { it.chainId == chain.id && it.address.equals(tx.to, true) }
            if (token != null && tx.input.startsWith("0xa9059cbb") && tx.input.length == 10 + 128) {
                StubState.Transfer(chain.id, tx.hash, tx.from, "0x" + tx.input.substring(34, 74), token.symbol, token.address,
                    token.decimals, BigInteger(tx.input.substring(74), 16), tx.blockNumber)
            } else {
                StubState.Transfer(chain.id, tx.hash, tx.from, tx.to.orEmpty(), chain.symbol, null, chain.decimals, tx.value, tx.blockNumber)
            }
        }

    /** Funding and mined transfers on a chain, oldest first (funding after the block it was given in). */
    private fun history(state: StubState, chain: Chain): List<StubState.Transfer> =
        (gatewayTransfers(state, chain).map { it to 0 } + state.transfers.filter { it.chainId == chain.id }.map { it to 1 })
            .sortedWith(compareBy({ it.first.blockNumber }, { it.second })).map { it.first }

    private fun net(transfers: List<StubState.Transfer>, address: String): BigInteger =
        transfers.fold(BigInteger.ZERO) { sum, t ->
            sum + (if (t.to.equals(address, true)) t.rawAmount else BigInteger.ZERO) -
                (if (t.from.equals(address, true)) t.rawAmount else BigInteger.ZERO)
        }

    /** The gateway's own balance: what was funded, plus received, less sent and fees paid. */
    private fun nativeBalance(state: StubState, chain: Chain, address: String): BigInteger =
        if (chain.isSolana) RpcGateway.solanaBalance(state.rpc, chain.id, address) else RpcGateway.evmBalance(state.rpc, chain.id, address)

    private fun tokenBalance(state: StubState, chain: Chain, address: String, token: Token): BigInteger =
        net(history(state, chain).filter { it.tokenAddress.equals(token.address, true) }, address).max(BigInteger.ZERO)

    private fun balance(symbol: String, name: String, decimals: Int, raw: BigInteger, tokenAddress: String? = null) = mapOf(
        "balance" to units(raw, decimals),
        "decimals" to decimals,
        "name" to name,
        "rawBalance" to raw.toString(),
        "symbol" to symbol,
        "metadata" to listOfNotNull(tokenAddress?.let { "tokenAddress" to it }).toMap(),
    )

    private fun nftsOf(state: StubState, chain: Chain, address: String) =
        state.nfts.filter { it.chainId == chain.id && it.owner.equals(address, ignoreCase = true) }.map { nft(state, it) }

    private fun nft(state: StubState, nft: StubState.Nft): Map<String, Any?> {
        val image = "https://nft.stand-in.invalid/${nft.chainId}/${nft.contractAddress}/${nft.tokenId}.png"
        return mapOf(
            "nftId" to "${nft.chainId}.${nft.contractAddress}.${nft.tokenId}",
            "name" to nft.name,
            "description" to "${nft.name} of ${nft.collection}",
            "imageUrl" to image,
            "chainId" to nft.chainId,
            "contractAddress" to nft.contractAddress,
            "tokenId" to nft.tokenId,
            "collection" to mapOf("name" to nft.collection, "description" to null, "imageUrl" to image),
            "lastSale" to null,
            "rarity" to mapOf("rank" to null, "score" to null),
            "floorPrice" to null,
            "detailedInfo" to mapOf(
                "ownerCount" to 1,
                "tokenCount" to state.nfts.count { it.contractAddress == nft.contractAddress },
                "createdDate" to nft.acquiredAt,
                "attributes" to emptyList<Any>(),
                "owners" to listOf(
                    mapOf("ownerAddress" to nft.owner, "quantity" to 1, "firstAcquiredDate" to nft.acquiredAt, "lastAcquiredDate" to nft.acquiredAt)
                ),
                "extendedCollectionInfo" to mapOf(
                    "bannerImageUrl" to null, "externalUrl" to null, "twitterUsername" to null, "discordUrl" to null,
                    "instagramUsername" to null, "mediumUsername" to null, "telegramUrl" to null,
                    "distinctOwnerCount" to state.nfts.filter { it.contractAddress == nft.contractAddress }.map { it.owner }.distinct().size,
                    "distinctNftCount" to state.nfts.count { it.contractAddress == nft.contractAddress },
                    "totalQuantity" to state.nfts.count { it.contractAddress == nft.contractAddress },
                ),
                "extendedSaleInfo" to null,
                "marketplaceInfo" to emptyList<Any>(),
                "mediaInfo" to mapOf(
                    "previews" to mapOf(
                        "imageSmallUrl" to image, "imageMediumUrl" to image, "imageLargeUrl" to image,
                        "imageOpengraphUrl" to image, "blurhash" to "", "predominantColor" to "#000000",
                    ),
                    "animationUrl" to null,
                    "backgroundColor" to null,
                ),
            ),
        )
    }

    // ---------------------------------------------------------------------------------------------
    // Transaction history and lookup

    private fun transactions(state: StubState, call: Call): Reply {
        val chainId = call.params.getValue("chainId")
        val chain = chain(chainId) ?: return unknownChain(chainId)
        if (chain.isSolana) return Reply.error(400, "Transaction history is only kept for EVM chains")
        val address = address(state, chain) ?: return noWallet(chain)
        val order = call.query["order"] ?: "DESC"
        if (order != "ASC" && order != "DESC") return Reply.error(400, "Invalid order: $order")
        val offset = call.query["offset"]?.toIntOrNull() ?: 0
        val limit = call.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        val mine = history(state, chain).filter { it.to.equals(address, true) || it.from.equals(address, true) }
            .let { if (order == "DESC") it.reversed() else it }
        return Reply.ok(mine.drop(offset).take(limit).map { t ->
            mapOf(
                "blockNum" to "0x" + t.blockNumber.toString(16),
                "uniqueId" to "${t.hash}:${if (t.tokenAddress == null) "external" else "log"}",
                "hash" to t.hash,
                "from" to t.from,
                "to" to t.to,
                "value" to BigDecimal(t.rawAmount, t.decimals).toDouble(),
                "erc721TokenId" to null,
                "erc1155Metadata" to null,
                "tokenId" to null,
                "asset" to t.token,
                "category" to if (t.tokenAddress == null) "external" else "erc20",
                "rawContract" to mapOf("value" to "0x" + t.rawAmount.toString(16), "address" to t.tokenAddress, "decimal" to "0x" + t.decimals.toString(16)),
                "metadata" to mapOf("blockTimestamp" to java.time.Instant.ofEpochSecond(blockTime(chain, t.blockNumber)).toString()),
                "chainId" to chain.id.substringAfter(':').toInt(),
            )
        })
    }

    /** A transaction by hash or signature: a Bitcoin one the indexer knows, one the backend funded, else one the gateway remembers. */
    private fun lookup(state: StubState, chainId: String, signature: String): Reply {
        if (chainId.startsWith("bip122:")) {
            val tx = state.bitcoinTransactions[signature] ?: return Reply.error(404, "Transaction $signature not found on $chainId")
            return Reply.ok(mapOf("data" to mapOf("bitcoinTransaction" to tx), "metadata" to mapOf("chainId" to chainId, "signature" to signature)))
        }
        val chain = chain(chainId) ?: return unknownChain(chainId)
        val funding = state.transfers.find { it.chainId == chain.id && it.hash.equals(signature, !chain.isSolana) }
        val data = if (chain.isSolana) {
            val result = funding?.let { solanaFundingLookup(chain, it) }
                ?: state.rpc.solanaTransaction(signature)?.takeIf { it.chainId == chain.id }?.let { solanaLookup(chain, it) }
            result?.let { mapOf("solanaTransaction" to it) }
        } else {
            val result = funding?.let { evmFundingLookup(state, it) }
                ?: state.rpc.evmTransaction(signature)?.takeIf { it.chainId == chain.id }?.let { evmLookup(it) }
            result?.let { mapOf("evmTransaction" to it) }
        } ?: return Reply.error(404, "Transaction $signature not found on ${chain.id}")
        return Reply.ok(mapOf("data" to data, "metadata" to mapOf("chainId" to chain.id, "signature" to signature)))
    }

    private fun transferInput(t: StubState.Transfer) = if (t.tokenAddress == null) "0x" else erc20Transfer(t.to, t.rawAmount)

    private fun evmFundingLookup(state: StubState, t: StubState.Transfer) = mapOf(
        "hash" to t.hash,
        "from" to t.from,
        "to" to (t.tokenAddress ?: t.to),
        "value" to if (t.tokenAddress == null) "0x" + t.rawAmount.toString(16) else "0x0",
        // The faucet's nonce: how many transfers it made on that chain before.
        "nonce" to "0x" + state.transfers.filter { it.chainId == t.chainId }.indexOf(t).toString(16),
        "blockNumber" to "0x" + t.blockNumber.toString(16),
        "gas" to "0x" + (if (t.tokenAddress == null) 21_000 else 65_000).toString(16),
        "input" to transferInput(t),
        "type" to "0x2",
        "status" to "0x1",
    )

    /**
     * The receipt fields here are fixed: the status is always success, the transaction index is
     * zero and the logs list is empty. So an ERC-20 transfer looked up here carries no Transfer
     * event log, although a mined ERC-20 transfer on a real chain emits one.
     */
    private fun evmLookup(tx: GatewayEvmTx) = mapOf(
        "hash" to tx.hash,
        "from" to tx.from,
        "to" to tx.to,
        "value" to "0x" + tx.value.toString(16),
        "nonce" to "0x" + tx.nonce.toString(16),
        "blockNumber" to "0x" + tx.blockNumber.toString(16),
        "transactionIndex" to "0x0",
        "gas" to "0x" + tx.gas.toString(16),
        "gasPrice" to tx.gasPrice?.let { "0x" + it.toString(16) },
        "maxFeePerGas" to tx.maxFeePerGas?.let { "0x" + it.toString(16) },
        "maxPriorityFeePerGas" to tx.maxPriorityFeePerGas?.let { "0x" + it.toString(16) },
        "input" to tx.input,
        "type" to "0x" + tx.type.toString(16),
        "status" to "0x1",
        "gasUsed" to "0x" + tx.gasUsed.toString(16),
        "effectiveGasPrice" to "0x" + tx.effectiveGasPrice.toString(16),
        "logs" to emptyList<Any>(),
        "contractAddress" to null,
    )

    private fun transferData(lamports: BigInteger) = Base58.encode(systemTransfer(lamports.toLong()))

    private fun solanaResult(chain: Chain, signature: String, slot: Long, fee: Long, message: Map<String, Any?>) = mapOf(
        "signature" to signature,
        "status" to "finalized",
        "blockTime" to blockTime(chain, slot),
        "transactionDetails" to mapOf(
            "transaction" to mapOf("message" to message, "signatures" to listOf(signature)),
            "signatureDetails" to mapOf("signature" to signature, "slot" to slot, "blockTime" to blockTime(chain, slot), "confirmationStatus" to "finalized"),
            "metadata" to mapOf("slot" to slot, "blockTime" to blockTime(chain, slot), "fee" to fee, "status" to mapOf("Ok" to null)),
        ),
    )

    /**
     * A funding transfer is reported with a fee of 5000 lamports, Solana's base fee for its single
     * signature. Its blockhash is derived from the chain and the slot rather than issued by any
     * cluster.
     */
    private fun solanaFundingLookup(chain: Chain, t: StubState.Transfer) = solanaResult(chain, t.hash, t.blockNumber, 5000, mapOf(
        "accountKeys" to listOf(t.from, t.to, SYSTEM_PROGRAM),
        "header" to mapOf("numRequiredSignatures" to 1, "numReadonlySignedAccounts" to 0, "numReadonlyUnsignedAccounts" to 1),
        "instructions" to listOf(mapOf("accounts" to listOf(0, 1), "programIdIndex" to 2, "data" to transferData(t.rawAmount))),
        "recentBlockhash" to Base58.encode(sha256("blockhash", chain.id, t.blockNumber)),
    ))

    /** Reads the message of the wire transaction the gateway kept (header, keys, blockhash, instructions). */
    private fun solanaLookup(chain: Chain, tx: GatewaySolanaTx): Map<String, Any?> {
        val message = SolanaMessage(SolanaTransaction.split(tx.raw).second)
        val header = mapOf(
            "numRequiredSignatures" to message.header[0].toInt(), "numReadonlySignedAccounts" to message.header[1].toInt(),
            "numReadonlyUnsignedAccounts" to message.header[2].toInt(),
        )
        val instructions = message.instructions.map {
            mapOf("programIdIndex" to it.program, "accounts" to it.accounts, "data" to Base58.encode(it.data))
        }
        return solanaResult(chain, tx.signatures[0], tx.slot, tx.fee, mapOf(
            "accountKeys" to tx.accountKeys, "header" to header, "instructions" to instructions, "recentBlockhash" to tx.recentBlockhash,
        ))
    }

    // ---------------------------------------------------------------------------------------------
    // Evaluation (Blockaid through the backend)

    private fun evaluate(state: StubState, call: Call): Reply {
        val chainId = call.query["chainId"].orEmpty()
        val chain = chain(chainId)?.takeIf { !it.isSolana } ?: return unknownChain(chainId)
        val body = call.obj
        state.evaluatedTransactions.add(body)
        val to = body.str("to").orEmpty()
        if (!Evm.isAddress(to)) return Reply.error(400, "Invalid transaction: 'to' must be an EVM address, got '$to'")
        val value = body.str("value")?.let { runCatching { quantity(it) }.getOrNull() } ?: BigInteger.ZERO
        val data = body.str("data").orEmpty()
        val from = address(state, chain) ?: return noWallet(chain)
        val operation = body.str("operationType") ?: "all"
        val block = head(state, chain)
        // The stand-in's rule: approving an unlimited allowance (approve(spender, 2^256-1)) is
        // reported as a warning; everything else is benign.
        val unlimitedApproval = data.startsWith("0x095ea7b3") && data.endsWith("f".repeat(64))
        val validation = mapOf(
            "classification" to if (unlimitedApproval) "unlimited_approval" else "",
            "description" to if (unlimitedApproval) "The transaction approves an unlimited allowance to $to" else "",
            "features" to if (unlimitedApproval) listOf(
                mapOf("type" to "Warning", "featureId" to "UNLIMITED_ALLOWANCE", "description" to "Unlimited token allowance", "address" to to)
            ) else emptyList(),
            "reason" to if (unlimitedApproval) "unlimited_approval" else "",
            "resultType" to if (unlimitedApproval) "Warning" else "Benign",
            "status" to "Success",
            "error" to null,
        )
        // The simulated asset changes list only the native value the call sends. Tokens moved by
        // the calldata and the gas the sender pays are not simulated, so an ERC-20 transfer or
        // swap shows no token change here, unlike a real transaction simulation.
        val nativeDiff = if (value.signum() > 0) mapOf(
            chain.symbol to listOf(
                mapOf(
                    "asset" to mapOf("type" to "NATIVE", "symbol" to chain.symbol, "decimals" to chain.decimals),
                    "in" to emptyList<Any>(),
                    "out" to listOf(mapOf("raw_value" to "0x" + value.toString(16), "value" to units(value, chain.decimals))),
                )
            )
        ) else emptyMap()
        val simulation = mapOf(
            "accountAddress" to from,
            "accountSummary" to mapOf("assets_diffs" to nativeDiff.values.flatten()),
            "addressDetails" to mapOf(to to mapOf("contract_name" to null)),
            "assetsDiffs" to mapOf(from to nativeDiff.values.flatten()),
            "block" to block,
            "chain" to chain.blockaidName,
            "exposures" to emptyMap<String, Any>(),
            "status" to "Success",
            "totalUsdDiff" to emptyMap<String, Any>(),
            "totalUsdExposure" to emptyMap<String, Any>(),
            "error" to null,
        )
        return Reply.ok(
            mapOf(
                "validation" to validation.takeIf { operation != "simulation" },
                "simulation" to simulation.takeIf { operation != "validation" },
                "block" to block,
                "chain" to chain.blockaidName,
            )
        )
    }

    // ---------------------------------------------------------------------------------------------
    // Deprecated swaps (an aggregator behind the backend; plain stand-in)

    private val swapSources = mapOf(
        "Uniswap_V3" to "Uniswap V3",
        "SushiSwap" to "SushiSwap",
        "Curve" to "Curve",
        "Balancer_V2" to "Balancer V2",
    )

    private fun sources(body: JsonObject): Reply {
        if (body.str("apiKey").isNullOrBlank()) return Reply.error(401, "A swaps API key is required")
        val chain = chain(body.str("chainId").orEmpty())?.takeIf { !it.isSolana }
            ?: return unknownChain(body.str("chainId").orEmpty())
        // Testnets have only the Uniswap deployment.
        return Reply.ok(if (chain.testnet) swapSources.filterKeys { it == "Uniswap_V3" } else swapSources)
    }

    private fun quote(state: StubState, body: JsonObject): Reply {
        if (body.str("apiKey").isNullOrBlank()) return Reply.error(401, "A swaps API key is required")
        val chain = chain(body.str("chainId").orEmpty())?.takeIf { !it.isSolana }
            ?: return unknownChain(body.str("chainId").orEmpty())
        val sellToken = body.str("sellToken").orEmpty()
        val buyToken = body.str("buyToken").orEmpty()
        if (sellToken.isEmpty() || buyToken.isEmpty() || sellToken.equals(buyToken, true)) {
            return Reply.error(400, "sellToken and buyToken must be two different tokens")
        }
        val sell = body.num("sellAmount") ?: body.num("buyAmount") ?: return Reply.error(400, "sellAmount or buyAmount is required")
        val taker = body.str("takerAddress") ?: address(state, chain) ?: return noWallet(chain)
        // The exchange proxy the stand-in pretends to route through.
        val proxy = addressOf("exchange-proxy", chain.id)
        val selling = swapToken(chain, sellToken) ?: return Reply.error(400, "Unknown token $sellToken on ${chain.id}")
        val buying = swapToken(chain, buyToken) ?: return Reply.error(400, "Unknown token $buyToken on ${chain.id}")
        val rawSell = raw(sell.toPlainString(), selling.decimals) ?: return Reply.error(400, "Invalid amount $sell")
        val native = selling.address == NATIVE_TOKEN
        val data = "0x415565b0" + word(selling.address) + word(buying.address) + word(rawSell)
        return Reply.ok(
            mapOf(
                "allowanceTarget" to if (native) "0x0000000000000000000000000000000000000000" else proxy,
                // 0.3% fee on the amount sold
                "cost" to sell.multiply(BigDecimal("0.003")).toDouble(),
                "transaction" to mapOf(
                    "from" to taker,
                    "to" to proxy,
                    "gas" to "0x" + (150_000).toString(16),
                    "gasPrice" to body.num("gasPrice")?.let { "0x" + it.toBigInteger().toString(16) },
                    "maxFeePerGas" to null,
                    "maxPriorityFeePerGas" to null,
                    "value" to if (native) "0x" + rawSell.toString(16) else "0x0",
                    "data" to data,
                    "nonce" to null,
                ),
            )
        )
    }

    /** The aggregator's convention for the native coin. */
    private const val NATIVE_TOKEN = "0xeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee"

    /** A swap side: a known token or the native coin by symbol, or any ERC-20 contract address (18 decimals assumed). */
    private fun swapToken(chain: Chain, name: String): Token? =
        token(chain, name)?.let { if (it.address.isEmpty()) Token(it.chainId, it.symbol, it.name, NATIVE_TOKEN, it.decimals) else it }
            ?: name.takeIf { Evm.isAddress(it) }?.let { Token(chain.id, it, it, it.lowercase(), 18) }

    private fun JsonObject.num(key: String): BigDecimal? = get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asBigDecimal }.getOrNull() }
}
