package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.Root

/**
 * Cereri de autorizare
 */
@Root(name = "AuthorizationRequest")
class RTRAuthorizationRequest
