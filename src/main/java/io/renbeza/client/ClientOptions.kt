package io.renbeza.client

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import io.renbeza.client.ClientCompatibility.FULL
import io.renbeza.client.ClientCompatibility.PARTIAL
import io.renbeza.client.ClientStickiness.MEDIUM
import io.renbeza.client.domain.Integrator
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.ExperimentalRenbezaApi
import io.renbeza.client.meta.StatsOptions
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS

/** Configuration options that specify client behavior.
 *
 * Client options specify a range of behaviors that are desired for a Renbeza Client ([Client]).
 *
 * @property integrator the integrator that is assigned to the client.
 *
 * @property activityToResume (**delicate**) the activity to resume, if any.
 *
 * @property handler the handler used by the client, if any.
 *
 * @property logOptions the logging behavior for the Renbeza API. Refer to [LogOptions].
 *
 * @property failureHandler the callback handler that receives failures from requests on the Renbeza API.
 *
 * @property requestHandler the callback handler that receives client request notifications.
 *
 * @property clientHandler the callback handler that receives client notifications.
 *
 * @property stickiness the stickiness level of the client. Defaults to [MEDIUM].
 *
 * @property compatibility (**delicate**) the compatibility mode in which the Renbeza API is used. Defaults to [FULL];
 *   copies and builders never go below [PARTIAL].
 *
 * @property resumed (**delicate**) specifies whether a [Client] is resumed by default; `null` leaves it unspecified.
 *
 * @property resumedDeadline (**delicate**, **experimental**) the default resumed deadline. Defaults to `0`.
 *
 * @property switchBackTimeout the timeout, in milliseconds, for switching back, or `null` for none specified.
 *
 * @property statsOptions (**delicate**) the statistics options of the client, if any.
 *
 * @property threadNaming specifies whether thread naming is enabled. Defaults to `true`.
 *
 * @property application the application of the context passed at creation.
 *
 * @see copy
 */
