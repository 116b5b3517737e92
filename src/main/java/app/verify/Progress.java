package app.verify;

/**
 * A history page request: the number of rows already shown and the time cursor, both starting at
 * zero.
 */
public class Progress {
    public int offset;
    public long cursorTime;

    public long getCursorTime() {
        return cursorTime;
    }

    public int getOffset() {
        return offset;
    }
}
