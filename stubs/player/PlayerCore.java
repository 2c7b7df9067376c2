/*
 * Stand-in for the media player engine's player: only the members DispatchRunnable uses.
 * applyState stores the state it is given as the current one.
 */
package player;

import java.util.ArrayList;
import java.util.List;

import media.PeriodInfo;

public final class PlayerCore {
    public int pendingCount;
    public int pendingReason;
    public boolean hasPendingUpdate;
    public PlayerState currentState;
    public int maskIndex;
    public long maskPositionMs;
    public final List<SourceHolder> holders = new ArrayList<>();
    public final PeriodInfo scratchPeriod = new PeriodInfo();

    public void applyState(PlayerState state, int ackCount, boolean positionChanged, int reason,
            long positionUs, int oldMaskIndex, boolean repeatOnly) {
        currentState = state;
    }
}
