package fi.lanrovia.hbx.api.hal.loader

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

/**
 * Generic container for the hal response payload
 *
 * @param responseCode The response code
 * @param body The body of the response
 * @param error The error representation, if any
 */
class HalResponse<out Type>(val responseCode: Int, val body: Type?, val error: ReadableRepresentation?) {
    companion object {
        /**
         * The error is always null here, so this overload only suits responses that carry no error
         * representation.
         */
        fun <Type>from(responseCode: Int, body: Type ): HalResponse<Type> =
            HalResponse(responseCode,body,null)

        /**
         * JvmStatic lets Java callers use HalResponse.from without going through Companion; only
         * this overload gets it.
         */
        @JvmStatic
        fun <Type>from(responseCode: Int, body: Type, error: ReadableRepresentation? ): HalResponse<Type> =
            HalResponse(responseCode,body, error)

    }
}
