package qqq.rrr.qqq.uuu.www;

import com.braretro.charting.data.Entry;

/**
 * Stand-in for the chart library's data-set interface, under the name the app imports: the
 * entries of one set.
 */
public interface ttt_2 {

    /** The index of the entry in the set, -1 when it is not there. */
    int uyt(Entry entry);

    /** The number of entries. */
    int bgt();
}
