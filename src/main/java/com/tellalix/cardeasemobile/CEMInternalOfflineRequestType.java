package com.tellalix.cardeasemobile;

/**
 * The kind of a request held in the offline queue; RecoveryVoid is the library's own void of a
 * request whose answer was lost, which OfflineRequest.CEMOfflineRequestType does not show.
 */
enum CEMInternalOfflineRequestType {
    Sale,
    SaleConf,
    SaleVoid,
    Refund,
    RefundConf,
    RefundVoid,
    RecoveryVoid
}
