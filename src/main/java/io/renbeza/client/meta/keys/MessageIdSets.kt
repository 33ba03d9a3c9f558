package io.renbeza.client.meta.keys

/**
 * Checks of the message id tables as they load.
 */
object MessageIdSets {

    /**
     * Throws if [set] does not hold exactly [count] distinct ids, so a table whose declared count
     * and entries drift apart fails on first use.
     */
    @JvmStatic fun check(set: MessageIdSet, count: Int) {
        check(set.allIds.size == count) { "${set.allIds.size} != $count" }
    }
}
