/*
 * Sync progress of an item; version starts at -1 and the counters at zero.
 */
package app.media.item;

public class SyncState {
    public int version = -1;
    public int cursor = 0;
    public boolean pending;
    public int syncCount = 0;
}
