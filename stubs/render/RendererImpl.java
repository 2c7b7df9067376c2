/*
 * Stand-in for the media player engine's renderer: only the field DispatchRunnable reads.
 */
package render;

import events.ListenerDispatcher;

public final class RendererImpl {
    public ListenerDispatcher dispatcher;
}
