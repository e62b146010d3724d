/*
 * Produces a type adapter for a requested type token, given the JSON context.
 */
package json.model;

import generic.type.TypeToken;

public interface TypeAdapterFactory {

    <T> TypeAdapter<T> create(JsonContext gson, TypeToken<T> type);
}
