/*
 * Registers a handler for a class and returns the registry's own type, so calls can chain.
 */
package app.reflect;

import handler.TypeHandler;

public interface TypedRegistry<T extends TypedRegistry<T>> {
    <U> T register(Class<U> type, TypeHandler<? super U> handler);
}