@Suppress("MemberVisibilityCanBePrivate")
@OptIn(ExperimentalRenbezaApi::class)
public open class ClientOptions @JvmOverloads public constructor(
    context: Context,
    public val integrator: Integrator,
    @property:DelicateRenbezaApi
    public open val activityToResume: ComponentName? = null,
    override val handler: Handler? = null,
    public open val logOptions: LogOptions? = null,
    public open val failureHandler: FailureHandler? = null,
    public open val requestHandler: RequestHandler? = null,
    public open val clientHandler: ClientHandler? = null,
    public open val stickiness: ClientStickiness = ClientStickiness.MEDIUM,
    @property:DelicateRenbezaApi
    public open val compatibility: ClientCompatibility = ClientCompatibility.FULL,
    @property:DelicateRenbezaApi
    public open val resumed: Boolean? = true,
    @property:DelicateRenbezaApi
    @property:ExperimentalRenbezaApi
    public open val resumedDeadline: Long = 0L,
    public open val switchBackTimeout: Long? = null,
    @property:DelicateRenbezaApi
    public open val statsOptions: StatsOptions? = null,
    override val threadNaming: Boolean = true,
) : Handled {

    public val application: Application

    init {
        // The cast throws ClassCastException when the context's application context is not an
        // Application. Only the application context is kept, so an Activity passed here is not
        // retained by the options.
        application = context.applicationContext as Application
    }

    /** Copies this ClientOptions instance with the specified properties updated.
     *
     * @see ClientOptions properties for information on the arguments of this method. The compatibility of the copy is
     *   never below [PARTIAL], and the resumed state is always that of this instance.
     *
     * @return a new [ClientOptions] instance
     */
    @JvmOverloads
    public fun copy(
        logOptions: LogOptions? = this.logOptions,
        compatibility: ClientCompatibility = this.compatibility,
        stickiness: ClientStickiness = this.stickiness,
        handler: Handler? = this.handler,
        activityToResume: ComponentName? = this.activityToResume,
        failureHandler: FailureHandler? = this.failureHandler,
        requestHandler: RequestHandler? = this.requestHandler,
        clientHandler: ClientHandler? = this.clientHandler,
        resumedDeadline: Long? = null, // NOTE: Instead of this.resumedDeadline
        switchBackTimeout: Long? = null, // NOTE: Instead of this.switchBackTimeout
        statsOptions: StatsOptions? = null, // NOTE: Instead of this.statsOptions
        threadNaming: Boolean = this.threadNaming,
        integrator: Integrator? = null, // NOTE: Instead of this.integrator
    ): ClientOptions = ClientOptions(
        application,
        integrator ?: this.integrator,
        activityToResume,
        handler,
        logOptions,
        failureHandler,
        requestHandler,
        clientHandler,
        stickiness,
        compatibility.coerceAtLeast(PARTIAL),
        resumed,
        resumedDeadline ?: this.resumedDeadline,
        switchBackTimeout ?: this.switchBackTimeout,
        statsOptions ?: this.statsOptions,
        threadNaming,
    )

    /**
     * The builder starts from this instance's values. Changing it never affects these options.
     */
    public fun builder(): Builder = Builder(this)

    /**
     * Only integrator, compatibility and stickiness are shown. Two instances with equal text may
     * differ in other options.
     */
    override fun toString(): String = "ClientOptions[$integrator; $compatibility; $stickiness]"

    /** A builder for creating an instance of [ClientOptions]. A builder can be reused and does not have any form of
     * ownership semantics.
     *
     * @property target the Renbeza target of the integrator. When specified and different from the integrator's own
     *   target, the built options use a copy of the integrator with this target.
     * @see ClientOptions for information on properties.
     */
    @OptIn(ExperimentalRenbezaApi::class)
    public class Builder {

        /**
         * The build fails while this is null. context() can leave it null for a context without an
         * Application.
         */
        @JvmField
        public var application: Application? = null

        @JvmField
        public var integrator: Integrator? = null
        /**
         * Only consulted when building. It is not copied from existing options, so it starts null
         * in a builder made from them.
         */
        @JvmField
        public var target: RenbezaTarget? = null
        @JvmField
        public var logOptions: LogOptions? = null

        @JvmField
        public var statsOptions: StatsOptions? = null

        /**
         * Null means unset. At build, null becomes FULL and any value below PARTIAL is raised to
         * PARTIAL.
         */
        @JvmField
        public var compatibility: ClientCompatibility? = null

        /**
         * Null is kept at build time and leaves the resumed state unspecified.
         */
        @JvmField
        public var resumed: Boolean? = null

        /**
         * Null becomes MEDIUM at build time.
         */
        @JvmField
        public var stickiness: ClientStickiness? = null
        @JvmField
        public var handler: Handler? = null
        /**
         * Null becomes true at build time.
         */
        @JvmField
        public var threadNaming: Boolean? = null
        @JvmField
        public var activityToResume: ComponentName? = null
        @JvmField
        public var failureHandler: FailureHandler? = null
        @JvmField
        public var requestHandler: RequestHandler? = null
        @JvmField
        public var clientHandler: ClientHandler? = null

        /**
         * Null becomes 0 at build time.
         */
        @JvmField
        public var resumedDeadline: Long? = null

        /**
         * Always held in milliseconds. The setter converts from the given unit, while direct
         * assignment to this field does not.
         */
        @JvmField
        public var switchBackTimeout: Long? = null

        /**
         * Equivalent to starting from no options: every field is null.
         */
        public constructor() : this(null)

        /**
         * With null options every field stays null, so build() falls back to defaults. Build still
         * fails until an application and an integrator are supplied.
         */
        public constructor(clientOptions: ClientOptions?) {
            // The copied compatibility may be FULL, NONE-like or PARTIAL. It is coerced again at
            // build, so a value below PARTIAL cannot survive a round trip.
            this.application = clientOptions?.application
            this.integrator = clientOptions?.integrator
            this.logOptions = clientOptions?.logOptions
            this.statsOptions = clientOptions?.statsOptions
            this.compatibility = clientOptions?.compatibility
            // A null resumed here stays null at build and is not replaced by true.
            this.resumed = clientOptions?.resumed
            this.stickiness = clientOptions?.stickiness
            this.handler = clientOptions?.handler
            this.threadNaming = clientOptions?.threadNaming
            this.activityToResume = clientOptions?.activityToResume
            this.failureHandler = clientOptions?.failureHandler
            this.requestHandler = clientOptions?.requestHandler
            this.clientHandler = clientOptions?.clientHandler
            // Copying the non-null deadline means a rebuilt instance keeps it, even though the
            // constructor default is 0.
            this.resumedDeadline = clientOptions?.resumedDeadline
            this.switchBackTimeout = clientOptions?.switchBackTimeout
        }

        /** @see [integrator] */
        public fun integrator(integrator: Integrator.Builder): Builder = integrator(integrator.build())

        /** @see [integrator] */
        public fun integrator(integrator: Integrator): Builder = apply { this.integrator = integrator }

        /** @see [logOptions] */
        @JvmOverloads
        public fun logOptions(logLevel: Int, outputType: OutputType<*>? = null): Builder =
            logOptions(LogOptions(logLevel, outputType))

        /** @see [requestHandler] */
        public fun requestHandler(requestHandler: RequestHandler?): Builder =
            apply { this.requestHandler = requestHandler }

        /** @see logOptions */
        @JvmOverloads
        @Deprecated("As of 1.6.1, the use of 'dir' is deprecated", ReplaceWith("logOptions(logLevel, outputType)"))
        public fun logOptions(logLevel: Int, outputType: OutputType<*>? = null, dir: File?): Builder =
            logOptions(LogOptions(logLevel, outputType, dir))

        /** @see requestHandler */
        public fun requestHandler(
            onRequest: RequestHandlerOnRequest? = null,
            onAbort: RequestHandlerOnAbort? = null,
            onRequestOptions: RequestHandlerOnRequestOptions
        ): Builder = this.also {
            // This replaces any request handler set before, including one copied from existing
            // options.
            requestHandler = requestHandlerOf(
                onRequest = onRequest,
                onAbort = onAbort,
                onRequestOptions = onRequestOptions,
            )
        }

        /** @see logOptions */
        public fun logOptions(logOptions: LogOptions?): Builder = apply { this.logOptions = logOptions }

        /** @see statsOptions */
        @DelicateRenbezaApi
        @JvmOverloads
        public fun statsOptions(
            logLevel: Int,
            requestLimit: Int = 3,
            waitLimit: Long? = null,
            execLimit: Long? = null,
            respLimit: Long? = null,
            durationTotalLimit: Long? = null,
            callbackIds: Collection<Int>? = null,
        ): Builder =
            statsOptions(
                StatsOptions(
                    logLevel = logLevel,
                    callbackIds = callbackIds?.toSet(),
                    requestsLimit = requestLimit,
                    waitLimit = waitLimit,
                    execLimit = execLimit,
                    respLimit = respLimit,
                    durationTotalLimit = durationTotalLimit,
                )
            )

        /** @see statsOptions */
        @DelicateRenbezaApi
        public fun statsOptions(statsOptions: StatsOptions?): Builder = apply { this.statsOptions = statsOptions }

        /** @see [switchBackTimeout] */
        public fun switchBackTimeout(switchBackTimeout: Long?, unit: TimeUnit = MILLISECONDS): Builder = apply {
            // The value is stored in milliseconds whatever unit is passed. For example, 2 with
            // SECONDS becomes 2000, and 1500 with MICROSECONDS truncates to 1. TimeUnit.convert
            // saturates on overflow, so a huge value becomes Long.MAX_VALUE or Long.MIN_VALUE
            // instead of wrapping. A null argument clears any earlier value.
            this.switchBackTimeout = if (switchBackTimeout == null) null
            else MILLISECONDS.convert(switchBackTimeout, unit)
        }

        // Applies a differing target to a copy of the integrator.
        internal fun resolveIntegrator(): Integrator {
            // Throws IllegalStateException when no integrator has been set. build() calls this
            // after checking application, so a builder missing both reports the application first.
            val integrator = this.integrator ?: error("integrator required")
            val target = this.target
            // A copy is made only when a target is set and differs from the integrator's own.
            // Otherwise the same integrator instance is returned unchanged, and a null target
            // never clears the integrator's target.
            return if (target != null && target != integrator.target) {
                Integrator(
                    id = integrator.id,
                    merchant = integrator.merchant,
                    secret = integrator.secret,
                    environment = integrator.environment,
                    target = target,
                    targetApps = integrator.targetApps,
                )
            } else integrator
        }

        /** @see activityToResume */
        @DelicateRenbezaApi
        public fun activityToResume(activityToResume: ComponentName?): Builder =
            apply { this.activityToResume = activityToResume }

        /**
         * Each call creates a new instance from the current field values. The builder keeps its
         * state, so it can be changed and built again.
         */
        public fun build(): ClientOptions {
            // Unset builder fields take the constructor defaults: FULL compatibility, MEDIUM
            // stickiness, 0 as resumed deadline, and thread naming on. The exception is resumed,
            // which is passed through as is. An unset resumed therefore builds with null, not the
            // constructor's default of true.
            return ClientOptions(
                context = application ?: error("application required"),
                integrator = resolveIntegrator(),
                activityToResume = activityToResume,
                handler = handler,
                logOptions = logOptions,
                failureHandler = failureHandler,
                requestHandler = requestHandler,
                clientHandler = clientHandler,
                compatibility = compatibility?.coerceAtLeast(PARTIAL) ?: FULL,
                resumed = resumed,
                stickiness = stickiness ?: MEDIUM,
                resumedDeadline = resumedDeadline ?: 0L,
                switchBackTimeout = switchBackTimeout,
                statsOptions = statsOptions,
                threadNaming = threadNaming ?: true,
            )
        }

        /** @see clientHandler */
        public fun clientHandler(clientHandler: ClientHandler?): Builder = apply { this.clientHandler = clientHandler }

        /** @see Renbeza.clientOrNew */
        public fun clientOrNew(): Client = Renbeza.clientOrNew(::build)

        /** @see compatibility */
        public fun compatibility(compatibility: ClientCompatibility?): Builder =
            apply { this.compatibility = compatibility }

        /** @see context */
        public fun context(context: Context): Builder = apply {
            // Unlike the constructor, this uses a safe cast. A context whose application context
            // is not an Application leaves application null, so the failure only shows up later,
            // when build() raises "application required".
            this.application = context.applicationContext as? Application
        }

        /** @see failureHandler */
        public fun failureHandler(failureHandler: FailureHandlerOnFailure?): Builder = apply {
            // A null argument is ignored and any earlier failure handler is kept. This differs
            // from the other setters, where null clears the value. To clear it, assign the
            // failureHandler field directly.
            if (failureHandler != null) {
                this.failureHandler = failureHandlerOf(failureHandler)
            }
        }

        /** @see handler */
        public fun handler(handler: Handler?): Builder = apply {
            this.handler = handler
        }

        /** @see Renbeza.newClient */
        public fun newClient(): Client = Renbeza.newClient(build())

        /** @see resumed */
        @DelicateRenbezaApi
        public fun resumed(resumed: Boolean?): Builder = apply { this.resumed = resumed }

        /** @see resumedDeadline */
        @DelicateRenbezaApi
        public fun resumedDeadline(resumedDeadline: Long?): Builder = apply { this.resumedDeadline = resumedDeadline }

        /** @see stickiness */
        public fun stickiness(stickiness: ClientStickiness?): Builder = apply { this.stickiness = stickiness }

        /** @see target */
        public fun target(target: RenbezaTarget?): Builder = apply { this.target = target }

        /** @see threadNaming */
        public fun threadNaming(threadNaming: Boolean?): Builder = apply { this.threadNaming = threadNaming }

        /**
         * Only the integrator is shown, or "null" when none is set yet.
         */
        override fun toString(): String = "$integrator"
    }
}
