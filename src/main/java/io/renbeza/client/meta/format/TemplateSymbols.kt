@file:JvmName("TemplateIds")
@file:JvmMultifileClass

package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.TemplateGroup
import io.renbeza.client.meta.format2.TraitSet
import java.util.LinkedList
import java.util.Locale

// -- Shared

private const val AT = '@'

private const val COLON = ':'

private const val LBRACKET = '['

private const val RBRACKET = ']'

private const val COMMA = ','

// -- Interpolator

private const val LPAREN = '('

private const val RPAREN = ')'

// -- Data

private const val LBRACE = '{'

private const val RBRACE = '}'

// -- HEADER

private const val LANGLE = '<'

private const val RANGLE = '>'

private const val EQUALS = '='

// -- MISC

private const val PIPE = '|'

private const val HASH = '#'

/**
 * Returns true if the display name of the given locale starts with a right-to-left character.
 */
fun isRtl(locale : Locale?) : Boolean {
    try {
        // A null locale or an empty display name throws and is caught, giving false.
        val type = Character.getDirectionality(locale!!.displayName[0])
        return type == Character.DIRECTIONALITY_RIGHT_TO_LEFT || type == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
    } catch (ignore: Exception) {
    }

    return false
}

fun isNotRtl(locale: Locale?): Boolean = !isRtl(locale)

/**
 * These casts throw unless the group's templates list is a LinkedList.
 */
fun TemplateGroup.addTemplate(template: TraitSet) = (templates as LinkedList<TraitSet>).add(template)

fun TemplateGroup.pushTemplate(template: TraitSet) {
    (templates as LinkedList<TraitSet>).addFirst(template)
}

fun TemplateGroup.replaceTemplate(old: TraitSet, replacement: TraitSet) {
    val list = templates as LinkedList<TraitSet>
    // If the old template is absent, indexOf gives -1 and the set throws.
    list[list.indexOf(old)] = replacement
}
