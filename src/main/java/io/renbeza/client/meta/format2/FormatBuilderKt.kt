/*
 * Short builder functions that wrap the constructors of Template, FieldRef, Group, TemplateGroup
 * and TextTemplate.
 */
package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.BatchStatus

fun Template.withState(state: Template.State2): Template = withStates(setOf(state))

fun field(field: String, vararg modifiers: BaseTrait): FieldRef = FieldRef(field, false, *modifiers)

/**
 * Rebuilds the template with the same name and traits and replaces its states. The receiver is
 * left as it is.
 */
fun Template.withStates(states: Set<Template.State2>): Template = Template(name, states, *traits.values.toTypedArray())

fun block(name: String, vararg traits: BaseTrait): Template = Template(name, *traits)

@JvmOverloads
fun sequence(template: TraitSet, vararg templates: TraitSet, indexed: Boolean = true): Group = Group(indexed, listOf(template) + templates)
@JvmOverloads
fun sequence(block: Template, template: TraitSet, vararg templates: TraitSet, indexed: Boolean = true): Group = Group(indexed, listOf(block, template) + templates)

/**
 * The overloads take two to five fixed templates, so any trailing varargs are read as group
 * modifiers rather than members.
 */
fun group(
    template: TraitSet,
    template2: TraitSet,
    template3: TraitSet,
    vararg modifiers: BaseTrait
) = TemplateGroup(listOf(template, template2, template3), *modifiers)

fun group(
    template: TraitSet,
    template2: TraitSet,
    template3: TraitSet,
    template4: TraitSet,
    vararg modifiers: BaseTrait
) = TemplateGroup(listOf(template, template2, template3, template4), *modifiers)

fun group(
    template: TraitSet,
    template2: TraitSet,
    template3: TraitSet,
    template4: TraitSet,
    template5: TraitSet,
    vararg modifiers: BaseTrait
) = TemplateGroup(listOf(template, template2, template3, template4, template5), *modifiers)

fun group(
    template: TraitSet,
    template2: TraitSet,
    vararg modifiers: BaseTrait
) = TemplateGroup(listOf(template, template2), *modifiers)

/**
 * When mandatory is true, MandatoryModifier is placed ahead of the given trait.
 */
fun Char.character(trait: BaseTrait, mandatory: Boolean = true): TextTemplate =
    if (mandatory) TextTemplate(toString(), MandatoryModifier, trait) else TextTemplate(toString(), trait)

fun Char.character(mandatory: Boolean = true): TextTemplate =
    if (mandatory) TextTemplate(toString(), MandatoryModifier) else TextTemplate(toString())

/**
 * MandatoryModifier is prepended unless mandatory is false or it is already among the traits. For
 * example, "ab".text(ItalicTrait) builds TextTemplate("ab", MandatoryModifier, ItalicTrait).
 */
fun CharSequence.text(vararg traits: BaseTrait, mandatory: Boolean = true): TextTemplate =
    if (!mandatory || traits.contains(MandatoryModifier)) TextTemplate(
        this,
        *traits
    ) else TextTemplate(this, *(arrayOf<BaseTrait>(MandatoryModifier) + traits))

/**
 * A null receiver gives false, and a null state gives true. A BatchStatus passes when
 * indexedStates is empty or contains it. For any other state, an empty plainStates passes.
 * Otherwise a negated state passes only when it is absent from plainStates, and any other state
 * only when it is present.
 */
fun Template?.hasState(state: Template.State2?): Boolean =
    if (this == null) false else if (state is BatchStatus && indexedStates.isEmpty() || state !is BatchStatus && plainStates.isEmpty() || state == null) true else if (state is BatchStatus) state in indexedStates else if (state.isNegated) state !in plainStates else state in plainStates

/**
 * Differs from field only by passing true as FieldRef's second argument.
 */
fun mandatoryField(field: String, vararg modifiers: BaseTrait): FieldRef = FieldRef(field, true, *modifiers)
