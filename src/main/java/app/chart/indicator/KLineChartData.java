/*
 * Builds the line-chart data sets for a price chart from a list of KLineItem bars: a smoothed
 * price line, a dashed horizontal band, a circle marker on the second-to-last bar, and buy/sell
 * signal markers. setData or refresh loads items, computes priceRange, then walks the first
 * visibleCount bars. For each bar it calls markSignals before smoothEntry, so a signal price
 * written as the bar's display price is kept unsmoothed. The display prices stored on the
 * KLineItem objects are shared state that the smoothing, the markers, the band and the last-point
 * marker all read. dataSets, labels and drawnIds are cleared and rebuilt on every pass, and
 * lastIndex is the right-hand x limit for the band and the signal bars.
 */
package app.chart.indicator;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.app.client.R;
import com.braretro.charting.components.YAxis;
import com.braretro.charting.data.Entry;
import com.braretro.charting.data.LineDataSet;
import com.braretro.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import app.model.detail.DetailInfo;
import app.session.CacheConfig;
import app.session.UserSession;
import app.task.schedule.Preparer;
import app.base.logic.task.signal.SignalEntry;
import app.ui.util.ResourceUtils;
import app.market.data.model.kline.KLineItem;
import app.base.time.format.DateFormatter;
import app.chart.core.util.DensityUtils;

public class KLineChartData {

    /**
     * Used for colour, drawable and dp-to-pixel lookups, so it must be set before any create
     * method runs.
     */
    public Context context;

    /**
     * After setData this holds exactly visibleCount + 1 bars, one more than are drawn, because
     * smoothing a drawn bar reads the bar after it.
     */
    public ArrayList<KLineItem> items = new ArrayList<>();

    /**
     * Added to every x value built here, so all points, bands and markers shift together by this
     * amount.
     */
    public float xOffset = 0f;

    /**
     * Key passed to Preparer when markSignals fetches signals; setData replaces it.
     */
    public String code = "";

    /**
     * One formatted time per drawn bar, in bar order.
     */
    public ArrayList<String> labels = new ArrayList<>();

    /**
     * Cleared and refilled by setData and refresh; the chart reads it through getDataSets.
     */
    public List<ILineDataSet> dataSets = new ArrayList<>();

    public double priceRange = 0; // Price range for smoothing threshold

    /**
     * Holds a Boolean; refresh returns at once while it is true, so a refresh that arrives during
     * another one is dropped, not queued.
     */
    public Object updating = false;

    /**
     * Signal summaries that already have a marker in the current pass; markSignals skips any
     * summary listed here.
     */
    public List<String> drawnIds = new ArrayList<>();

    // Smooth mode: 1=threshold-based smoothing
    public int smoothMode = 1;

    /**
     * Percent of priceRange that a peak or trough must exceed against both neighbours before
     * smoothEntry flattens it.
     */
    public int thresholdPercent = 15;

    /**
     * Percent of the left-hand difference that smoothEntry takes off a flattened peak or trough.
     */
    public int adjustPercent = 80;

    public int visibleCount = 60; // How many labels visible at once
    /**
     * setVisibleCount keeps this at (int)(visibleCount / 0.75) - 1; the default 79 matches the
     * default count of 60.
     */
    public int lastIndex = 79; // 最后一个KLine index
    /**
     * In markSignals, 3 and 5 select the step-based logic; any other value is the largest allowed
     * gap, in getTime units, between a bar and a signal.
     */
    public int mode = 0;

    public KLineChartData(Context ctx){
        this.context = ctx;
    }

