/*
 * Formats one type argument as text, passing the type itself to the shared descriptor renderer.
 */
package renderer.types

import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.Variance

// Renders a type argument, prefixed by its variance unless it is invariant.
class TypeArgumentRenderer(val renderer: DescriptorRendererImpl) : (TypeProjection) -> String {
    override fun invoke(projection: TypeProjection): String {
        // A star projection has no type to render, so it returns "*" before the renderer is
        // called.
        if (projection.isStarProjection()) return "*"
        val type = renderer.renderType(projection.getType())
        return if(projection.getProjectionKind() == Variance.INVARIANT) type
        else "${projection.getProjectionKind()} $type"
    }
}
