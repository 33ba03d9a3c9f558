package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.ErrorInfo
import io.renbeza.client.meta.format2.TemplateGroup

/**
 * Iterating yields the same elements as lines, with summary kept apart from them.
 */
interface ReceiptLines : Iterable<ErrorInfo> {
    val lines: List<ErrorInfo>
    val summary: TemplateGroup
}
