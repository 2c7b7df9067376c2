/*
 * Stand-in for the media player engine's posted renderer event: run sends the event under its kind
 * to the dispatcher's listener set.
 */
package render;

import events.ListenerDispatcher;

public final class DispatchTask implements Runnable {
    public final ListenerDispatcher dispatcher;
    public final RenderEvent event;
    public final int kind;

    public DispatchTask(ListenerDispatcher dispatcher, RenderEvent event, int kind) {
        this.dispatcher = dispatcher;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        dispatcher.listener.owner.listeners.send(kind, event);
    }
}
