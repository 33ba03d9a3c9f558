package com.pridalia.nexo.retailerapi

/**
 * Menu entry tag describing the selectability
 */
enum class RTRMenuEntryTag(val value: String) {
    /**
     * The string values are the wire form that the transformers match exactly, case included.
     */
    SELECTABLE("Selectable"),
    NONSELECTABLE("NonSelectable"),
    SUBMENU("SubMenu");
}
