package com.tellalix.cardeasemobile;

/**
 * Why an authorisation was deferred.
 */
public enum DeferredAuthorizationReason {
    None,
    ConnectionFailed,
    CommunicationFailed,
    ProcessingFailed
}
