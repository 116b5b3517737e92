package app.base.logic.task.signal;

import app.model.detail.DetailInfo;

/**
 * An open order as the chart marks it.
 */
public class SignalEntry {
    /**
     * Held by reference, so changes made to this DetailInfo show through the entry.
     */
    public DetailInfo detail;
}
