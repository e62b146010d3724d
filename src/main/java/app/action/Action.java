/*
 * Card tap behavior: implementations put their work in handle, which the default performAction
 * simply calls.
 */
package app.action;

/**
 * What tapping a notification card does.
 */
public interface Action {
    void handle();

    /** 4: the card shows an arrow and a tap runs performAction. */
    default int getActionType() {
        return 4;
    }

    default void performAction() {
        handle();
    }
}
