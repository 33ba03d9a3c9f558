/*
 * Tracks a lifecycle as signed timestamps guarded by one lock. The start and stop times are zero
 * when unset, negative while in progress and positive once done. A nonzero dispose time makes
 * every setter return early. setStarting, setStarted, setStopping and setStopped write these times
 * from the injected clock, and currentState derives the phase by comparing them, so the later of
 * start and stop decides. Each setter clears its optional value, which setStartedWith and
 * setStoppedWith write back afterwards. The try, value and consume helpers read the stored value,
 * then mark the timer starting or stopping inside the same lock, so concurrent callers see a
 * single transition.
 */
package io.renbeza.client.meta.util

import android.util.Log
import io.renbeza.client.meta.logging2.Log2
import java.util.Objects
import kotlin.math.abs
import kotlin.math.sign

/**
 * Start/stop/dispose timer useful for lifecycle management.
 *
 * Holds optional start/stop failure values.
 */
class StartStopTimer<F>(
        log: Log2? = null,
        logLevel: Int = 2,
        name: String? = null,
        private val timeProvider: () -> Long = { System.currentTimeMillis() }
) : Disposable, Named {

    // A null or blank name falls back to a fixed default.
    override val name = name.takeUnless { it.isNullOrBlank() } ?: "lc"

    enum class State2 {

        CREATED,

        STARTING,

        STARTED,

        STOPPING,

        STOPPED,

        DISPOSED

        ;

        fun toActivity(): Activity2 {
            // STARTED maps to ACTIVE and STARTING to ACTIVATING; CREATED, STOPPING, STOPPED and
            // DISPOSED map to NOT_ACTIVE.
            return if (this == STARTED) Activity2.ACTIVE else if (this == STARTING) Activity2.ACTIVATING else Activity2.NOT_ACTIVE
        }

        fun isStartingOrStarted(): Boolean {
            return this == STARTED || this == STARTING
        }

        fun isStoppingOrStopped(): Boolean {
            return this == STOPPED || this == STOPPING
        }

    }

    enum class Activity2 {

        ACTIVE,

        ACTIVATING,

        NOT_ACTIVE

        ;

        fun isActive(): Boolean {
            // ACTIVATING also counts as active here.
            return this != NOT_ACTIVE
        }

    }

    private val logLevel: Int = logLevel

    // Null when no log is given, in which case every logging call below is skipped.
    private val logger = log?.atLevel(logLevel)

    // Guards all time and value fields; JVM monitors are reentrant, so methods that call other
    // synchronized methods while holding it do not deadlock.
    private val lock = Any()

    // Zero means unset, a negative value is the negated time starting began, and a positive value
    // is the time it completed; stopTime uses the same encoding.
    private var startTime = 0L

    private var stopTime = 0L

    // Nonzero once dispose ran; it can be negative when disposed without a stop.
    private var disposeTime = 0L

    private var startValue: F? = null

    private var stopValue: F? = null

    fun getStartValue() = startValue

    fun getStopValue(): F? = stopValue

    // Computes the state from the signed times; callers hold the lock.
    private val currentState: State2
        get() {

            // Disposal overrides every other combination of times.
            if (disposeTime != 0L) {
                return State2.DISPOSED
            }

            val st = startTime.sign

            val sp = stopTime.sign

            // With equal signs the later event wins: start 100 and stop 200 give STOPPED; start
            // -100 and stop -200 give STOPPING, because stopping began at 200.
            if (st == sp) {
                if (st == 0) {
                    return State2.CREATED
                }
                if (st > 0) {
                    return if (startTime > stopTime) State2.STARTED else State2.STOPPED
                } else {
                    return if (startTime >= stopTime) State2.STOPPING else State2.STARTING
                }
            }

            // Start unset, so only the stop sign matters.
            if (st == 0) {
                return if (sp > 0) State2.STOPPED else State2.STOPPING
            }

            if (sp == 0) {

                return if (st > 0) State2.STARTED else State2.STARTING

            } else if (st > sp) {

                // Here start is done and stop is in progress: start 300 and stop -200 give STARTED
                // (300 > 200); stop -400 gives STOPPING.
                return if (startTime > -stopTime) State2.STARTED else State2.STOPPING

            }

            // Remaining case, start in progress and stop done: start -300 and stop 200 give
            // STARTING, since 300 is not below 200.
            return if (-startTime < stopTime) State2.STOPPED else State2.STARTING

        }

    val state: State2
        get() = synchronized(lock) { currentState }

    val activity
        get() = state.toActivity()

    // These check a single field and not the derived state, so isStarted can be true while state
    // is STOPPED.
    fun isStarted() = synchronized(lock) { startTime > 0 }

    fun isStarting() = synchronized(lock) { startTime < 0 }

    fun isStopped() = synchronized(lock) { stopTime > 0 }

    fun isStopping() = synchronized(lock) { stopTime < 0 }

    fun setStartedWith(
            failure: F? = null,
            started: Boolean = failure == null,
            clearStopped: Boolean = false
    ) = synchronized(lock) {
        // A non-null failure forces setStarted(false), clearing the start time; the failure is
        // stored after the call because setStarted nulls startValue.
        setStarted(started && failure == null)
        startValue = failure
        // Clearing the stop only happens when the start actually succeeded.
        if (clearStopped && startTime > 0) {
            setStopped(false)
        }
    }

    fun setStoppedWith(
            failure: F? = null,
            stopped: Boolean = failure == null,
            clearStarted: Boolean = false
    ) = synchronized(lock) {
        setStopped(stopped && failure == null)
        stopValue = failure
        if (clearStarted && stopTime > 0) {
            setStarted(false)
        }
    }

    override val disposed get() = synchronized(lock) { disposeTime != 0L }

    // Returns the absolute timestamp of entering the state, not a duration; CREATED yields 0.
    fun timeInState(state: State2) = synchronized(lock) {
        when (state) {
            State2.STARTING -> if (startTime < 0) abs(startTime) else 0L
            State2.STARTED -> if (startTime > 0) startTime else 0L
            State2.STOPPING -> if (stopTime < 0) abs(stopTime) else 0L
            State2.STOPPED -> if (stopTime > 0) stopTime else 0L
            State2.DISPOSED -> if (disposeTime != 0L) disposeTime else 0L
            else -> 0L
        }
    }

    // Returns whether it was already started, plus how long starting took, e.g. begun at 1000 and
    // now 1500 gives 1500 + (-1000) = 500; zero if it was not starting.
    fun startAndMeasure(clearStopped: Boolean = false) = synchronized(lock) {
        val set = startTime > 0
        val duration = if (startTime < 0) currentTime() + startTime else 0L
        // setStarted keeps an existing start time when the state is already STARTED.
        setStarted(true)
        if (clearStopped) {
            setStopped(false)
        }
        Pair(set, duration)
    }

    fun stopAndMeasure(clearStarted: Boolean = false) = synchronized(lock) {
        val set = stopTime > 0
        val duration = if (stopTime < 0) currentTime() + stopTime else 0L
        setStopped(true)
        if (clearStarted) {
            setStarted(false)
        }
        Pair(set, duration)
    }

    fun currentTime() = timeProvider.invoke()

    // A disposed timer returns itself. Otherwise the copy shares the logger, name and clock, but
    // its dispose time stays zero, so it is live.
    fun copy(): StartStopTimer<F> {
        return synchronized(lock) {
            if (disposed) {
                this
            } else {
                StartStopTimer<F>(logger, logLevel, name, timeProvider).also {
                    it.startTime = startTime
                    it.startValue = startValue
                    it.stopTime = stopTime
                    it.stopValue = stopValue
                }
            }
        }
    }

    // Does nothing after dispose. Always nulls startValue, then records the current time unless
    // already STARTED, or clears the start time when false.
    fun setStarted(started: Boolean) {
        synchronized(lock) {
            if (disposeTime != 0L) {
                return
            }
            startValue = null
            if (started) {
                // A later start time than the stop time makes currentState STARTED again, so this
                // also restarts a stopped timer.
                if (currentState != State2.STARTED) {
                    startTime = currentTime()
                    logger?.log(logLevel, "__0a18d38555a87911c2bdc8142b8d6a6f__%s__8aa66d15da883ea3d1cdb08189e64d68__%d__1b98ce22e8b882a24b047a8c7358d911__%s", name, startTime, state)
                }
            } else {
                startTime = 0
                logger?.log(logLevel, "__544c687396a580ef161a606ae529263c4ff4c84da6fcdc4791e30552944db513__%s__e24aaba4610ad7f3f5d0180cb562fc4c__%d__1b98ce22e8b882a24b047a8c7358d911__%s", name, currentTime(), state)
            }
        }
    }

    fun setStopped(stopped: Boolean) {
        synchronized(lock) {
            if (disposeTime != 0L) {
                return
            }
            stopValue = null
            if (stopped) {
                if (currentState != State2.STOPPED) {
                    stopTime = currentTime()
                    logger?.log(logLevel, "__e50aa65c20c58576e06ba5a6cf848495__%s__8aa66d15da883ea3d1cdb08189e64d68__%d__1b98ce22e8b882a24b047a8c7358d911__%s", name, stopTime, state)
                }
            } else {
                stopTime = 0
                logger?.log(logLevel, "__0b10d2bfc1a22ea72c4f979a5984772df7da828ecd242a766a2329cc0c096a59__%s__e24aaba4610ad7f3f5d0180cb562fc4c__%d__1b98ce22e8b882a24b047a8c7358d911__%s", name, currentTime(), state)
            }
        }
    }

    fun hasStartTime() = synchronized(lock) { startTime != 0L }

    fun hasStopTime() = synchronized(lock) { stopTime != 0L }

    // Marks stopping only from a state that is neither stopping nor stopped; false clears only an
    // in-progress stop, keeping a completed one.
    fun setStopping(stopping: Boolean) {
        synchronized(lock) {
            if (disposeTime != 0L) {
                return
            }
            stopValue = null
            if (stopping) {
                if (currentState.isStoppingOrStopped().not()) {
                    val now = currentTime()
                    stopTime = -now
                    logger?.log(logLevel, "__62c089c354eb3666370cc2762f5aa323__%s__8aa66d15da883ea3d1cdb08189e64d68__%d__1b98ce22e8b882a24b047a8c7358d911__%s", name, now, state)
                }
            } else {
                if (stopTime < 0) {
                    stopTime = 0
                    logger?.log(logLevel, "__a48512859c9d80a28ff043c2d6ed188c4b5d9816dd8a5026e95df24d80947f8b__%s__e24aaba4610ad7f3f5d0180cb562fc4c__%d__1b98ce22e8b882a24b047a8c7358d911__%s", name, currentTime(), state)
                }
            }
        }
    }

    fun setStarting(starting: Boolean) {
        synchronized(lock) {
            if (disposeTime != 0L) {
                return
            }
            startValue = null
            if (starting) {
                if (currentState.isStartingOrStarted().not()) {
                    val now = currentTime()
                    startTime = -now
                    logger?.log(logLevel, "__bdc5026d8fa5b5d37f1e26c964ddb824__%s__8aa66d15da883ea3d1cdb08189e64d68__%d__1b98ce22e8b882a24b047a8c7358d911__%s", name, now, state)
                }
            } else {
                if (startTime < 0) {
                    startTime = 0
                    logger?.log(logLevel, "__c979d295bbe9811c74a542c26287658272b2db64ebaab929da3b21a734004e87__%s__e24aaba4610ad7f3f5d0180cb562fc4c__%d__1b98ce22e8b882a24b047a8c7358d911__%s", name, currentTime(), state)
                }
            }
        }
    }

    // Stops first, then records the dispose time, after which all setters return early.
    fun dispose(stopped: Boolean = true): Unit = synchronized(lock) {
        setStopped(stopped)
        // With stopped false the stop time was cleared, so the current time is used, negated.
        val timeInStoppedState = if (stopped) timeInState(State2.STOPPED) else -currentTime()
        disposeTime = timeInStoppedState
        logger?.let {
            // Logs only when VERBOSE is loggable and a nonzero dispose time was recorded.
            if (disposeTime != 0L && it.isLoggable(Log.VERBOSE)) {
                val msg = it.format("__6b9c8e10f0eedb8aa29b59ad58fd0d27__%s__8aa66d15da883ea3d1cdb08189e64d68__%d__1b98ce22e8b882a24b047a8c7358d911__%s", it.name, timeInStoppedState, state)
                it.write(it.tag, Log.VERBOSE, msg)
            }
        }
    }

    override fun toString() = "${name}=$currentState"

    // Only the signs are compared, so two timers in the same phases at different times are equal;
    // hashCode uses a subset of these signs, so equal timers still hash alike.
    override fun equals(other: Any?): Boolean {
        if (other !is StartStopTimer<*>) {
            return false
        } else if (other === this) {
            return true
        } else {
            return disposeTime.sign == other.disposeTime.sign &&
                    startTime.sign == other.startTime.sign &&
                    stopTime.sign == other.stopTime.sign
        }
    }

    override fun hashCode() = Objects.hash(startTime.sign, stopTime.sign)

    // Returns true if starting was already in progress, in which case setStarting changes nothing;
    // a completed start also returns false without change.
    fun tryBeginStarting(): Boolean = synchronized(lock) {
        val ret = (startTime < 0)
        setStarting(true)
        ret
    }

    // Captures startValue before setStarting clears it, returning (false, value); when starting or
    // started it returns (true, null) and changes nothing.
    fun tryBeginStartingWithValue(): Pair<Boolean, F?> = synchronized(lock) {

        if (currentState.isStartingOrStarted()) {

            true to null

        } else {

            val value = startValue

            setStarting(true)

            false to value

        }

    }

    fun tryBeginStopping(): Boolean = synchronized(lock) {
        val ret = (stopTime < 0)
        setStopping(true)
        ret
    }

    fun tryBeginStoppingWithValue(): Pair<Boolean, F?> = synchronized(lock) {
        if (currentState.isStoppingOrStopped()) {
            true to null
        } else {
            val value = stopValue
            setStopping(true)
            false to value
        }
    }

    // The block runs while the lock is held, after the timer was marked starting and with the
    // start value captured beforehand.
    fun <T> valueIfStartingOrStarted(
            ifStartingOrStarted: T,
            block: (F?) -> T
    ): T = withLock {
        if (it.currentState.isStartingOrStarted()) {
            ifStartingOrStarted
        } else {
            it.getStartValue().let { value ->
                it.setStarting(true)
                block(value)
            }
        }
    }

    // Same pattern for stopping: returns the given value when stopping or stopped, otherwise marks
    // stopping and passes the prior stop value to the block.
    fun <T> valueIfStoppedOr(
            ifStoppingOrStopped: T,
            block: (F?) -> T
    ): T = withLock {
        if (it.currentState.isStoppingOrStopped()) {
            ifStoppingOrStopped
        } else {
            it.getStopValue().let { value ->
                it.setStopping(true)
                block(value)
            }
        }
    }

    // Returns null after it began stopping and ran the block, or the stopping or stopped state
    // that prevented it.
    fun consumeIfNotStopping(
            block: (F?) -> Unit
    ): State2? = withLock {
        val state = it.currentState
        if (state.isStoppingOrStopped()) {
            state
        } else {
            val arg = it.getStopValue()
            it.setStopping(true)
            block(arg)
            null
        }
    }

    // Mirror of consumeIfNotStopping for the start side, keyed on starting or started.
    fun consumeIfNotStarting(
            block: (F?) -> Unit
    ): State2? = withLock {
        val state = it.currentState
        if (state.isStartingOrStarted()) {
            state
        } else {
            val arg = it.getStartValue()
            it.setStarting(true)
            block(arg)
            null
        }
    }

    // True only when neither a start nor a stop time is set.
    val isIdle get() = synchronized(lock) { startTime == 0L && stopTime == 0L }

    // Runs the block holding the lock, so the block can use the private-backed state consistently;
    // long blocks delay every other caller.
    fun <T> withLock(block: (StartStopTimer<F>) -> T): T = synchronized(lock) { block(this) }

}
