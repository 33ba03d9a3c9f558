package com.pridalia.nexo.retailerapi

/**
 * Colour of an output text; the value strings are the wire spellings that both transformers match.
 */
enum class RTRColor(val value: String) {
    WHITE("White"),
    BLACK("Black"),
    RED("Red"),
    GREEN("Green"),
    BLUE("Blue"),
    YELLOW("Yellow"),
    MAGENTA("Magenta"),
    CYAN("Cyan")
}
