/*
 * Defines the string keys under which request fields are stored in an Android Bundle; the
 * converters in Requests.kt write their fields with the group that starts at REQUEST_TYPE.
 */
package pl.dorlavio.payapp.app2app.connection.conversion

/**
 * Each key's text equals its constant's name, so renaming a value changes the exact string written
 * into every Bundle that uses it.
 */
internal const val REQUEST_TYPE = "REQUEST_TYPE"
internal const val AMOUNT = "AMOUNT"
internal const val AMOUNT_TIP = "AMOUNT_TIP"
internal const val AMOUNT_CASHBACK = "AMOUNT_CASHBACK"
internal const val TRANSACTION_DESCRIPTION = "TRANSACTION_DESCRIPTION"
internal const val REFERENCE_NUMBER = "REFERENCE_NUMBER"
internal const val PREAUTHORIZATION_ID = "PREAUTHORIZATION_ID"
internal const val NO_PRINTOUT = "NO_PRINTOUT"

internal const val IS_SUCCESS = "IS_SUCCESS"
internal const val RESULT_CODE = "RESULT_CODE"
internal const val INTEGRATION_ERROR = "INTEGRATION_ERROR"
internal const val DATE_TIME = "DATE_TIME"
internal const val MERCHANT_ID = "MERCHANT_ID"
internal const val TERMINAL_ID = "TERMINAL_ID"
internal const val IS_DCC = "IS_DCC"
internal const val PROGRESS_TYPE = "PROGRESS_TYPE"
internal const val PROTOCOL_VERSION = "PROTOCOL_VERSION"
internal const val APPLICATION_PACKAGE = "APPLICATION_PACKAGE"

internal const val ADDITIONAL_DATA = "ADDITIONAL_DATA"
