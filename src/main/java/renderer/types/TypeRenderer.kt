/*
 * Wraps the descriptor renderer's type rendering as a plain function from a Kotlin type to its
 * text.
 */
package renderer.types

import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class TypeRenderer(val renderer: DescriptorRendererImpl) : (KotlinType) -> String {
    override fun invoke(type: KotlinType): String = renderer.renderType(type)
}
