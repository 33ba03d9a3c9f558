/*
 * Combines two capability views under a boolean operator, so nested expressions form a tree in
 * which supports asks each side against the same ClientCapabilities. Equality, hashing and the
 * text form all follow the structure: operator plus both children.
 */
package io.renbeza.client.meta.dispatch

import java.util.Objects

/**
 * Binary capability expression combining two views with an [Operator].
 * Operators are OR, AND and XOR; both sides are always evaluated.
 */
internal class CapabilityExpression(
	val operator: Operator,
	val left: CapabilityView,
	val right: CapabilityView,
) : CapabilityView {

	override val size: Int get() = left.size + right.size

	/**
	 * The parameter left shadows the property, hence this.left. With recursive set, the chosen
	 * child is asked for its own left slice. On nested expressions the descent therefore keeps
	 * taking left children.
	 */
	override fun sliceView(left: Boolean, recursive: Boolean) =
		if (left) this.left.let { if (recursive) it.sliceView(true, true) else it }
		else this.right.let { if (recursive) it.sliceView(true, true) else it }

	override fun supports(capabilities: ClientCapabilities) = operator.evaluate(capabilities, left, right)

	/**
	 * Reference identity is checked first. Otherwise operator and both children must match in
	 * place, so (a and b) is not equal to (b and a).
	 */
	override fun equals(other: Any?) = other is CapabilityExpression && (other === this || (operator == other.operator && left == other.left && right == other.right))

	override fun hashCode() = Objects.hash(operator, left, right)

	override fun toString() = "($left $operator $right)"

	enum class Operator {
		OR {
			override fun evaluate(capabilities: ClientCapabilities, s: CapabilityView, s2: CapabilityView) = (s.supports(capabilities) or s2.supports(capabilities))
		},
		AND {
			override fun evaluate(capabilities: ClientCapabilities, s: CapabilityView, s2: CapabilityView) = (s.supports(capabilities) and s2.supports(capabilities))
		},
		XOR {
			override fun evaluate(capabilities: ClientCapabilities, s: CapabilityView, s2: CapabilityView) = (s.supports(capabilities) xor s2.supports(capabilities))
		};

		abstract fun evaluate(capabilities: ClientCapabilities, s: CapabilityView, s2: CapabilityView): Boolean

		/**
		 * Lowercase names give text such as "(a xor b)" from toString above.
		 */
		override fun toString() = name.lowercase()
	}

}
