/*
 * Makes request ids as random UUID strings in the standard hyphenated form.
 */
package com.pridalia.nexo.retailernetwork.generator

import java.util.UUID

class RetailerRequestIdGenerator {

    fun generate(): String = UUID.randomUUID().toString()
}
