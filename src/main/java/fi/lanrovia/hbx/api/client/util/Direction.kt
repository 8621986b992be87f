/*
 * Four screen directions: top, bottom, left and right.
 */
package fi.lanrovia.hbx.api.client.util

enum class Direction {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
