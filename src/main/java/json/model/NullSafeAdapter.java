/*
 * Wraps another adapter so that JSON nulls are handled here and never reach it. Reading a null
 * token yields null, and writing null emits a JSON null. All other values go to the delegate
 * unchanged.
 */
package json.model;

import stream.JsonReader;
import stream.JsonWriter;

public class NullSafeAdapter extends TypeAdapter<Object> {

    public final TypeAdapter delegate;

    public NullSafeAdapter(TypeAdapter adapter) {
        this.delegate = adapter;
    }

    @Override
    public Object read(JsonReader reader) {
        // token 9 marks a JSON null
        if(reader.peek() == 9) {
            // Consumes the null token so the reader moves past it before returning.
            reader.nextNull();
            return null;
        }
        return this.delegate.read(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) {
        if(value == null) {
            writer.nullValue();
        }
        else {
            this.delegate.write(writer, value);
        }
    }
}
