package io.renbeza.client.meta.keys

import android.os.PersistableBundle
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.message.BundleSet
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.keys.extras.ExtraKeys

/**
 * Packet carrying nested bundles of task, POS and failure extras.
 */
interface TaskExtras : Packet {

  /**
   * Bundle of task extras, if any.
   */
  val taskBundle: PersistableBundle?

  /**
   * Bundle of POS-related extras, if any.
   */
  override val posData: PersistableBundle?

  /**
   * Bundle describing a failure, if any.
   */
  val failure: PersistableBundle?

  /**
   * Whether this packet is in error state.
   */
  override val error: Boolean

  override val tag: String?
  override val payload: PersistableBundle

  /** The keys of the nested bundles. */
  companion object TaskExtrasKeys : BundleSet {

    /** The version of this format. */
    const val FORMAT = 1

    /** Key of the nested bundle of task extras. */
    private val TASK_BUNDLE_KEY: BundleKey<PersistableBundle> =
      createKey(PinPadState.taskBundleKeyName(), null, PersistableBundle::class.java)

    /** Key of the nested bundle of POS-related extras. */
    private val POS_BUNDLE_KEY: BundleKey<PersistableBundle> =
      createKey(PinPadState.posBundleKeyName(), null, PersistableBundle::class.java)

    /** Key of the nested failure bundle. */
    private val FAILURE_BUNDLE_KEY: BundleKey<PersistableBundle> =
      createKey(PinPadState.failureBundleKeyName(), null, PersistableBundle::class.java)

    /** Key of the nested bundle of errors. */
    private val ERROR_BUNDLE_KEY: BundleKey<PersistableBundle> =
      createKey(PinPadState.errorBundleKeyName(), null, PersistableBundle::class.java)

    /** The version of this format, `1`. */
    override val format: Int = FORMAT

    /**
     * The bundle every message carries, the header its builder always writes ([POS_BUNDLE_KEY]);
     * a packet without it reads as closing. The task bundle holds a failure only.
     */
    private val DEFAULT_KEY = POS_BUNDLE_KEY
    /**
     * Every nested bundle key must be listed here to be part of keys; DEFAULT_KEY is the same
     * object as POS_BUNDLE_KEY, so it counts once.
     */
    private val KEYS = setOf(DEFAULT_KEY, TASK_BUNDLE_KEY, FAILURE_BUNDLE_KEY, ERROR_BUNDLE_KEY)

    /**
     * Reads [key] from the task bundle of this packet, or returns [default] if absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> Packet?.getExtra(default: T? = null, key: BundleKey<T> = ExtraKeys.Default.key as BundleKey<T>): T? = when (this) {
      is TaskExtras -> taskBundle?.let { it.getValue(key) } ?: default
      else -> default
    }

    /**
     * Iteration walks KEYS.
     */
    override fun iterator() = keys.iterator()

    override val keys: Set<BundleKey<PersistableBundle>> get() = KEYS

    /** The default key is the [POS_BUNDLE_KEY]. */
    override val defaultKey: BundleKey<PersistableBundle> get() = DEFAULT_KEY

    val taskBundleKey: BundleKey<PersistableBundle> get() = TASK_BUNDLE_KEY

    val posBundleKey: BundleKey<PersistableBundle> get() = POS_BUNDLE_KEY

    val failureBundleKey: BundleKey<PersistableBundle> get() = FAILURE_BUNDLE_KEY

    val errorBundleKey: BundleKey<PersistableBundle> get() = ERROR_BUNDLE_KEY

    /** The bundle a packet's extras travel in: the pos data its builder was given. */
    val source: BundleKey<PersistableBundle> get() = ERROR_BUNDLE_KEY

    /** The value a packet carries as its result: the single value of its action body. */
    fun resultOf(packet: Packet): Any? = packet.getValue(FAILURE_BUNDLE_KEY, Modules.VALUE)

    /**
     * Prints only the format number, 1.
     */
    override fun toString() = format.toString()
  }
}
