/*
 * Formats a handler as "looper thread id=handler", or null for no handler.
 */
package io.renbeza.client.samples

import android.os.Handler

class HandlerStr : (Handler?) -> String? {
    override fun invoke(handler: Handler?): String? {
        return if (handler == null) null else "${handler.looper.thread.id}=$handler"
    }
}
