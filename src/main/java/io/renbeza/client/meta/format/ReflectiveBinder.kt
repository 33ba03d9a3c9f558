package io.renbeza.client.meta.format

import java.lang.reflect.AccessibleObject
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Field
import java.lang.reflect.Member
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.UUID

class ReflectiveBinder(private val data: FieldMap) {

    private fun readValue(target: Any, element: AnnotatedElement): Any? {
        element as AccessibleObject
        return try {
            element.isAccessible = true
            when (element) {
                is Method -> element.invoke(target)
                is Field -> element[target]
                else -> error("!$element ~ $target")
            }
        } finally {
            // Accessibility is reset even when the read throws, leaving the member as it was
            // found.
            element.isAccessible = false
        }
    }

    private val Class<*>.pkg: String
        get() = getPackage()?.name ?: UUID.randomUUID().toString()

    /**
     * Any exception during scanning is swallowed, so a partial result is returned rather than an
     * error.
     */
    fun bind(target: Any?): Set<Any> = when {
        target != null ->
            // Identity set: each object instance is visited once, whatever its equals says.
            Collections.newSetFromMap(IdentityHashMap<Any, Boolean>()).apply {
                try {
                    target.javaClass.also { scanHierarchy(target, it, it.pkg, this, false) }
                } catch (e: Exception) {
                }
            }
        else -> emptySet()
    }

    private fun scanMembers(
        target: Any,
        type: Class<*>,
        pkg: String,
        targets: MutableSet<Any>,
    ) {
        for (field in type.declaredFields) {
            if (field.isNonStatic) {
                bindElement(target, field, pkg, targets)
                    ?.also { scanHierarchy(it, it.javaClass, pkg, targets, false) }
            }
        }

        for (method in type.declaredMethods) {
            // Only no-argument instance methods can be invoked as getters here.
            if (method.isNonStatic && method.parameterTypes.size == 0) {
                bindElement(target, method, pkg, targets)
                    ?.also { scanHierarchy(it, it.javaClass, pkg, targets, false) }
            }
        }
    }

    private fun scanHierarchy(
        target: Any,
        type: Class<*>,
        pkg: String,
        targets: MutableSet<Any>,
        zuper: Boolean,
    ) {
        // Supertype passes reuse the same instance, so they skip the visited check; only a fresh
        // object must be newly added to be scanned.
        if (zuper || targets.add(target)) {
            scanMembers(target, type, pkg, targets)
            for (it in type.interfaces) {
                scanHierarchy(target, it, pkg, targets, true)
            }
            // Superclasses are followed only while their package starts with the root object's
            // package, which keeps library and platform classes out of the walk.
            type.superclass?.takeIf { inPackage(it, pkg) }
                ?.also { scanHierarchy(target, it, pkg, targets, true) }
        }
    }

    private fun inPackage(target: Any?, pkg: String) =
        target != null && (if (target is Class<*>) target else target.javaClass).pkg.startsWith(pkg)

    private val Member.isNonStatic
        get() = !Modifier.isStatic(modifiers)

    private fun bindElement(
        target: Any,
        element: AnnotatedElement,
        pkg: String,
        targets: MutableSet<Any>,
    ): Any? {
        val value = readValue(target, element)
        for (annotation in element.annotations) {
            when (annotation) {
                is ActionSink -> {
                    // One annotated value may feed several field names, each normalized before
                    // lookup.
                    for (name in annotation.field) {
                        val name = name.normalize()
                        val entry = data.getEntry(name)
                        data.put(name, data.resolve(name, entry?.nameText, value))
                    }

                    // A sink value is not returned for nested scanning; if it is in the package it
                    // is only recorded as a target.
                    return null.also {
                        if (inPackage(value, pkg)) targets += value!!
                    }
                }

                else -> {
                }
            }
        }

        // Non-annotated values are descended into only when their class lies in the root package.
        return value.takeIf { inPackage(it, pkg) }
    }

    override fun toString() = data.toString()
}
