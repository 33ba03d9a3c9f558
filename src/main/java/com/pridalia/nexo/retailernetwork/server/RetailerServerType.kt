package com.pridalia.nexo.retailernetwork.server

/**
 * a enum for server type
 */
enum class RetailerServerType {
    /**
     * WEBSOCKET and TCP are the only transports a retailer server can take.
     */
    WEBSOCKET, TCP
}
