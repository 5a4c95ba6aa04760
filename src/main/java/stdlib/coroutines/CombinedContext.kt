/*
 * Holds a coroutine context as a left-leaning chain of nodes, each pairing the rest of the context
 * with one element and ending in a plain element. Lookups walk from the outermost node inward,
 * fold visits the innermost element first, and minusKey rebuilds only the part of the chain that
 * changes. Equality compares sizes and then checks that each element of one chain is found under
 * its key in the other.
 */
package stdlib.coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    private val left: CoroutineContext,
    private val element: CoroutineContext.Element
) : CoroutineContext, Serializable {

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() && containsAll(other)

    /**
     * Walks this chain checking each element against context; the final left is cast to an
     * element, so the chain must end in one.
     */
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = this
        while (true) {
            if (!context.contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return context.contains(next as CoroutineContext.Element)
            }
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean = get(element.key) == element

    /**
     * Counting starts at 2 because the outermost node holds one element and the innermost left
     * another; for CombinedContext(CombinedContext(a, b), c) the loop steps once and returns 3.
     */
    private fun size(): Int {
        var cur = this
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element.get(key)?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // When this node's element has the key, dropping it leaves exactly left.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An identical left shows the key was absent, so this node is reused unchanged; an
            // emptied left leaves just element.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Returns a string representation of this context:
     * `"[element0, element1, ... ]"`.
     *
     * Elements of the context are added to the string in an iteration order.
     */
    override fun toString(): String =
        "[" + fold("") { acc, element -> if (acc.isEmpty()) "$element" else "$acc, $element" } + "]"

}
