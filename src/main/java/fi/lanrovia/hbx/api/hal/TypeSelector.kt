/*
 * Contract for mapping a HAL link to the HalResource class that models it, or null when none fits.
 */
package fi.lanrovia.hbx.api.hal

import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

abstract class TypeSelector {

    internal abstract fun getClassType(profile: Link): Class<out HalResource>?

    internal abstract fun getClassTypes(): Array<String>
}
