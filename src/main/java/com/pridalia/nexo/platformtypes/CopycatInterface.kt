/*
 * Declares six named method groups plus log, each with three overloads: a message with vararg
 * args, a Throwable alone, or a Throwable followed by a message and args.
 */
package com.pridalia.nexo.platformtypes

interface CopycatInterface {
    fun wtf(message: String, vararg args: Any?)
    fun wtf(t: Throwable)
    fun wtf(t: Throwable, message: String, vararg args: Any?)
    fun e(message: String, vararg args: Any?)
    fun e(t: Throwable)
    fun e(t: Throwable, message: String, vararg args: Any?)
    fun w(message: String, vararg args: Any?)
    fun w(t: Throwable)
    fun w(t: Throwable, message: String, vararg args: Any?)
    fun i(message: String, vararg args: Any?)
    fun i(t: Throwable)
    fun i(t: Throwable, message: String, vararg args: Any?)
    fun d(message: String, vararg args: Any?)
    fun d(t: Throwable)
    fun d(t: Throwable, message: String, vararg args: Any?)
    fun v(message: String, vararg args: Any?)
    fun v(t: Throwable)
    fun v(t: Throwable, message: String, vararg args: Any?)
    /**
     * The log overloads take the same three shapes behind a leading Int priority, and the
     * interface sets no range for that priority.
     */
    fun log(priority: Int, message: String, vararg args: Any?)
    fun log(priority: Int, t: Throwable)
    fun log(priority: Int, t: Throwable, message: String, vararg args: Any?)
}
