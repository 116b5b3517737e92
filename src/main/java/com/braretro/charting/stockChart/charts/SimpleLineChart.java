package com.braretro.charting.stockChart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.braretro.charting.charts.CombinedChart;
import com.braretro.charting.data.Entry;
import com.braretro.charting.highlight.Highlight;
import com.braretro.charting.interfaces.datasets.IDataSet;
import com.braretro.charting.renderer.CombinedChartRenderer;
import com.braretro.charting.utils.DisplayUtils;

import app.chart.indicator.KLineChartData;

/** 日走势图.*/
public class SimpleLineChart extends CombinedChart {

    public SimpleLineChart(Context context) {
        super(context);
    }

    public SimpleLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Installs the custom renderer; this must not leave mRenderer null.
     */
    @Override
    public void init() {
        //这里重写就是设置自定义的Renderer,不能返回null
        mRenderer=new CombinedChartRenderer(this,mAnimator,mViewPortHandler);
    }

    public KLineChartData marker;


    //    标记的点
    @Override
    public void drawMarkers(Canvas c) {
        if (isDrawMarkersEnabled() && valuesToHighlight()) {
            for (int i = 0; i < mIndicesToHighlight.length; i++) {
                Highlight highlight = mIndicesToHighlight[i];
                IDataSet trans = mData.getDataSetByIndex(highlight.getDataSetIndex());
                Entry xEntry
                        = mData.getEntryForHighlight(mIndicesToHighlight[i]);

                int xIndex = trans.getEntryIndex(xEntry);

                // Skips highlights whose entry is missing or whose index lies beyond the entry
                // count scaled by the animator's phase.
                if (xEntry == null || xIndex > trans.getEntryCount() * mAnimator.getPhaseX()) {
                    continue;
                }
                float[] position = getMarkerPosition(highlight);
                // Only highlights whose position lies inside the view port reach the marker
                // lookup.
                if (mViewPortHandler.isInBounds(position[0], position[1])) {
                    // Chooses a branch by whether the point is right or left of half the screen
                    // width; both branches read the marker entry at the highlight's x index.
                    if (position[0] >= DisplayUtils.getScreenWidth(getContext()) / 2) {

                        marker.getItems().get((int) mIndicesToHighlight[i].getX()).getPrice();

                    } else {

                        marker.getItems().get((int) mIndicesToHighlight[i].getX()).getPrice();

                    }

                }

            }
        }
    }

    /** 设置高亮的点. */
    public void setHighlightValue(Highlight highlight) {

        //仅设置一个点高亮
        if (mData == null) {
            // With mData null, all highlights are cleared instead of set.
            mIndicesToHighlight = null;
        } else {
            // Replaces any earlier highlights so at most one point is highlighted.
            mIndicesToHighlight = new Highlight[]{
                    highlight
            };
        }

        invalidate();


    }

    /** 设置绘制标记所用的数据. */
    public void setMarker(KLineChartData marker) {
        this.marker = marker;
    }
}
