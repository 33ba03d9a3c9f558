package io.renbeza.client.meta.format

import io.renbeza.client.meta.format.TemplateRenderer.RenderScope
import java.io.IOException

/**
 * Thrown to indicate an error in a template. Optionally encapsulates as much
 * information as is available about the error: the context or action during
 * which the exception was caught, potentially including the render mode
 * ([style][RenderScope.style], [block][RenderScope.mode]) formatting
 * parameters, and the backing [text template][RenderScope.text], latest opened
 * [group (node)][RenderScope.node], latest [field][RenderScope.field], chain of
 * open ancestors ([children][RenderScope.children]), and the actual exception
 * ([cause]).
 */
class ReceiptException : Exception {

    /**
     * The message falls back to the scope's text and then the cause's message, so it can still be
     * null when all three are absent.
     */
    constructor(scope: RenderScope<*>? = null, message: String? = null, cause: Throwable? = null) : super(message ?: scope?.toString() ?: cause?.message, cause) {
        this.scope = scope
    }

    val scope: RenderScope<*>?


    @Throws(IOException::class)
    fun <A : Appendable> appendTo(appendable: A): A {

        // Each label is padded to the same width so values line up in a column.
        appendable.append("Message:     ").append(message).append('\n')

        if (scope != null) {

            appendable.append("Scope:       ").append("$scope").append('\n')
            scope.text?.let { appendable.append("- Text:      ").append("$it").append('\n') }
            scope.field?.let { appendable.append("- Field:     ").append("$it").append('\n') }
            scope.node?.let { appendable.append("- Group:     ").append("$it").append('\n') }
            // Ancestors are printed only when some are open; row and block are always printed,
            // even when null.
            if (scope.children.isNotEmpty()) appendable.append("- Ancestors: ").append("${scope.children}").append('\n')
            appendable.append("- Row:       ").append("${scope.style}").append('\n')
            appendable.append("- Block:     ").append("${scope.mode}").append('\n')

        }

        cause?.let { appendable.append("Cause:       ").append("$it").append('\n') }

        return appendable

    }

    /**
     * Appending to a StringBuilder does not itself throw IOException, despite the declared throws.
     */
    @Throws(IOException::class)
    fun render(): String {
        return appendTo(StringBuilder()).toString()
    }



    companion object {

        @Deprecated("")
        const val serialVersionUID = 1L

    }

}
