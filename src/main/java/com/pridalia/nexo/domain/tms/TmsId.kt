/*
 * Wraps a TMS identifier string in its own distinct type.
 */
package com.pridalia.nexo.domain.tms

data class TmsId(val value: String)
