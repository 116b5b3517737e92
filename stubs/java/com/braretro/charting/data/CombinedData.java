package com.braretro.charting.data;

import com.braretro.charting.highlight.Highlight;
import com.braretro.charting.interfaces.datasets.IDataSet;

/**
 * Stand-in for the chart library's combined data, under the name the app imports: it holds the
 * line data.
 */
public class CombinedData {

    public LineData lineData;

    public void setData(LineData lineData) {
        this.lineData = lineData;
    }

    /** The smallest x of all entries (0 with none). */
    public float getXMin() {
        float[] bounds = bounds();
        return bounds == null ? 0 : bounds[0];
    }

    /** The largest x of all entries (0 with none). */
    public float getXMax() {
        float[] bounds = bounds();
        return bounds == null ? 0 : bounds[1];
    }

    /** The data set at index, or null. */
    public IDataSet getDataSetByIndex(int index) {
        Object[] sets = sets();
        return index >= 0 && index < sets.length ? (IDataSet) sets[index] : null;
    }

    /** The entry at the highlight's x in the highlight's data set, or null. */
    public Entry getEntryForHighlight(Highlight highlight) {
        IDataSet set = getDataSetByIndex(highlight.getDataSetIndex());
        if (set instanceof LineDataSet) {
            for (Entry entry : ((LineDataSet) set).entries) {
                if (entry.x == highlight.getX()) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * The sets as they stand now (the app may refill the list meanwhile); empty without line data.
     */
    public Object[] sets() {
        return lineData == null ? new Object[0] : lineData.dataSets.toArray();
    }

    /** {xMin, xMax, yMin, yMax} of all entries; null when there are none. */
    public float[] bounds() {
        float[] bounds = null;
        for (Object set : sets()) {
            if (!(set instanceof LineDataSet)) {
                continue;
            }
            for (Entry entry : ((LineDataSet) set).entries) {
                if (bounds == null) {
                    bounds = new float[]{entry.x, entry.x, entry.y, entry.y};
                }
                bounds[0] = Math.min(bounds[0], entry.x);
                bounds[1] = Math.max(bounds[1], entry.x);
                bounds[2] = Math.min(bounds[2], entry.y);
                bounds[3] = Math.max(bounds[3], entry.y);
            }
        }
        return bounds;
    }
}
