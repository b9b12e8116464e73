/*
 * Three fixed kinds that tag each gas cost entry through LifiGasCost.type.
 */
package io.elnovan.android.api.data.lifi

enum class LifiGasCostType { SUM, APPROVE, SEND }
