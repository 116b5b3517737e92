/*
 * Draws only the line data sets of the chart's combined data, straight onto the canvas: each
 * becomes a path with an optional clipped fill, its circles and, for a signal set, a badge. The
 * view port maps values to pixels.
 */
package com.braretro.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.braretro.charting.animation.ChartAnimator;
import com.braretro.charting.charts.CombinedChart;
import com.braretro.charting.data.Entry;
import com.braretro.charting.data.LineDataSet;
import com.braretro.charting.utils.ViewPortHandler;

/**
 * Stand-in for the stock chart's data renderer, under the name the app uses: it draws each line
 * data set of the chart as a line (dashed, or with its drawable below it when filled), its circles,
 * and a signal set's label.
 */
public class CombinedChartRenderer {

    private final CombinedChart chart;
    private final ChartAnimator animator;
    private final ViewPortHandler viewPort;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.chart = chart;
        this.animator = animator;
        this.viewPort = viewPortHandler;
        density = chart.getResources().getDisplayMetrics().density;
    }

    public void drawData(Canvas canvas) {
        if (chart.mData == null) {
            return;
        }
        // Sets that are not line sets are skipped. Value texts and highlight lines are never
        // drawn, even where a set's flags ask for them, unlike the library's renderer.
        for (Object set : chart.mData.sets()) {
            if (set instanceof LineDataSet) {
                drawSet(canvas, (LineDataSet) set);
            }
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        int count = (int) Math.ceil(set.entries.size() * animator.getPhaseX());
        if (count < 1) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry entry = set.entries.get(i);
            if (i == 0) {
                line.moveTo(viewPort.pixelX(entry.x), viewPort.pixelY(entry.y));
            } else {
                line.lineTo(viewPort.pixelX(entry.x), viewPort.pixelY(entry.y));
            }
        }
        if (count > 1) {
            RectF content = viewPort.content;
            if (set.drawFilled && set.fillDrawable != null) {
                Path area = new Path(line);
                area.lineTo(viewPort.pixelX(set.entries.get(count - 1).x), content.bottom);
                area.lineTo(viewPort.pixelX(set.entries.get(0).x), content.bottom);
                area.close();
                canvas.save();
                canvas.clipPath(area);
                set.fillDrawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                set.fillDrawable.draw(canvas);
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth * density);
            paint.setPathEffect(set.dash);
            canvas.drawPath(line, paint);
            paint.setPathEffect(null);
        }
        paint.setStyle(Paint.Style.FILL);
        if (set.drawCircles) {
            paint.setColor(set.circleColor);
            for (int i = 0; i < count; i++) {
                Entry entry = set.entries.get(i);
                canvas.drawCircle(viewPort.pixelX(entry.x), viewPort.pixelY(entry.y), set.circleRadius * density, paint);
            }
        }
        if (set.signalValue != null) {
            drawSignal(canvas, set);
        }
    }

    /** The texts on a badge in the signal's colour above its first point, stacked by position. */
    private void drawSignal(Canvas canvas, LineDataSet set) {
        Entry entry = set.entries.get(0);
        String text = set.signalResult == null || set.signalResult.isEmpty()
                ? set.signalValue : set.signalValue + " \u2192 " + set.signalResult;
        paint.setTextSize(10 * density);
        float pad = 3 * density;
        float width = paint.measureText(text) + 2 * pad;
        float height = paint.getTextSize() + 2 * pad;
        float left = viewPort.pixelX(entry.x) - width / 2;
        float bottom = viewPort.pixelY(entry.y) - pad - set.signalPosition * (height + pad);
        paint.setColor(set.signalColor);
        canvas.drawRoundRect(left, bottom - height, left + width, bottom, pad, pad, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, left + pad, bottom - pad - paint.descent(), paint);
    }
}
