/*
 * The error code is held twice, in errorCode and code, always with the same value. The message
 * travels through Exception's own. getMessage(context) and the three methods that forward to it
 * give the same text.
 */
package database;

import android.content.Context;

import com.sollator.family.R;

/**
 * A refused or failed backend call: the server's error code (714 device limit, 717 account
 * disabled, 0 when the server could not be reached) and its message.
 */
public class ApiException extends Exception {
    public final int errorCode;
    public final int code;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.code = errorCode;
    }

    /** The text shown to the user: the server's message, or the generic error text. */
    public String getMessage(Context context) {
        String message = getMessage();
        // An empty message is treated like a missing one. So code 0 failures from ApiClient, which
        // carry null, show error_connection.
        return message == null || message.isEmpty() ? context.getString(R.string.error_connection) : message;
    }

    public String getUserMessage(Context context) {
        return getMessage(context);
    }

    public String toUserMessage(Context context) {
        return getMessage(context);
    }

    public String getErrorMessage(Context context) {
        return getMessage(context);
    }
}
