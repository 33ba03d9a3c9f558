/*
 * Converts message ids to and from a text form of two decimal integers joined by a dash.
 */
package io.renbeza.client.meta.keys

import io.renbeza.client.meta.message.ModuleId

object MessageIdCodec {
    fun parse(name: String): ModuleId? {
        // limit = 2 leaves any further dash in the second part, where toInt fails and parse
        // returns null, as it does for any non-number.
        val part = name.split("-", limit = 2)
        if (part.size != 2)
            return null

        return try {
            val messageId = part[0].toInt()
            val moduleId = part[1].toInt()

            // The parts go to ModuleId in reverse order
            ModuleId(moduleId, messageId)
        } catch (ignore: Exception) {
            null
        }
    }

    fun format(messageId: ModuleId): String = "${messageId.module}-${messageId.identifier}"

    fun configureModule(module: MessageIdSet, size: Int) {
    }
}
