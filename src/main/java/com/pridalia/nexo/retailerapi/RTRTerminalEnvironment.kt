/*
 * Lists terminal environments, each carrying the string its JSON and XML transformers match.
 */
package com.pridalia.nexo.retailerapi

/**
 *
 * Possible terminal environments
 *
 */
enum class RTRTerminalEnvironment(val value: String) {
    ATTENDED("Attended"),
    SEMIATTENDED("SemiAttended"),
    UNATTENDED("Unattended");

}
