package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 *
 * Class used to transform [RTRTerminalEnvironment] values to and from their XML string form
 *
 */
class RTRTerminalEnvironmentTransformer : Transform<RTRTerminalEnvironment> {

    override fun read(value: String?): RTRTerminalEnvironment? {
        // An unknown or null string returns null instead of throwing.
        return RTRTerminalEnvironment.values().firstOrNull { it.value == value }
    }

    override fun write(value: RTRTerminalEnvironment?): String {
        // Value is never null, so a null input writes an empty string.
        return value?.value ?: value?.name ?: ""
    }
}
