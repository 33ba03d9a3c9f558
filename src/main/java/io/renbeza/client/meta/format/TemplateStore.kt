/*
 * Looks up receipt layouts and their source text by template id, and can be cleared.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.ReceiptLayout

interface TemplateStore {

    fun find(templateId: TemplateId): ReceiptLayout?

    fun text(templateId: TemplateId): CharSequence?

    fun clear()

}
