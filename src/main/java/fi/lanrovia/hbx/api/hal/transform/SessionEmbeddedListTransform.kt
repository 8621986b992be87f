/*
 * Maps the resources embedded under the session relation into Session objects, each built through
 * the ReadableRepresentation constructor of Session.
 */
package fi.lanrovia.hbx.api.hal.transform

import android.content.Context

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.datastructures.Session
import fi.lanrovia.naszawizja.R

class SessionEmbeddedListTransform
(context: Context) : ListTransform<Session> {
    private val genericListTransform: GenericListTransform<Session>
    override fun apply(mediaRR: ReadableRepresentation?): List<Session>? {
        // Missing input or relation gives an empty list rather than null.
        return genericListTransform.apply(mediaRR)
    }

    init {
        val transform: Transform<Session> = GenericConstructorTransform(Session::class.java)
        genericListTransform = GenericListTransform(context.getString(R.string.xrtv_session), transform)
    }
}
