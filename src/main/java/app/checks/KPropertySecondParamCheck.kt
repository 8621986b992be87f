/*
 * Checks a function descriptor's second value parameter: the check passes only when KProperty<*>
 * is a subtype of that parameter's type with nullability removed, so KProperty<*>, KProperty<*>?
 * or any supertype such as Any is accepted.
 */
package app.checks

import kotlin.reflect.jvm.internal.impl.builtins.ReflectionTypes
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.module
import kotlin.reflect.jvm.internal.impl.types.typeUtil.isSubtypeOf
import kotlin.reflect.jvm.internal.impl.types.typeUtil.makeNotNullable
import kotlin.reflect.jvm.internal.impl.util.Check

internal object KPropertySecondParamCheck : Check {
    override val description: String = "second parameter must be of type KProperty<*> or its supertype"
    override fun check(functionDescriptor: FunctionDescriptor): Boolean {
        // Index 1 needs at least two value parameters, or it throws; if no KProperty<*> type can
        // be built from the parameter's module, the check fails.
        val kPropertyType = ReflectionTypes.createKPropertyStarType(functionDescriptor.valueParameters[1].module) ?: return false
        return kPropertyType.isSubtypeOf(functionDescriptor.valueParameters[1].type.makeNotNullable())
    }
}
