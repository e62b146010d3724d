/*
 * Converts values of T to and from JSON through a stream reader and writer.
 */
package json.model;

import stream.JsonReader;
import stream.JsonWriter;

public abstract class TypeAdapter<T> {

    public abstract T read(JsonReader reader);

    public abstract void write(JsonWriter writer, T value);
}
