@file:JvmName("TransactionUtil")
@file:JvmMultifileClass

package io.renbeza.client.transaction

/**
 * Lowest transaction failure code.
 */
const val TRANSACTION_FAILURE_CODE_MIN = 1000

/**
 * Highest transaction failure code.
 */
const val TRANSACTION_FAILURE_CODE_MAX = 1999
