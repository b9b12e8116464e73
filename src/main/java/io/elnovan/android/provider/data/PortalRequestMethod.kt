/*
 * Maps each supported RPC method to the exact string sent on the wire, in one region of EVM calls
 * and one of Solana calls. The constant name is only a Kotlin identifier, and callers must send
 * value because most Solana entries differ between the two. In the EVM region name and value
 * always match, so either works there. Any lookup from an incoming wire string should compare
 * against value so that every entry resolves, including prefixed Solana reads.
 */
package io.elnovan.android.provider.data

/**
 * Entry order sets each constant's ordinal and the order returned by entries() or values(), so
 * inserting an entry mid-list shifts the ordinals of everything after it.
 */
enum class PortalRequestMethod(
    /**
     * RPC method name sent on the wire.
     */
    val value: String
) {
    // region - EVM methods

    eth_accounts("eth_accounts"),
    /**
     * EVM constants repeat their wire string verbatim, e.g. eth_blockNumber sends
     * "eth_blockNumber"; keep that one-to-one pairing when adding entries to this region.
     */
    eth_blockNumber("eth_blockNumber"),
    eth_call("eth_call"),
    eth_chainId("eth_chainId"),
    eth_coinbase("eth_coinbase"),
    eth_compileSolidity("eth_compileSolidity"),
    eth_compileLLL("eth_compileLLL"),
    eth_compileSerpent("eth_compileSerpent"),
    eth_estimateGas("eth_estimateGas"),
    eth_gasPrice("eth_gasPrice"),
    eth_getBalance("eth_getBalance"),
    eth_getBlockByHash("eth_getBlockByHash"),
    eth_getBlockByNumber("eth_getBlockByNumber"),
    eth_getBlockTransactionCountByHash("eth_getBlockTransactionCountByHash"),
    eth_getBlockTransactionCountByNumber("eth_getBlockTransactionCountByNumber"),
    eth_getCode("eth_getCode"),
    eth_getCompilers("eth_getCompilers"),
    eth_getFilterChange("eth_getFilterChange"),
    eth_getFilterLogs("eth_getFilterLogs"),
    eth_getLogs("eth_getLogs"),
    eth_getStorageAt("eth_getStorageAt"),
    eth_getTransactionByHash("eth_getTransactionByHash"),
    eth_getTransactionByBlockHashAndIndex("eth_getTransactionByBlockHashAndIndex"),
    eth_getTransactionByBlockNumberAndIndex("eth_getTransactionByBlockNumberAndIndex"),
    eth_getTransactionCount("eth_getTransactionCount"),
    eth_getTransactionReceipt("eth_getTransactionReceipt"),
    eth_getUncleByBlockHashAndIndex("eth_getUncleByBlockHashAndIndex"),
    eth_getUncleByBlockNumberAndIndex("eth_getUncleByBlockNumberAndIndex"),
    eth_getUncleCountByBlockHash("eth_getUncleCountByBlockHash"),
    eth_getUncleCountByBlockNumber("eth_getUncleCountByBlockNumber"),
    eth_getWork("eth_getWork"),
    eth_hashrate("eth_hashrate"),
    eth_mining("eth_mining"),
    eth_newBlockFilter("eth_newBlockFilter"),
    eth_newFilter("eth_newFilter"),
    eth_newPendingTransactionFilter("eth_newPendingTransactionFilter"),
    /**
     * personal_sign has no eth_ prefix, but like every entry in this region its name and value are
     * identical, so no prefix mapping applies.
     */
    personal_sign("personal_sign"),
    eth_protocolVersion("eth_protocolVersion"),
    eth_requestAccounts("eth_requestAccounts"),
    eth_sendRawTransaction("eth_sendRawTransaction"),
    eth_sendTransaction("eth_sendTransaction"),
    eth_sign("eth_sign"),
    eth_signTransaction("eth_signTransaction"),
    eth_signTypedData_v3("eth_signTypedData_v3"),
    eth_signTypedData_v4("eth_signTypedData_v4"),
    eth_submitHashrate("eth_submitHashrate"),
    eth_submitWork("eth_submitWork"),
    eth_syncing("eth_syncing"),
    eth_uninstallFilter("eth_uninstallFilter"),
    wallet_addEthereumChain("wallet_addEthereumChain"),
    wallet_getPermissions("wallet_getPermissions"),
    wallet_registerOnboarding("wallet_registerOnboarding"),
    wallet_requestPermissions("wallet_requestPermissions"),
    wallet_revokePermissions("wallet_revokePermissions"),
    wallet_switchEthereumChain("wallet_switchEthereumChain"),
    wallet_watchAsset("wallet_watchAsset"),

    /**
     * The net_ and web3_ namespaces also live in the EVM region and send their constant names
     * unchanged.
     */
    net_listening("net_listening"),
    net_peerCount("net_peerCount"),
    net_version("net_version"),
    web3_clientVersion("web3_clientVersion"),
    web3_sha3("web3_sha3"),
    /**
     * This entry, like raw_sign below it, still follows the rule that name equals value, even
     * though neither is a classic node query.
     */
    eth_signUserOperation("eth_signUserOperation"),
    raw_sign("raw_sign"),

    // endregion

    // region - SOL methods

    sol_getAccountInfo("getAccountInfo"),
    /**
     * Solana read methods carry a sol_ prefix in the constant only; the wire value is the bare
     * method name, e.g. sol_getBalance sends "getBalance", so serializing by name would send
     * "sol_getBalance" instead.
     */
    sol_getBalance("getBalance"),
    sol_getBlock("getBlock"),
    sol_getBlockCommitment("getBlockCommitment"),
    sol_getBlockHeight("getBlockHeight"),
    sol_getBlockProduction("getBlockProduction"),
    sol_getBlockTime("getBlockTime"),
    sol_getBlocks("getBlocks"),
    sol_getBlocksWithLimit("getBlocksWithLimit"),
    sol_getClusterNodes("getClusterNodes"),
    sol_getEpochInfo("getEpochInfo"),
    sol_getEpochSchedule("getEpochSchedule"),
    sol_getFeeForMessage("getFeeForMessage"),
    sol_getFirstAvailableBlock("getFirstAvailableBlock"),
    sol_getGenesisHash("getGenesisHash"),
    sol_getHealth("getHealth"),
    sol_getHighestSnapshotSlot("getHighestSnapshotSlot"),
    sol_getIdentity("getIdentity"),
    sol_getInflationGovernor("getInflationGovernor"),
    sol_getInflationRate("getInflationRate"),
    sol_getInflationReward("getInflationReward"),
    sol_getLargestAccounts("getLargestAccounts"),
    sol_getLatestBlockhash("getLatestBlockhash"),
    sol_getLeaderSchedule("getLeaderSchedule"),
    sol_getMaxRetransmitSlot("getMaxRetransmitSlot"),
    sol_getMaxShredInsertSlot("getMaxShredInsertSlot"),
    sol_getMinimumBalanceForRentExemption("getMinimumBalanceForRentExemption"),
    sol_getMultipleAccounts("getMultipleAccounts"),
    sol_getProgramAccounts("getProgramAccounts"),
    sol_getRecentPerformanceSamples("getRecentPerformanceSamples"),
    sol_getRecentPrioritizationFees("getRecentPrioritizationFees"),
    sol_getSignatureStatuses("getSignatureStatuses"),
    sol_getSignaturesForAddress("getSignaturesForAddress"),
    sol_getSlot("getSlot"),
    sol_getSlotLeader("getSlotLeader"),
    sol_getSlotLeaders("getSlotLeaders"),
    sol_getStakeActivation("getStakeActivation"),
    sol_getStakeMinimumDelegation("getStakeMinimumDelegation"),
    sol_getSupply("getSupply"),
    sol_getTokenAccountBalance("getTokenAccountBalance"),
    sol_getTokenAccountsByDelegate("getTokenAccountsByDelegate"),
    sol_getTokenAccountsByOwner("getTokenAccountsByOwner"),
    sol_getTokenLargestAccounts("getTokenLargestAccounts"),
    sol_getTokenSupply("getTokenSupply"),
    sol_getTransaction("getTransaction"),
    sol_getTransactionCount("getTransactionCount"),
    sol_getVersion("getVersion"),
    sol_getVoteAccounts("getVoteAccounts"),
    sol_isBlockhashValid("isBlockhashValid"),
    sol_minimumLedgerSlot("minimumLedgerSlot"),

    /**
     * Same mapping as the reads above: the constant is sol_requestAirdrop but the wire string is
     * "requestAirdrop".
     */
    sol_requestAirdrop("requestAirdrop"),

    /**
     * Also stripped: sol_sendTransaction sends "sendTransaction", unlike
     * sol_signAndSendTransaction below, which keeps its prefix.
     */
    sol_sendTransaction("sendTransaction"),
    sol_simulateTransaction("simulateTransaction"),

    /**
     * From here on the value keeps the sol_ prefix, e.g. sol_signMessage sends "sol_signMessage",
     * so these four are the only Solana entries whose name and value match.
     */
    sol_signAndConfirmTransaction("sol_signAndConfirmTransaction"),
    sol_signAndSendTransaction("sol_signAndSendTransaction"),
    sol_signMessage("sol_signMessage"),
    /**
     * The semicolon ends the entry list and must stay if properties or functions are ever added
     * after the entries.
     */
    sol_signTransaction("sol_signTransaction");

    // endregion
}
