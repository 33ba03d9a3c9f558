package io.renbeza.client.meta.keys

import android.app.Activity
import android.view.View

/** The default reason parameter used for [TaskManager] operations. */
const val DEFAULT_REASON = "__188f9506cf887fb3db1683d91d279ff129c4213a3e7f3b7b483a445ed8599628__"

/** The default reason parameter used for [TaskManager.sendToBack]. */
const val ALTERNATE_REASON = "__138e473b472e55238a6d3ed01767d0445aab6824e341ee483432f4455d628f71__"

/**
 * Gives focus of the android system window to the activity.
 *
 * @return `true` if the activity has or obtained focus, `false` if not, on errors or if `null`.
 */
fun Activity?.requestFocus(): Boolean =
  runCatching {
    // Already focused counts as success; otherwise the content view is asked for focus. Any
    // exception, or a null receiver, gives false.
    this != null && (
      hasWindowFocus() || // already has focus
        findViewById<View?>(android.R.id.content)?.requestFocus() == true )
  }
.getOrNull() ?: false
