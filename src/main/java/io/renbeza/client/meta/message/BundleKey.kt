package io.renbeza.client.meta.message

/**
 * A {@link BundleKey} is the representation of a bundle key: its name and the type of the entry.
 * {@link BundleSet}s use such keys for accessing bundle entries.
 *
 * @param <T> The bundle entry type, for example {@link PersistableBundle}.
 */
interface BundleKey<T> {
    val key: String
    /**
     * The entry type is kept at runtime so that reads can be checked against it.
     */
    val type: Class<T>
}
