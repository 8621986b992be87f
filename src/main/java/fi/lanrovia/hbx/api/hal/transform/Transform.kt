/*
 * Defines conversion as a Guava Function from a nullable representation to a nullable result, so
 * transforms can be passed wherever such functions are expected.
 */
package fi.lanrovia.hbx.api.hal.transform

import com.google.common.base.Function
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import kotlin.jvm.JvmField

/**
 * Transform which converts a ReadableRepresentation into Type
 */
interface Transform<Type> : Function<ReadableRepresentation?, Type?> {
    companion object {

        /**
         * The no-op transform returns its input unchanged, null included, and JvmField exposes it
         * as a plain static field to Java.
         */
        @JvmField
        val TRANSFORM_NOOP: Transform<ReadableRepresentation> = object : Transform<ReadableRepresentation> {
            override fun apply(mediaRR: ReadableRepresentation?): ReadableRepresentation? {
                return mediaRR
            }
        }
    }
}
