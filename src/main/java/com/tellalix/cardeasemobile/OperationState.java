package com.tellalix.cardeasemobile;

/** The library-wide operation in progress; commands other than status queries need Idle. */
enum OperationState {
    Idle,
    UpdatingFromTMS
}
