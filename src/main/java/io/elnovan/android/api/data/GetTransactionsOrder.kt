package io.elnovan.android.api.data

/**
 * A possible option for the order parameter in the getTransactions call
 * ASC = ascending order
 * DESC = descending order
 */
enum class GetTransactionsOrder {
    /**
     * Only two orders exist, so an exhaustive `when` needs exactly these branches.
     */
    ASC,
    DESC
}
