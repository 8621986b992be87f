/*
 * Predicate over callable members that accepts only plain declarations for which
 * customizer.b.isMutable holds on the containing class.
 */
package reflect.descriptors

import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltInsCustomizer
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

internal class MutableClassFilter(private val customizer: JvmBuiltInsCustomizer) :
    (CallableMemberDescriptor?) -> Boolean {

    override fun invoke(callableMember: CallableMemberDescriptor?): Boolean {
        // The kind check runs first, so non-declarations return false before the cast; a null
        // member throws at !!, and a containing declaration that is not a ClassDescriptor throws
        // at the cast.
        return callableMember!!.getKind() == CallableMemberDescriptor.Kind.DECLARATION &&
                customizer.b.isMutable(callableMember.containingDeclaration as ClassDescriptor)
    }
}
