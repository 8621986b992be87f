/*
 * Contract for a filter term, giving its type and term as strings.
 */
package fi.lanrovia.hbx.api.hal.data.filter

interface Term {
    fun getType(): String
    fun getTerm(): String
}
