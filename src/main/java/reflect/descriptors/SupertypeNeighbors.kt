/*
 * Gives DFS the neighbors of a class descriptor: each direct supertype's original class
 * descriptor, mapped through customizer.a, with nulls dropped.
 */
package reflect.descriptors

import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltInsCustomizer
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.utils.DFS

internal class SupertypeNeighbors(private val customizer: JvmBuiltInsCustomizer) :
    DFS.Neighbors<ClassDescriptor?> {

    override fun getNeighbors(current: ClassDescriptor?): MutableIterable<ClassDescriptor?> {
        // A null current throws here rather than yielding an empty list.
        val superTypes = current!!.typeConstructor.supertypes

        // A supertype is skipped if its declaration is missing, its original is not a
        // ClassDescriptor, or customizer.a returns null for it.
        return superTypes
            .map { it.constructor }
            .map { it.declarationDescriptor }
            .map { it?.original as? ClassDescriptor }
            .mapNotNull { it?.let { classDescriptor -> customizer.a(classDescriptor) } }
            .toMutableList()
    }

}
