/*
 * Holds the token pair, amounts and optional settings for a swap quote request, and flattens them
 * by reflection into a map of field name to value that leaves out every null field.
 */
package io.elnovan.android.swaps.data

data class QuoteArgs(
    var buyToken: String,
    var sellToken: String,
    var sellAmount: Double?,
    var buyAmount: Double?,
    var affiliateAddress: String?,
    var buyTokenPercentageFee: Double?,
    var enableSlippageProtection: Boolean?,
    var excludedSources: String?,
    var feeRecipient: String?,
    var gasPrice: Double?,
    var includedSources: String?,
    var intentOnFilling: Boolean?,
    var priceImpactProtectionPercentage: Double?,
    var skipValidation: Boolean?,
    var slippagePercentage: Double?,
    var takerAddress: String?,
    var apiKey: String?,
    var chainId: Int?,
    var address: String?,
) {
    fun toMutableMap(): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>()
        // Keys come from the fields' names, so renaming a property renames its key; the JVM does
        // not promise any order for these fields.
        val properties = QuoteArgs::class.java.declaredFields

        for (property in properties) {
            property.isAccessible = true // Access the property even if it's private
            val value = property.get(this) // Get the value of the property for this instance
            // Skipping nulls keeps the map's non-null value type; a null buyAmount adds no key at
            // all.
            if (value != null) {
                map[property.name] = value
            }
        }

        return map
    }
}
