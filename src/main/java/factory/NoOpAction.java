/*
 * handle does nothing and the type is always 0, so using this action has no effect.
 */
package factory;

import app.action.Action;

/**
 * The action of a card that opens nothing.
 */
public class NoOpAction implements Action {
    @Override
    public void handle() {
    }

    @Override
    public int getActionType() {
        return 0;
    }
}
