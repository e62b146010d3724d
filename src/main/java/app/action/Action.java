package app.action;

/**
 * What tapping a notification card does.
 */
public interface Action {
    void handle();
}
