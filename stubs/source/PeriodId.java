/*
 * Stand-in for the media player engine's media period id: only the members DispatchRunnable uses.
 * A period is grouped when it has a group index other than -1.
 */
package source;

public final class PeriodId {
    public final Object uid;
    public final int groupIndex;

    public PeriodId(Object uid, int groupIndex) {
        this.uid = uid;
        this.groupIndex = groupIndex;
    }

    public boolean isGrouped() {
        return groupIndex != -1;
    }
}
