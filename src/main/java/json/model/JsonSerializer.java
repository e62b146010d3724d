/*
 * Callback that turns a value of T into a JsonElement, given its declared type and a serialization
 * context.
 */
package json.model;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {

    JsonElement serialize(T obj, Type type, JsonSerializationContext context);
}
