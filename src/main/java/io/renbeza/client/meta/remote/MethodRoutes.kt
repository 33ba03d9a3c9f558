/*
 * Maps a reflected Method to a remote Action and the annotation that produced it, and answers a
 * few fixed queries for CallFacade. resolveRoute first checks the method itself and then, for
 * class methods, the same-signature method on each directly implemented interface. It returns the
 * first match or a shared pair of nulls. findRoute ranks ActionRoute above the send-dependent
 * marker, and that marker above DefaultAction, and builds an id from the signature when the chosen
 * one is blank.
 */
package io.renbeza.client.meta.remote

import io.renbeza.client.meta.util.Affiliation
import io.renbeza.client.meta.util.ProcessInfo
import java.lang.reflect.Method

internal object MethodRoutes {

    private val ENABLED: Boolean = true

    /**
     * This is the shared no-route result; callers test the first element for null rather than
     * comparing identity.
     */
    private val NO_MATCH: Pair<Action?, Annotation?> = null to null

    private val TOKEN_B: Any = -1422950858

    private val TOKEN_C: Any = 1349547969

    private val TOKEN_D: Any = 108401386

    private val TOKEN_E: Any = 3526552

    private val TOKEN_F: Any = -1094760470

    private val TOKEN_G: Any = 202325402

    private val TOKEN_H: Any = -905962955

    private val TOKEN_I: Any = 1481625679

    @JvmStatic
    fun resolveRoute(method: Method, process: ProcessInfo, send: Boolean): Pair<Action?, Annotation?> {
        return resolveRoute(method, process.module, process.affiliation, send)
    }

    @JvmStatic
    fun resolveRoute(method: Method, module: String, affiliation: Affiliation, send: Boolean): Pair<Action?, Annotation?> {
        val first = findRoute(method, module, affiliation, send)

        if (first.first != null) return first

        val declaringClass = method.declaringClass

        // Interfaces are not searched any further.
        if (declaringClass.isInterface) return NO_MATCH

        // Only direct interfaces are searched, not superclasses or inherited superinterfaces. A
        // missing method makes getDeclaredMethod throw, and the catch moves on to the next
        // interface, so a later interface can still match.
        for (interfaceClass in declaringClass.interfaces) {
            if (interfaceClass.isAssignableFrom(declaringClass)) {
                try {
                    val second = findRoute(interfaceClass.getDeclaredMethod(method.name, *method.parameterTypes), module, affiliation, send)
                    if (second.first != null) return second
                } catch (ignore: Throwable) {
                    // Will return NO_MATCH below.
                }
            }
        }

        return NO_MATCH
    }

    private fun findRoute(method: Method, module: String, affiliation: Affiliation, send: Boolean): Pair<Action?, Annotation?> {
        // ActionRoute wins outright and yields a fuller Action that carries the component's name,
        // class, flags and connect target.
        val marker = method.getAnnotation(ActionRoute::class.java)
        if (marker != null) {
            val component = marker.component
            val action = Action(module = module, affiliation = affiliation, name = component.qualifiedName, grammar = component.java, flags = marker.flags, destination = marker.connect)
            return action to marker
        }

        var (found, annotation) = when {
            // send selects ActionMarker, otherwise Once is used. A non-zero code takes priority
            // and becomes its decimal string, for example code 42 gives 42; otherwise the action
            // text is used.
            send -> method.getAnnotation(ActionMarker::class.java)?.let { (if (it.code != 0) it.code.toString() else it.action) to it } ?: NO_MATCH
            else -> method.getAnnotation(Once::class.java)?.let { (if (it.code != 0) it.code.toString() else it.action) to it } ?: NO_MATCH
        }

        // Fall back to the default action annotation.
        if (found == null) {
            val anyId = method.getAnnotation(DefaultAction::class.java)
            if (anyId != null) {
                // DefaultAction is consulted only when the send-specific annotation is absent; a
                // marker with code 0 and a blank action still counts as found and blocks this
                // fallback.
                found = if (anyId.code != 0) anyId.code.toString() else anyId.action
                annotation = anyId
            }
        }

        // The when branches mix a String pair with NO_MATCH, so found is typed Any?, and this cast
        // restores String?.
        val id = found as String?

        return if (id != null) {
            // A blank id is replaced by the class, method and parameter type names joined by
            // dashes; for example, com.x.Foo.bar(int, java.lang.String) gives
            // com.x.Foo-bar-int-java.lang.String.
            val uniqueId = if (id.isNotBlank()) id else "${method.declaringClass.name}-${method.name}-${method.parameterTypes.joinToString("-") { it.name }}"
            Action(module = module, affiliation = affiliation, name = uniqueId) to annotation
        } else {
            NO_MATCH
        }
    }

    // Carries both marker annotations with their default values.
    @ActionMarker
    @Once
    @JvmStatic
    private fun defaultMarkers() {
    }

    @JvmStatic
    fun isNotAllowed(throwable: Throwable?): Boolean {
        // This is true only for an IllegalStateException or subclass whose message contains not
        // allowed in any letter case; null, other exception types and null messages give false.
        return (throwable as? IllegalStateException)?.message?.lowercase()?.contains("not allowed") == true
    }

    @JvmStatic
    fun <H> isShared(registration: Dispatcher.Registration<H>?): Boolean {
        // A registration counts as shared only with two or more entries; null or a single entry
        // gives false.
        return registration != null && registration.size > 1
    }

    @JvmStatic
    val tokenI: Any
        get() = TOKEN_I

    @JvmStatic
    val tokenF: Any
        get() = TOKEN_F

    @JvmStatic
    val tokenG: Any
        get() = TOKEN_G

    @JvmStatic
    val tokenD: Any
        get() = TOKEN_D

    @JvmStatic
    val tokenH: Any
        get() = TOKEN_H

    @JvmStatic
    val tokenE: Any
        get() = TOKEN_E

    @JvmStatic
    val tokenB: Any
        get() = TOKEN_B

    @JvmStatic
    val tokenC: Any
        get() = TOKEN_C

    /**
     * The flag is backed by a constant true, so it never changes at runtime.
     */
    @JvmStatic
    val enabled: Boolean
        get() = ENABLED

}
