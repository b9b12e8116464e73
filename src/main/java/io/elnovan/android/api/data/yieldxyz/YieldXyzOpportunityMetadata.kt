/*
 * Holds descriptive details and two availability flags for an opportunity; every field is required
 * and non-null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzOpportunityMetadata(
    val name: String,
    val logoURI: String,
    val description: String,
    val documentation: String,
    val underMaintenance: Boolean,
    val deprecated: Boolean,
    val supportedStandards: List<String>
)
