/*
 * Lets a Kotlin (Any?) -> Any? function stand in as a java.util.function.Function.
 */
package map.adapter

import java.util.function.Function

internal class FunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return function(t)
    }
}
