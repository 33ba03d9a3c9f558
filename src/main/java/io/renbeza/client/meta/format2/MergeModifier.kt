/*
 * Singleton modifier passing "merge" and 150 to AlignedTrait.
 */
package io.renbeza.client.meta.format2

object MergeModifier : AlignedTrait("merge", 150), Modifier2 {
}
