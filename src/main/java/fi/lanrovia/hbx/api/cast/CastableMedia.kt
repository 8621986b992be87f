/*
 * Contract for media that can be cast; castHref is nullable, so callers must handle a missing
 * link.
 */
package fi.lanrovia.hbx.api.cast

interface CastableMedia {

  val castHref: String?

}
