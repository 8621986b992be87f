/*
 * Maps a Kotlin type to the class that declares it, giving null when the declaration is not a
 * class, such as a type parameter.
 */
package reflect.jvm.lazy

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

object TypeClassDescriptorMapper : (KotlinType) -> ClassDescriptor? {
    override fun invoke(type: KotlinType): ClassDescriptor? {
        return type.constructor.declarationDescriptor as? ClassDescriptor
    }
}
