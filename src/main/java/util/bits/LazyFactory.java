/*
 * Wraps a value that is already computed in a Lazy, so nothing is deferred.
 */
package util.bits;

import kotlin.InitializedLazyImpl;
import kotlin.Lazy;
import kotlin.LazyKt__LazyJVMKt;

import org.jetbrains.annotations.NotNull;

public class LazyFactory extends LazyKt__LazyJVMKt {
    @NotNull
    public static final <T> Lazy<T> lazyOf(T t) {
        return new InitializedLazyImpl<>(t);
    }
}
