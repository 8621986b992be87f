/*
 * A function object that returns the given function descriptor unchanged.
 */
package reflect.jvm.lazy

import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

object IdentitySelector : (SimpleFunctionDescriptor) -> SimpleFunctionDescriptor {
    override fun invoke(descriptor: SimpleFunctionDescriptor) = descriptor
}
