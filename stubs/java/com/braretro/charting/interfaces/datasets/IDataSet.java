package com.braretro.charting.interfaces.datasets;

import com.braretro.charting.data.Entry;

/**
 * Stand-in for the chart library's data-set interface, under the name the app imports: the
 * entries of one set.
 */
public interface IDataSet {

    /** The index of the entry in the set, -1 when it is not there. */
    int getEntryIndex(Entry entry);

    /** The number of entries. */
    int getEntryCount();
}
