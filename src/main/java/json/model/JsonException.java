/*
 * Final JSON error type whose three constructors pass a message, a cause, or both to
 * JsonRuntimeException.
 */
package json.model;

public final class JsonException extends JsonRuntimeException{

    private static final long serialVersionUID = 1;

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
