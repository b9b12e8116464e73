package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * A raw [BlockaidScanURLResponse] JSON representation
 *
 * @property status - The status that determines if the validation was executed successfully.
 * @property url - The dApp website.
 * @property scanStartTime - Describes the start time of the scan.
 * @property scanEndTime - Describes the end time of the scan.
 * @property isMalicious - If the website is malicious or not.
 * @property isReachable - If the website is reachable or not.
 * @property isWeb3Site - If the website is powered by web3 or not.
 * @property maliciousScore - An aggregated score that determines how likely the website is malicious.
 * @property attackTypes - A map of malicious activity categories and threats.
 * @property networkOperations - A list of network operations done at the dApp.
 * @property jsonRpcOperations - A list of JSON RPC operations done at the dApp.
 * @property contractWrite - Contract write operations done at the dApp.
 * @property contractRead - Contract read operations done at the dApp.
 * */
data class BlockaidScanURLRawResponse(
    val status: String,
    val url: String?,
    @SerializedName("scan_start_time")
    val scanStartTime: String?,
    @SerializedName("scan_end_time")
    val scanEndTime: String?,
    @SerializedName("malicious_score")
    val maliciousScore: Int?,
    @SerializedName("is_reachable")
    val isReachable: Boolean?,
    @SerializedName("is_web3_site")
    val isWeb3Site: Boolean?,
    @SerializedName("is_malicious")
    val isMalicious: Boolean?,
    @SerializedName("attack_types")
    val attackTypes: Map<String, BlockaidAttackEntry?>?,
    @SerializedName("network_operations")
    val networkOperations: List<String>?,
    @SerializedName("json_rpc_operations")
    val jsonRpcOperations: List<String>?,
    @SerializedName("contract_write")
    val contractWrite: BlockaidContractOperations?,
    @SerializedName("contract_read")
    val contractRead: BlockaidContractOperations?,
)
