/*
 * Unchecked, so a monitor can throw it without declaring it. Only a message is kept.
 */
package errors;

/**
 * A setting monitor could not read or watch its setting.
 */
public class MonitorException extends RuntimeException {
    public MonitorException(String message) {
        super(message);
    }
}
