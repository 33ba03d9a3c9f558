package com.tellalix.cardeasemobile;

/** US common debit handling: 0 application selection, 1 common AID, 2 global AID. */
public enum CardEaseMobileCommonDebitMode {
    ApplicationSelection,
    CommonAid,
    GlobalAid
}
