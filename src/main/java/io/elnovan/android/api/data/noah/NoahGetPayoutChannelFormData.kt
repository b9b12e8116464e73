/*
 * Holds a payout channel form as an untyped schema map plus form metadata, both optional.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPayoutChannelFormData(
    val formSchema: Map<String, Any>? = null,
    val formMetadata: NoahFormMetadata? = null
)
