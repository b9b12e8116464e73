package io.elnovan.android.api.data.yieldxyz

/**
 * Arguments for enter action
 */
data class YieldXyzEnterArguments(
    /**
     * Amount to enter
     */
    val amount: String? = null,

    /**
     * Validator address
     */
    val validatorAddress: String? = null,

    /**
     * Validator addresses
     */
    val validatorAddresses: List<String>? = null,

    /**
     * Provider ID
     */
    val providerId: String? = null,

    /**
     * Duration
     */
    val duration: Int? = null,

    /**
     * Input token
     */
    val inputToken: String? = null,

    /**
     * Subnet ID
     */
    val subnetId: Int? = null,

    /**
     * Tron resource type
     */
    val tronResource: YieldXyzTronResource? = null,

    /**
     * Fee configuration ID
     */
    val feeConfigurationId: String? = null,

    // ==================== Cosmos ====================

    /**
     * Public key for Cosmos
     */
    val cosmosPubKey: String? = null,

    // ==================== Tezos ====================

    /**
     * Public key for Tezos
     */
    val tezosPubKey: String? = null,

    /**
     * C address in Bech32 format
     */
    val cAddressBech: String? = null,

    /**
     * P address in Bech32 format
     */
    val pAddressBech: String? = null,

    /**
     * Execution mode
     */
    val executionMode: YieldXyzExecutionMode? = null,

    /**
     * Ledger Wallet API compatibility flag
     */
    val ledgerWalletApiCompatible: Boolean? = null
)
