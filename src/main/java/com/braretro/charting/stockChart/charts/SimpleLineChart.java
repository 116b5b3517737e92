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
     * Installs the custom renderer; this must not leave kkk null.
     */
    @Override
    public void vbn() {
        //这里重写就是设置自定义的Renderer,不能返回null
        kkk=new CombinedChartRenderer(this,xxx,zzz);
    }

    public KLineChartData marker;


    //    标记的点
    @Override
    public void ppp(Canvas c) {
        if (kkk() && nnn()) {
            for (int i = 0; i < rty.length; i++) {
                Highlight highlight = rty[i];
                IDataSet trans = www_4.rrr(highlight.rrr());
                Entry xEntry
                        = www_4.iii(rty[i]);

                int xIndex = trans.uyt(xEntry);

                // Skips highlights whose entry is missing or whose index lies beyond bgt() scaled
                // by xxx.qqq().
                if (xEntry == null || xIndex > trans.bgt() * xxx.qqq()) {
                    continue;
                }
                float[] position = ddd(highlight);
                // Only highlights whose position lies inside the view port reach the marker
                // lookup.
                if (zzz.bbb(position[0], position[1])) {
                    // Chooses a branch by whether the point is right or left of half of DisplayUtils.www;
                    // both branches read the marker entry at the highlight's iii() index.
                    if (position[0] >= DisplayUtils.www(getContext()) / 2) {

                        marker.getItems().get((int) rty[i].iii()).getPrice();

                    } else {

                        marker.getItems().get((int) rty[i].iii()).getPrice();

                    }

                }

            }
        }
    }

    /** 设置高亮的点. */
    public void setHighlightValue(Highlight highlight) {

        //仅设置一个点高亮
        if (www_4 == null) {
            // With www_4 null, all highlights are cleared instead of set.
            rty = null;
        } else {
            // Replaces any earlier highlights so at most one point is highlighted.
            rty = new Highlight[]{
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
