/*
 * Wraps the failure that kept a monitor service from starting and keeps it as the cause.
 */
package app.monitor.receiver;

/**
 * A monitor service the system refused to start.
 */
public class ServiceException extends Exception {
    public ServiceException(Throwable cause) {
        super(cause);
    }
}
