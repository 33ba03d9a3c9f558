package io.renbeza.client.meta.keys

/**
 * The names of the nested extras bundles of a task packet (see [TaskExtras]).
 */
object PinPadState {
    @JvmStatic fun taskBundleKeyName() = "task"
    @JvmStatic fun posBundleKeyName() = "pos"
    @JvmStatic fun failureBundleKeyName() = "failure"
    @JvmStatic fun errorBundleKeyName() = "error"
}
