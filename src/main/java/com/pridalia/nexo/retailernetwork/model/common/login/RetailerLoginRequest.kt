/*
 * Holds a login request's certification code, which may be null.
 */
package com.pridalia.nexo.retailernetwork.model.common.login

data class RetailerLoginRequest(
        val certificationCode: String?)
