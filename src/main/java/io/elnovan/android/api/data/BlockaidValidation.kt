/*
 * Immutable value holder for a validation outcome: result type and status are required, while
 * classification, description, reason and error may be null, alongside a list of features.
 */
package io.elnovan.android.api.data

data class BlockaidValidation(
    val classification: String?,
    val description: String?,
    val features: List<Feature>,
    val reason: String?,
    val resultType: String,
    val status: String,
    val error: String?
) {

    /**
     * One flagged feature; only its address may be null.
     */
    data class Feature(
        val type: String,
        val featureId: String,
        val description: String,
        val address: String?
    )
}
