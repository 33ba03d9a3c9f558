package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.Template

/**
 * The transaction state a receipt is rendered for; a layout block can be limited to some of them.
 */
enum class BatchStatus : Template.State2 {
    UNKNOWN, PROCESSING, COMPLETED, DECLINED, REJECTED, CANCELLED, FAILED;

    override val isNegated: Boolean get() = false
}
