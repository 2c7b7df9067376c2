/*
 * Stand-in for the media player engine's listener event wrapping a payload.
 */
package player;

import media.EventPayload;

public final class PayloadEvent {
    public final EventPayload payload;

    public PayloadEvent(EventPayload payload) {
        this.payload = payload;
    }
}
