package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.impl.TextCodec

/**
 * Reads assertion/template/payload and header, signs a JWT with the base64-encoded lock code and
 * stores its compact form back under "assertion". Any missing level falls back to an empty map.
 */
fun IntentForm.createAssertion(lockCode: String) {
    val assertion = (mProperties["assertion"] as? Map<*, *>)
        ?.filter { it.key is String && it.value != null } as? Map<String, Any> ?: mapOf()
    val template = (assertion["template"] as? Map<*, *>)
        ?.filter { it.key is String && it.value != null } as? Map<String, Any> ?: mapOf()
    val payload = (template["payload"] as? Map<*, *>)
        ?.filter { it.key is String && it.value != null } as? Map<String, Any> ?: mapOf()
    val header = (template["header"] as? Map<*, *>)
        ?.filter { it.key is String && it.value != null } as? Map<String, Any> ?: mapOf()
    // getValue throws NoSuchElementException when the header has no "alg" entry, so an absent
    // template fails here.
    val signatureAlgorithm = header.getValue("alg") as String
    val claims = Jwts.claims(payload)


    val jwtBuilder = Jwts.builder()
        .setClaims(claims)
        .setHeader(header.toMutableMap())
    val algorithm = SignatureAlgorithm.forName(signatureAlgorithm)

    try {
        jwtBuilder.signWith(
            algorithm,
            TextCodec.BASE64.encode(lockCode)
        )
    } catch (e: Exception) {
        Log.w(IntentForm.TAG, e)
    }

    val jsonString = jwtBuilder.compact()
    this.setPropertyValue("assertion", jsonString)
}

/**
 * Blank segments are dropped, so "a//b/" becomes ["a", "b"]. A path with no non-blank segment
 * makes the list overload throw.
 */
fun MutableMap<String, Any>.putPath(path: String, value: Any) =
    this.putPath(path.split('/').filterNot { it.isBlank() }, value)

/**
 * Intermediate maps are always replaced by mutable copies, without null values or non-String keys.
 * A non-map child is replaced by an empty map.
 */
fun MutableMap<String, Any>.putPath(path: List<String>, value: Any) {
    var current: MutableMap<String, Any> = this
    path
        .dropLast(1)
        .forEach { pathMember ->
            when(current.containsKey(pathMember)) {
                true -> {
                    val child = current[pathMember]
                    // Replace the child with a mutable copy so that the value ends up in this map
                    val nest: MutableMap<String, Any> =
                        ((child as? Map<*, *>)
                            ?.mapNotNull {
                                when (it.key) {
                                    is String -> when (it.value) {
                                        null -> null
                                        else -> Pair(it.key as String, it.value as Any)
                                    }
                                    else -> null
                                }
                            }
                            ?.toMap()
                            ?.toMutableMap()) ?: mutableMapOf()
                    current[pathMember] = nest
                    current = nest
                }
                else -> {
                    val nest: MutableMap<String, Any> = mutableMapOf()
                    current[pathMember] = nest
                    current = nest
                }
            }
        }

    // Throws NoSuchElementException when path is empty.
    current[path.last()] = value
}
