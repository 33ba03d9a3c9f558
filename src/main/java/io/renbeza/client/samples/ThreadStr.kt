/*
 * Formats a thread as "id=thread", or null for no thread.
 */
package io.renbeza.client.samples

class ThreadStr : (Thread?) -> String? {
    override fun invoke(thread: Thread?): String? {
        return if (thread == null) null else "${thread.id}=$thread"
    }
}
