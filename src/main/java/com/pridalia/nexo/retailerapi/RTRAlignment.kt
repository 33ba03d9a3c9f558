/*
 * Text alignments, each holding the exact string used in serialised messages.
 */
package com.pridalia.nexo.retailerapi

enum class RTRAlignment(val value: String) {
    LEFT("Left"),
    RIGHT("Right"),
    CENTRED("Centred"),
    JUSTIFIED("Justified")
}
