/*
 * Declares six predefined output types that act only as format markers. Each overrides just the
 * five-argument outputFrom, which the shorter OutputType overloads reach, passing alternate as
 * false. That override throws for any non-null output and returns null otherwise, so rendering
 * into these formats must come from Output.toOutput implementations that recognise the type. Each
 * toString gives a distinct label that also appears in the exception message.
 */
package io.renbeza.client

import android.os.PersistableBundle

import org.json.JSONObject

/**
 * Predefined output types.
 *
 * These types only identify a format: producing them from a non-null output fails,
 * rendering is done by the output itself.
 */
object OutputTypes {

    /**
     * [Json object][JSONObject] output type.
     */
    @JvmField val JSON_OBJECT: OutputType<JSONObject> = object : OutputType<JSONObject> {
        override fun outputFrom(output: Output?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): JSONObject? {
            // The message is "!" followed by this type's toString, for example "!out:json-object",
            // so the failure names the requested format.
            if (output != null) throw IllegalStateException("!$this")
            // A null output is not an error and yields null, whatever the alternate, index,
            // logLevel and tag values.
            return null
        }

        // The labels differ per type: JSON and CSV share the String result type and can only be
        // told apart by identity or this label.
        override fun toString(): String = "out:json-object"
    }

    /**
     * JSON [String] output type.
     */
    @JvmField val JSON: OutputType<String> = object : OutputType<String> {
        override fun outputFrom(output: Output?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): String? {
            // Same rule as JSON_OBJECT; a non-null output gives "!out:json".
            if (output != null) throw IllegalStateException("!$this")
            return null
        }

        override fun toString(): String = "out:json"
    }

    /**
     * CSV [String] output type.
     */
    @JvmField val CSV: OutputType<String> = object : OutputType<String> {
        override fun outputFrom(output: Output?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): String? {
            if (output != null) throw IllegalStateException("!$this")
            return null
        }

        override fun toString(): String = "out:csv"
    }

    /**
     * [PersistableBundle] output type.
     */
    @JvmField val BUNDLE: OutputType<PersistableBundle> = object : OutputType<PersistableBundle> {
        override fun outputFrom(output: Output?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): PersistableBundle? {
            if (output != null) throw IllegalStateException("!$this")
            return null
        }

        override fun toString(): String = "out:bundle"
    }

    /**
     * Short [String] output type.
     *
     * @see [STRING]
     */
    @JvmField val SHORT_STRING: OutputType<String> = object : OutputType<String> {
        // SHORT_STRING and STRING both yield String; Output.toShortString asks for this one.
        override fun outputFrom(output: Output?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): String? {
            if (output != null) throw IllegalStateException("!$this")
            return null
        }

        override fun toString(): String = "out:short-string"
    }

    /**
     * [String] output type.
     *
     * @see [SHORT_STRING]
     */
    @JvmField val STRING: OutputType<String> = object : OutputType<String> {
        override fun outputFrom(output: Output?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): String? {
            if (output != null) throw IllegalStateException("!$this")
            return null
        }

        override fun toString(): String = "out:string"
    }

}
