/*
 * Each call creates a new nullable lazy value from the scope's storage manager, and the Java
 * field's initializer constant is computed only when that value is first read.
 */
package reflect.jvm.lazy

import kotlin.reflect.jvm.internal.impl.load.java.descriptors.JavaPropertyDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaScope
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaField
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.storage.NullableLazyValue

class LazyInitializerFactory(
    private val scope: LazyJavaScope,
    private val field: JavaField,
    private val descriptor: JavaPropertyDescriptor,
) : () -> NullableLazyValue<ConstantValue<*>> {
    override fun invoke(): NullableLazyValue<ConstantValue<*>> {
        // The evaluator runs inside the lazy block, so creating the value computes nothing, and a
        // null result means the field has no constant.
        return scope.c.storageManager.createNullableLazyValue {
            scope.c.components.javaPropertyInitializerEvaluator.getInitializerConstant(field, descriptor)
        }
    }
}
