/*
 * Maps each metrics event to the human-readable name in eventName. That string, not the constant
 * name, is the reported label, and the two can differ: GetBackupShareMetadata reports "Get Backup
 * Share Pairs". Renaming a constant therefore leaves the label unchanged, while editing a string
 * changes what is reported.
 */
package io.elnovan.android.utils.events

enum class MetricsEvents(val eventName: String) {
    PortalInitialized("Portal Initialized"),
    TransactionSigned("Transaction Signed"),
    WalletBackedUp("Wallet Backed Up"),
    WalletCreated("Wallet Created"),
    WalletRecovered("Wallet Recovered"),
    GetBackupShareMetadata("Get Backup Share Pairs"),
    GetBalances("Get Balances"),
    GetClient("Get Client"),
    GetClientCipherText("Get Client Cipher Text"),
    GetEnabledDapps("Get Enabled Dapps"),
    GetNFTs("Get NFTs"),
    GetNetworks("Get Networks"),
    GetQuote("Get Quote"),
    GetSigningShareMetadata("Get Signing Share Pairs"),
    GetSources("Get Sources"),
    GetTransactions("Get Transactions"),
    PrepareEject("Prepare Eject"),
    SetSharePairStatus("Set Share Pair Status"),
    SimulateTransaction("Simulate Transaction"),
    StoreClientCipherText("Stored Client CipherText"),
    StoredClientBackupShare("Stored Client Backup Share"),
    StoredClientBackupShareKey("Stored Client Backup Share Key"),
    StoredClientSigningShare("Stored Client Signing Share"),
}
