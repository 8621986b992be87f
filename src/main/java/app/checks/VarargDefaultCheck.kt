/*
 * Passes a function descriptor only when no value parameter is a vararg or declares or inherits a
 * default value; a function with no parameters passes, since all is true on an empty list.
 */
package app.checks

import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.declaresOrInheritsDefaultValue
import kotlin.reflect.jvm.internal.impl.util.Check

internal object VarargDefaultCheck : Check {
    override val description: String = "should not have varargs or parameters with default values"
    override fun check(functionDescriptor: FunctionDescriptor): Boolean {
        return functionDescriptor.valueParameters.all {
            !it.declaresOrInheritsDefaultValue() && it.varargElementType == null
        }
    }
}
