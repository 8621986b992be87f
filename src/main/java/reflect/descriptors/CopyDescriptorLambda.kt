/*
 * Function object with no arguments that copies the lazy Java class descriptor against the held
 * descriptor, using the empty resolver cache.
 */
package reflect.descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaResolverCache
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassDescriptor

internal class CopyDescriptorLambda(
    private val lazyDescriptor: LazyJavaClassDescriptor,
    private val descriptor: ClassDescriptor
) : () -> ClassDescriptor? {

    override fun invoke(): ClassDescriptor? {
        // Nothing is copied at construction; each invoke makes a fresh copy call.
        return lazyDescriptor.copy(JavaResolverCache.EMPTY, descriptor)
    }

}
