package io.renbeza.client.meta.util

/**
 * Whether both collections hold the same elements, each as often, in any order.
 */
fun <T> sameElements(first: Collection<T>, second: Collection<T>): Boolean =
    first.size == second.size && first.groupingBy { it }.eachCount() == second.groupingBy { it }.eachCount()
