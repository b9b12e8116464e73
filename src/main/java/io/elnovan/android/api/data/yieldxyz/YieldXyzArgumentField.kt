package io.elnovan.android.api.data.yieldxyz

/**
 * File: YieldXyzArgumentField.kt
 * Description: A single argument field descriptor.
 */

/**
 * YieldXyzArgumentField
 *
 * A single argument field descriptor.
 */
data class YieldXyzArgumentField(
    val name: YieldXyzArgumentFieldName,
    val type: YieldXyzArgumentFieldType,
    val label: String,
    val description: String? = null,
    val required: Boolean? = null,
    val options: List<String>? = null,
    val optionsRef: String? = null,
    val default: Map<String, Any?>? = null,
    val placeholder: String? = null,
    val minimum: String? = null,
    val maximum: String? = null,
    val isArray: Boolean? = null
)
