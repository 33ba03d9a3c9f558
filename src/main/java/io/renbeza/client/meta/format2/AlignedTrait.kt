/*
 * Open base trait that passes false as the third BaseTrait constructor argument.
 */
package io.renbeza.client.meta.format2

open class AlignedTrait(name: String, order: Int) : BaseTrait(name, order, false)
