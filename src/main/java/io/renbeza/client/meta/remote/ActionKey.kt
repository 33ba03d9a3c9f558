package io.renbeza.client.meta.remote

/**
 * hashCode uses only action, so keys that differ only in collate share a bucket and equals
 * decides.
 */
class ActionKey(val action: Action2, val collate: Int) {
    override fun toString(): String =
            if (collate <= 0) "$action" else "$collate@$action"
    override fun hashCode(): Int =
            action.hashCode()
    /**
     * A positive collate matches on collate and action; otherwise the other collate must also be
     * non-positive and action and its sequence must both match.
     */
    override fun equals(other: Any?): Boolean =
            other is ActionKey && (this === other ||
                    if (collate > 0) collate == other.collate && action == other.action
                    else other.collate <= 0 && action == other.action && action.sequence == other.action.sequence)
}
