/*
 * Single callback through which a StateEvent is delivered to a listener.
 */
package app.listener;

import app.event.StateEvent;

public interface StateEventListener {
    void onStateEvent(StateEvent event);
}
