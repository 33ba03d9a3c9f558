package io.renbeza.client

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Pos
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.ExperimentalRenbezaApi
import java.util.Locale

/**
 * Defines request options for action processing.
 */
interface RequestOptions : Pos, Output {

    /**
     * Request identifier.
     */
    val requestId: String

    /**
     * The token to use for the request.
     */
    var token: String?

    /**
     * Locale to be used with request.
     */
    var appLocale: Locale?

    /**
     * Sets the app locale from the specified country code; an unknown or null code clears it.
     */
    fun setAppLocale(countryCode: Any?) {
        appLocale = Country.get(countryCode)?.locale()
    }

    /**
     * Sets the app locale from the specified country code.
     */
    fun appLocale(countryCode: Any?) = setAppLocale(countryCode)

    /**
     * Specifies whether processing updates should be issued.
     */
    var processingUpdates: Boolean?

    override fun immutable(): Boolean

    /**
     * The deadline for a resume attempt.
     */
    var resumedDeadline: Long?

    /**
     * The timeout for switching back.
     */
    var switchBackTimeout: Long?

    /**
     * Optional POS data passed with the request.
     */
    override var posData: PersistableBundle?

    /**
     * Short-hand access for appending single keyed [posData].
     *
     * @see [posData]
     */
    @DelicateRenbezaApi
    @ExperimentalRenbezaApi
    fun posData(key: String, value: Any?): RequestOptions

    /**
     * Optional app data passed with the request.
     */
    var appData: PersistableBundle?

    /**
     * Activity to resume.
     */
    var activityToResume: ComponentName?

    /**
     * Compatibility information requested by the application.
     */
    var compatibility: ClientCompatibility?

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

}
