package qqq.rrr.qqq.ttt;

import qqq.rrr.qqq.eee.qqq_2;

/**
 * Stand-in for the chart library's axis label formatter, under the name the app imports.
 */
public interface ttt_2 {

    /** The label of an axis value. */
    String qqq(float value, qqq_2 axis);
}
