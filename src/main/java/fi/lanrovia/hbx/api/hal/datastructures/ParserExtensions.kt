/*
 * Helpers that turn loosely typed parsed values into typed lists and maps by keeping only elements
 * of the requested reified types, run suspend work in parallel, and split HAL link lists so
 * matching links go to a callback while the rest are returned for chained calls.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * A list whose elements all match T is returned as is; otherwise a new list of the matching
 * elements is built, and anything that is not a list gives an empty list.
 */
inline fun <reified T> asListOfType(obj: Any?): List<T> =
        when (obj) {
            is List<*> -> {
                if (obj.all { it is T })
                    obj as List<T>
                else
                    obj.filterIsInstance<T>()
            }
            else -> listOf()
        }

inline fun <reified K, reified V> asMapOfType(obj : Any?): Map<K, V> =
    if (obj is Map<*, *>) {
        obj.asMapOfType<K, V>()
    } else {
        emptyMap()
    }

/**
 * Entries failing either type check are dropped; for example, {"a" to "1", "b" to 2} read as
 * String to String keeps only "a".
 */
inline fun <reified K, reified V> Map<*, *>.asMapOfType() : Map<K, V> =
    if (this.all { (k, v) -> k is K && v is V }) {
        this as Map<K, V>
    } else {
        this.filter { (k, v) -> k is K && v is V } as Map<K, V>
    }

/**
 * Null gives an empty mutable map; otherwise the filtered map is copied into a new mutable map.
 */
inline fun <reified K, reified V> asMutableMapOfType(obj: Any?): Map<K, V> =
    if (obj != null) {
        asMapOfType<K, V>(obj).toMutableMap()
    } else {
        mutableMapOf()
    }

/**
 * For example, {a=1, b=null} becomes {a=1}.
 */
fun <K:Any, V:Any> Map<K, V?>.filterNotNullValues() : Map<K, V> =
    this.mapNotNull { p ->
        p.value
            ?.let { value ->
                p.key to value
            }
    }.toMap()

/**
 * Await suspends until the job finishes and rethrows its failure, so getCompleted only reads a
 * finished value.
 */
suspend fun <A> Deferred<A>.getResult() =
    await().let { _ -> getCompleted() }

/**
 * All calls of f start before any is awaited, so they run concurrently, and awaiting in list order
 * keeps results in input order.
 */
suspend fun <A,B> Iterable<A>.pmap(
    f : suspend (A) -> B
) = withContext(Dispatchers.Default) {
    this@pmap
        .map { async { f(it) } } // start an async job for each element
        .map { it.await() }      // wait for each job and collect the results in order
    }

fun List<Link>.takeKey(key: String, applyToResult : (List<Link>)->Unit)
    = takeKeys(listOf(key), applyToResult)

/**
 * The non-matching links are returned, so further take calls can run on the leftovers.
 */
fun List<Link>.takeKeys(keys: List<String>, applyToResult : (List<Link>)->Unit)
    = partition { keys.contains(it.rel) }
    .let { (foundList, rest) ->
        applyToResult(foundList)
        rest
    }

fun List<Link>.takeProfile(profile: String, name : String, applyToResult : (List<Link>)->Unit)
    = takeProfile(profile, listOf(name), applyToResult)

fun List<Link>.takeProfile(profile: String, names : List<String>, applyToResult : (List<Link>)->Unit)
    = partition { it.profile == profile && names.contains(it.rel) }
    .let { (foundList, rest) ->
        applyToResult(foundList)
        rest
    }
