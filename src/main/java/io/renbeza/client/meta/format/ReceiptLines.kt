/*
 * Declares receipt content as iterable traits, with a list of lines and a summary group.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.BaseTrait
import io.renbeza.client.meta.format2.TemplateGroup

interface ReceiptLines : Iterable<BaseTrait> {
    val lines: List<BaseTrait>
    val summary: TemplateGroup
}
