package com.pridalia.nexo.retailerapi

/**
 * The type of an instalment.
 *
 * @property value The string representation of the instalment type
 */
enum class RTRInstalmentType(val value: String) {
    /**
     * The value strings are matched exactly by both transformers when reading.
     */
    DEFERREDINSTALMENTS("DeferredInstalments"),

    EQUALINSTALMENTS("EqualInstalments"),

    INEQUALINSTALMENTS("InequalInstalments")
}