    /**
     * Thin dashed line with 3 dp dashes and 5 dp gaps, used for the horizontal band at the
     * second-to-last display price.
     */
    public final LineDataSet createBandSet(ArrayList<Entry> entries){
        LineDataSet set = new LineDataSet(entries, "");
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.enableDashedLine(DensityUtils.dpToPx(this.context, 3f), DensityUtils.dpToPx(this.context, 5f), 0);
        set.setColor(ResourceUtils.getColor(R.color.band_line_trade));
        set.setDrawFilled(false);
        set.setLineWidth(0.6f);
        set.setHighlightEnabled(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    /**
     * Single-point set whose radius-10 circle marks the second-to-last bar; it is the only set
     * built here with highlighting on.
     */
    public final LineDataSet createAverageSet(ArrayList<Entry> entries){
        LineDataSet set = new LineDataSet(entries, "");
        set.setDrawValues(false);
        set.setDrawCircles(true);
        set.setCircleRadius(10f);
        set.setCircleColor(ResourceUtils.getColor(R.color.text_gray_dark));
        set.setDrawFilled(false);
        set.setHighlightEnabled(true);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    /**
     * A signal of 1 gives the buy colour; any other value, not just 2, gives the sell colour.
     */
    public final LineDataSet createBarSet(ArrayList<Entry> entries, int signal){
        LineDataSet set = new LineDataSet(entries, "");
        set.setDrawValues(false);
        set.setDrawCircles(false);
        if(signal == 1){
            set.setColor(ContextCompat.getColor(this.context, R.color.signal_buy_trade));
        }
        else{
            set.setColor(ContextCompat.getColor(this.context, R.color.signal_sell_trade));
        }
        set.setLineWidth(0.6f);
        set.setHighlightEnabled(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    /**
     * @param type 1：buy 2：sale
     */
    public final LineDataSet createSignalSet(ArrayList<Entry> entries, int type, String valueText, String resultText, int position){
        // Unlike the other sets, this one is labelled "xtext". Any type other than 1 is coloured
        // as a sell. The two texts and position go to the library's signal fields, where position
        // counts the markers already added on the same bar.
        LineDataSet set = new LineDataSet(entries, "xtext");
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setCircleRadius(10f);
        set.setCircleColor(ContextCompat.getColor(this.context, R.color.text_gray_dark));
        set.setColor(ContextCompat.getColor(this.context, R.color.signal_line_trade));
        set.setSignalLabels(valueText, resultText);
        set.setSignalPosition(position);
        if(type == 1){
            set.setSignalColor(ContextCompat.getColor(this.context, R.color.signal_buy_trade));
        }
        else{
            set.setSignalColor(ContextCompat.getColor(this.context, R.color.signal_sell_trade));
        }
        set.setLineWidth(0.6f);
        set.setHighlightEnabled(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    public KLineItem getLast(){
        // Returns null on an empty list; the code here reads getPenultimate instead.
        if(this.items.size() > 0){
            return this.items.get(this.items.size() - 1);
        }
        return null;
    }

    public KLineItem getPenultimate(){
        // Needs at least two items or returns null; setData and refresh call it only after size
        // checks that guarantee visibleCount + 1 items.
        if(items.size() > 1){
            return items.get(items.size() - 2);
        }
        return null;
    }

    /**
     * Calculate price range from ALL items for smoothing threshold
     */
    public final void updateRange(){
        // Reset first so an empty list leaves the range at 0, which turns smoothing off in
        // smoothEntry. Example: prices 10, 12 and 9 give min 9, max 12 and a range of 3.
        this.priceRange = 0;
        if(this.getItems() != null && this.getItems().size() > 0){
            double min = this.getItems().get(0).getPrice();
            double max = 0;
            for (KLineItem item : this.getItems()){
                double p = item.getPrice();
                if (p > max){
                    max = p;
                }
                if (p < min){
                    min = p;
                }
            }
            this.priceRange = max - min;
        }
    }

    /**
     * Adds marker sets for signals that fall near item entryNo and returns true if any were drawn
     * on entryNo itself; one drawn on the previous item through the fallback does not count.
     * drawnIds keeps a signal from being drawn again at a later item; it is cleared only by
     * setData and refresh.
     */
    public final boolean markSignals(int entryNo){
        // painted records whether a signal has already set this bar's display price, so only the
        // first match writes detail.price and later matches on the same bar reuse it. position
        // counts the markers added for this bar.
        boolean painted = false;
        int position = 0;
        KLineItem klineItem = this.getItems().get(entryNo);
        List<SignalEntry> signals = null;
        // Demo sessions read signals from getSignals and others from getLocalSignals, both keyed
        // by code.
        if(UserSession.isDemoMode()){
            signals = Preparer.getSignals(this.code);
        }
        else{
            signals = Preparer.getLocalSignals(this.code);
        }

        if (signals != null && signals.size() > 0){
            // In modes 3 and 5, a signal attaches to the earliest bar that starts at or before its
            // createTime and no more than one step earlier; each step is the matching CacheConfig
            // step length.
            if(mode == 3 || mode == 5){
                for(int j = 0; j < signals.size(); j++){
                    DetailInfo detail = signals.get(j).detail;
                    // KLine in range && this signal haven't been drawn
                    if(klineItem.getTime() <= detail.createTime && !this.drawnIds.contains(detail.summary)){
                        if(this.mode == 3 && detail.createTime - klineItem.getTime() > CacheConfig.threeMinuteStepSeconds){
                            continue;
                        }
                        else if(this.mode == 5 && detail.createTime - klineItem.getTime() > CacheConfig.fiveMinuteStepSeconds){
                            continue;
                        }
                        if(detail.type == 1){
                            ArrayList<Entry> signalEntries = new ArrayList<>();
                            ArrayList<Entry> barEntries = new ArrayList<>();
                            int nextIndex;
                            if(this.mode == 3){
                                // The (int) cast binds to detail.duration alone, before the
                                // division. Example: a duration of three steps at bar 10 gives 13,
                                // and the +1 below turns it into 14.
                                nextIndex = entryNo + (int) detail.duration / CacheConfig.threeMinuteStepSeconds;
                            }
                            else{
                                nextIndex = entryNo + (int) detail.duration / CacheConfig.fiveMinuteStepSeconds;
                            }
                            // The end sits one bar past the signal's duration and is clamped at
                            // lastIndex: with lastIndex 79, an end of 78 becomes 79, and so does
                            // 79.
                            nextIndex = nextIndex + 1 > this.lastIndex ? this.lastIndex : nextIndex + 1;
                            if(!painted){
                                klineItem.setDisplayPrice(detail.price);
                            }
                            signalEntries.add(new Entry(entryNo+this.xOffset, (float)klineItem.getDisplayPrice())); // 当前点位
                            // The second signal point is added only while the unclamped end is
                            // before lastIndex; the bar set below always gets both points.
                            if((entryNo + detail.duration / (this.mode == 3 ? CacheConfig.threeMinuteStepSeconds : CacheConfig.fiveMinuteStepSeconds)) < this.lastIndex){ // 还没到最后一个
                                signalEntries.add(new Entry(nextIndex + this.xOffset, (float)klineItem.getDisplayPrice())); // 到下一个点位
                            }
                            barEntries.add(new Entry(entryNo + this.xOffset, (float)klineItem.getDisplayPrice()));
                            barEntries.add(new Entry(nextIndex + this.xOffset, (float)klineItem.getDisplayPrice()));

                            // The result text is the width raised by the rating percent: width 100
                            // and rating 80 give 0.8 * 100 + 100 = 180.
                            int sec = (int)(detail.rating / 100.0 * detail.width + detail.width);
                            this.dataSets.add(createSignalSet(signalEntries, 1, String.valueOf((int)detail.width), String.valueOf(sec), position));
                            this.dataSets.add(createBarSet(barEntries, 1));
                            this.drawnIds.add(detail.summary);
                            position = position + 1;
                            painted = true;
                        }
                        else{
                            // Any type other than 1 takes this path and is drawn in sell colours;
                            // the geometry matches the buy branch.
                            ArrayList<Entry> signalEntries = new ArrayList<>();
                            ArrayList<Entry> barEntries = new ArrayList<>();
                            int nextIndex;
                            if(this.mode == 3){
                                nextIndex = entryNo + (int) detail.duration / CacheConfig.threeMinuteStepSeconds;
                            }
                            else{
                                nextIndex = entryNo + (int) detail.duration / CacheConfig.fiveMinuteStepSeconds;
                            }
                            nextIndex = nextIndex + 1 > this.lastIndex ? this.lastIndex : nextIndex + 1;
                            if(!painted){
                                klineItem.setDisplayPrice(detail.price);
                            }
                            signalEntries.add(new Entry(entryNo+this.xOffset, (float)klineItem.getDisplayPrice()));
                            if((entryNo + detail.duration / (this.mode == 3 ? CacheConfig.threeMinuteStepSeconds : CacheConfig.fiveMinuteStepSeconds)) < this.lastIndex){
                                signalEntries.add(new Entry(nextIndex + this.xOffset, (float)klineItem.getDisplayPrice()));
                            }
                            barEntries.add(new Entry(entryNo + this.xOffset, (float)klineItem.getDisplayPrice()));
                            barEntries.add(new Entry(nextIndex + this.xOffset, (float)klineItem.getDisplayPrice()));

                            int sec = (int)(detail.rating / 100.0 * detail.width + detail.width);
                            this.dataSets.add(createSignalSet(signalEntries, 2, String.valueOf((int)detail.width), String.valueOf(sec), position));
                            this.dataSets.add(createBarSet(barEntries, 2));
                            this.drawnIds.add(detail.summary);
                            position = position + 1;
                            painted = true;
                        }
                    }
                }
            }
            else{

                // Outside modes 3 and 5, markers are single points with an empty result text and
                // no bar set.
                for(int j = 0; j < signals.size(); j++){
                    DetailInfo detail = signals.get(j).detail;
                    if(klineItem.getTime() <= detail.createTime){
                        if(!this.drawnIds.contains(detail.summary)){
                            // Here mode is the gap limit; for example, with mode 60 a signal 45
                            // after the bar's time is drawn on this bar.
                            if(detail.createTime - klineItem.getTime() <= this.mode){
                                // A type other than 1 or 2 adds no set, but the lines after still
                                // record its summary, advance position and set painted.
                                if(detail.type == 1){
                                    ArrayList<Entry> signalEntries = new ArrayList<>();
                                    if(!painted){
                                        klineItem.setDisplayPrice(detail.price);
                                    }
                                    signalEntries.add(new Entry(entryNo+this.xOffset, (float)klineItem.getDisplayPrice()));
                                    this.dataSets.add(createSignalSet(signalEntries, 1, String.valueOf((int)detail.width), "", position));
                                }
                                else if(detail.type == 2){
                                    ArrayList<Entry> signalEntries = new ArrayList<>();
                                    if(!painted){
                                        klineItem.setDisplayPrice(detail.price);
                                    }
                                    signalEntries.add(new Entry(entryNo+this.xOffset, (float)klineItem.getDisplayPrice()));
                                    this.dataSets.add(createSignalSet(signalEntries, 2, String.valueOf((int)detail.width), "", position));
                                }
                                // Recording the summary here keeps the same signal from matching a
                                // later bar as well.
                                this.drawnIds.add(detail.summary);
                                position = position + 1;
                                painted = true;
                            }
                            else if(entryNo > 1){
                                // Fall back to the previous item with a wider tolerance
                                KLineItem previousItem = this.getItems().get(entryNo - 1);
                                // The tolerance is widened by 20%, so mode 60 allows 72. The
                                // entryNo > 1 check keeps bar 0 from being a fallback target.
                                if(detail.createTime - previousItem.getTime() <= this.mode*1.2){
                                    if(detail.type == 1){
                                        ArrayList<Entry> signalEntries = new ArrayList<>();
                                        // The marker and its display price are on the previous
                                        // item; the current item is left as it is.
                                        if(!painted){
                                            // When called from the setData or refresh loop, the
                                            // previous bar's line point is already built, so this
                                            // display price moves only the marker, not the line.
                                            previousItem.setDisplayPrice(detail.price);
                                        }
                                        signalEntries.add(new Entry(entryNo-1+this.xOffset, (float)previousItem.getDisplayPrice()));
                                        this.dataSets.add(createSignalSet(signalEntries, 1, String.valueOf((int)detail.width), "", position));
                                    }
                                    else if(detail.type == 2){
                                        ArrayList<Entry> signalEntries = new ArrayList<>();
                                        if(!painted){
                                            previousItem.setDisplayPrice(detail.price);
                                        }
                                        signalEntries.add(new Entry(entryNo-1+this.xOffset, (float)previousItem.getDisplayPrice()));
                                        this.dataSets.add(createSignalSet(signalEntries, 2, String.valueOf((int)detail.width), "", position));
                                    }
                                    this.drawnIds.add(detail.summary);
                                    position = position + 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        // When this is true, smoothEntry takes the bar's display price as it stands and skips
        // smoothing.
        return painted;
    }

    public synchronized void refresh(){
        // The flag is read and set inside one block, so only the first caller passes while a
        // rebuild is running.
        synchronized(this.updating){
            if ((Boolean)this.updating) {
                return;
            }
            this.updating = true;
        }
        // The loop reads item i + 1 for i up to visibleCount - 1, so more than visibleCount items
        // are needed; with fewer, nothing is rebuilt and the old sets stay.
        if (this.items != null && this.items.size() > this.visibleCount) {
            this.dataSets.clear();
            this.labels.clear();
            // Clearing drawnIds lets every signal be matched again on this pass.
            this.drawnIds.clear();
            ArrayList<Entry> lineEntries = new ArrayList<>();
            ArrayList<Entry> bandEntries = new ArrayList<>();

            this.updateRange();

            for(int i = 0; i < this.visibleCount; i++){
                // With visibleCount 100, 3 is added to each time before formatting; other counts
                // format the raw time.
                this.labels.add(DateFormatter.format(this.visibleCount == 100 ? this.items.get(i).getTime() + 3l : this.items.get(i).getTime()));
                // i < visibleCount always holds inside the loop, so only bar 0, which has no left
                // neighbour, skips smoothing and signals.
                if(0 < i && i < this.visibleCount) {
                    // markSignals runs first as an argument, so a signal's price is written before
                    // smoothEntry reads it.
                    lineEntries.add(smoothEntry(i, this.items.get(i - 1), this.items.get(i), this.items.get(i + 1),
                            markSignals(i)));
                }
                else{
                    lineEntries.add(new Entry(i + this.xOffset,(float)this.items.get(i).getPrice()));
                }
            }

            // The band runs from x 1 to lastIndex at the second-to-last bar's display price; with
            // exactly visibleCount + 1 items, that bar is the last drawn point.
            bandEntries.add(new Entry(this.xOffset + 1, (float) this.getPenultimate().getDisplayPrice()));
            bandEntries.add(new Entry(this.lastIndex + this.xOffset,(float) this.getPenultimate().getDisplayPrice()));
            this.dataSets.add(createMaLine(lineEntries, true));
            this.dataSets.add(createBandSet(bandEntries));
            ArrayList<Entry> lastPointEntries = new ArrayList<>();
            // Marks index size - 2, the same bar whose price sets the band.
            lastPointEntries.add(new Entry(this.getItems().size() - 2 + this.xOffset,(float) this.getPenultimate().getDisplayPrice()));
            this.dataSets.add(createAverageSet(lastPointEntries));
        }
        // Cleared even when the size check failed, so a later refresh can still run.
        this.updating = false;
    }

    /**
     * Flattens an isolated spike, stores the result as currentPrice's display price and returns it
     * as the point at index. Example: priceRange 10 gives a threshold of 1.5; prices 100, 104 and
     * 101 differ by 4 and 3, both above 1.5, so 104 becomes 104 - 4 * 0.8 = 100.8. Only the left
     * difference sets the amount.
     */
    public final Entry smoothEntry(int index, KLineItem lastPrice, KLineItem currentPrice,
                             KLineItem nextPrice, boolean painted){
        double lastDoubleValue = lastPrice.getPrice();
        // A painted bar keeps the signal price that markSignals wrote, and the check below skips
        // smoothing for it.
        double currentDoubleValue = painted ? currentPrice.getDisplayPrice() : currentPrice.getPrice();
        double nextDoubleValue = nextPrice.getPrice();
        float currentPercentValue = (float)currentDoubleValue;

        if(this.priceRange > 0 && this.smoothMode == 1 && !painted){
            double ratio = thresholdPercent / 100.0;
            double threshold = ratio * this.priceRange;
            if(currentDoubleValue > lastDoubleValue && currentDoubleValue > nextDoubleValue){
                if((currentDoubleValue - lastDoubleValue) > threshold && (currentDoubleValue - nextDoubleValue) > threshold){
                    double left = (double)currentPercentValue - (currentDoubleValue - lastDoubleValue) * (adjustPercent / 100.0);
                    currentPercentValue = (float)left;
                }
                currentPrice.setDisplayPrice(currentPercentValue);
                return new Entry(index + this.xOffset, currentPercentValue);
            }
            else if(currentDoubleValue < lastDoubleValue && currentDoubleValue < nextDoubleValue){
                if(lastDoubleValue - currentDoubleValue > threshold && nextDoubleValue - currentDoubleValue > threshold){
                    double left = (double)currentPercentValue + (lastDoubleValue - currentDoubleValue) * (adjustPercent / 100.0);
                    currentPercentValue = (float)left;
                }
                currentPrice.setDisplayPrice(currentPercentValue);
                return new Entry(index + this.xOffset, currentPercentValue);
            }
        }

        // Flat or one-way runs, a zero range, other smoothMode values and painted bars all reach
        // here with the value unchanged.
        currentPrice.setDisplayPrice(currentPercentValue);
        return new Entry(index + this.xOffset, currentPercentValue);
    }

    public void setData(List<KLineItem> datas, String code, boolean change){
        // With fewer than visibleCount + 1 items, all existing state is left as it was.
        if(datas == null || datas.size() < (this.visibleCount + 1)){
            return;
        }

        this.code = code;
        // The bars stored are the caller's own objects, so display prices written here also appear
        // in the caller's list.
        this.items.clear();
        this.dataSets.clear();
        this.labels.clear();
        this.drawnIds.clear();

        ArrayList<Entry> lineEntries = new ArrayList<>();
        ArrayList<Entry> bandEntries = new ArrayList<>();

        int visible = 0;
        // Copies exactly visibleCount + 1 bars; the extra bar is the right neighbour for the last
        // drawn one.
        while(visible < this.visibleCount + 1){
            this.items.add(datas.get(visible));
            visible = visible + 1;
        }

        this.updateRange(); // priceRange

        visible = 0;
        while(visible < this.visibleCount){
            this.labels.add(DateFormatter.format(this.visibleCount == 100 ? this.getItems().get(visible).getTime() + 3l : this.getItems().get(visible).getTime()));

            // make point smoothly
            if(0 < visible && visible < this.visibleCount) {
                lineEntries.add(smoothEntry(visible, this.getItems().get(visible - 1), this.getItems().get(visible), this.getItems().get(visible + 1),
                        markSignals(visible)));
            }
            else{
                lineEntries.add(new Entry(visible + this.xOffset,(float)this.getItems().get(visible).getPrice()));
            }
            visible = visible + 1;
        }

        bandEntries.add(new Entry(this.xOffset + 1, (float)this.getPenultimate().getDisplayPrice()));
        bandEntries.add(new Entry(this.lastIndex + this.xOffset,(float) this.getPenultimate().getDisplayPrice()));
        // Unlike refresh, this adds the band before the main line.
        this.dataSets.add(createBandSet(bandEntries));
        this.dataSets.add(createMaLine(lineEntries, true));
        ArrayList<Entry> lastPointEntries = new ArrayList<>();
        lastPointEntries.add(new Entry(this.getItems().size() - 2 + this.xOffset,(float) this.getPenultimate().getDisplayPrice()));
        this.dataSets.add(createAverageSet(lastPointEntries));
    }

    public final LineDataSet createMaLine(ArrayList<Entry> entries, boolean link){
        // Main price line, labelled "ma".
        return createLine(entries, "ma", link);
    }

    public final LineDataSet createLine(ArrayList<Entry> entries, String label, boolean link){
        LineDataSet set = new LineDataSet(entries, label);
        set.setDrawCircles(false);
        set.setColor(ResourceUtils.getColor(R.color.kline_trade));// 主线颜色（KLine Color）
        set.setDrawFilled(true);
        set.setFillDrawable(ContextCompat.getDrawable(this.context, R.drawable.chart_fill_trade));
        // Thicker than the 0.6 width of the band and signal sets, so the price line stands out.
        set.setLineWidth(1.4f);
        set.setHighlightEnabled(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        return set;
    }

    public List<ILineDataSet> getDataSets(){
        return this.dataSets;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public synchronized ArrayList<KLineItem> getItems(){
        return this.items;
    }

    public float getXOffset(){
        return xOffset;
    }

    public void setVisibleCount(int value){
        // Changes only the counts; setData or refresh must run afterwards to rebuild. Example: 60
        // gives 80 - 1 = 79 and 100 gives 133 - 1 = 132, leaving about a third more x room past
        // the drawn bars.
        this.visibleCount = value;
        this.lastIndex = (int)(value/0.75) - 1;
    }
}
