// Stand-in for the native MPC library `mobile.Mobile` (not served anywhere). Compile skeleton.
package mobile

object Mobile {
    @JvmStatic fun backup(clientApiKey: String?, host: String?, dkgData: String?, apiAddress: String?, metadata: String?): String = TODO()
    @JvmStatic fun backupEd25519(clientApiKey: String?, mpcHost: String?, signingShare: String?, apiHost: String?, metadata: String?): String = TODO()
    @JvmStatic fun backupSecp256k1(clientApiKey: String?, mpcHost: String?, signingShare: String?, apiHost: String?, metadata: String?): String = TODO()
    @JvmStatic fun decrypt(privateKey: String?, cipherText: String?): String = TODO()
    @JvmStatic fun decryptWithPassword(password: String?, cipherText: String?): String = TODO()
    @JvmStatic fun ejectWalletAndDiscontinueMPC(clientShare: String?, orgShare: String?): String = TODO()
    @JvmStatic fun ejectWalletAndDiscontinueMPCEd25519(clientShare: String?, orgShare: String?): String = TODO()
    @JvmStatic fun encrypt(value: String?): String = TODO()
    @JvmStatic fun encryptWithPassword(value: String?, password: String?): String = TODO()
    @JvmStatic fun formatShares(sharesJSON: String?): String = TODO()
    @JvmStatic fun generate(clientApiKey: String?, address: String?, apiAddress: String?, metadata: String?): String = TODO()
    @JvmStatic fun generateEd25519(clientApiKey: String?, mpcHost: String?, apiHost: String?, metadata: String?): String = TODO()
    @JvmStatic fun generateSecp256k1(clientApiKey: String?, mpcHost: String?, apiHost: String?, metadata: String?): String = TODO()
    @JvmStatic fun getCustodianIdClientIdHashes(custodianIdClientIdJSON: String?): String = TODO()
    @JvmStatic fun getMe(url: String?, apiKey: String?): String = TODO()
    @JvmStatic fun getVersion(): String = TODO()
    @JvmStatic fun presign(clientApiKey: String?, mpcHost: String?, shareStr: String?, metadataStr: String?): String = TODO()
    @JvmStatic fun recoverBackup(clientApiKey: String?, address: String?, dkgData: String?, apiAddress: String?, metadata: String?): String = TODO()
    @JvmStatic fun recoverSigning(clientApiKey: String?, address: String?, dkgData: String?, apiAddress: String?, metadata: String?): String = TODO()
    @JvmStatic fun recoverSigningEd25519(clientApiKey: String?, mpcHost: String?, backupShare: String?, apiHost: String?, metadata: String?): String = TODO()
    @JvmStatic fun recoverSigningSecp256k1(clientApiKey: String?, mpcHost: String?, backupShare: String?, apiHost: String?, metadata: String?): String = TODO()
    @JvmStatic fun sign(clientApiKey: String?, mpcHost: String?, dkgData: String?, method: String?, params: String?, rpcUrl: String?, chainId: String?, metadata: String?): String = TODO()
    @JvmStatic fun signWithPresignature(clientApiKey: String?, mpcHost: String?, shareStr: String?, presignatureData: String?, method: String?, params: String?, rpcUrl: String?, chainId: String?, metadataStr: String?): String = TODO()
    @JvmStatic fun websocketHealthcheck(mpcHost: String?): String = TODO()
}
