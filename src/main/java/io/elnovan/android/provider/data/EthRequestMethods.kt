package io.elnovan.android.provider.data

/**
 * The EVM methods that the web view and the provider name by constant; value is the wire name.
 */
enum class EthRequestMethods(val value: String) {
    Accounts("eth_accounts"),
    PersonalSign("personal_sign"),
    RequestAccounts("eth_requestAccounts"),
    SendTransaction("eth_sendTransaction"),
    Sign("eth_sign"),
    SignTransaction("eth_signTransaction"),
    SignTypedDataV3("eth_signTypedData_v3"),
    SignTypedDataV4("eth_signTypedData_v4"),
    WalletSwitchEthereumChain("wallet_switchEthereumChain"),
}
