package app.trade.client.logic;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows a better payout arriving: the target first shows the old text, a copy with the new text
 * flies from the middle of the chart onto it, then the target takes the new text.
 */
public class ProfitTextAnimator {

    public static void show(View chart, final RelativeLayout overlay, Context context, final TextView target,
                            String from, final String to) {
        target.setText(from);
        final TextView flying = new TextView(context);
        flying.setText(to);
        flying.setTextColor(target.getCurrentTextColor());
        // Unit 0 is pixels, the unit getTextSize returns, so the copy's text matches the target's
        // size.
        flying.setTextSize(0, target.getTextSize());
        overlay.addView(flying);
        int[] base = new int[2];
        int[] start = new int[2];
        int[] end = new int[2];
        // All three are window coordinates. Subtracting the overlay's position gives coordinates
        // inside the overlay, where the copy is placed.
        overlay.getLocationInWindow(base);
        chart.getLocationInWindow(start);
        target.getLocationInWindow(end);
        // The copy's top-left corner starts at the chart's centre.
        flying.setX(start[0] - base[0] + chart.getWidth() / 2f);
        flying.setY(start[1] - base[1] + chart.getHeight() / 2f);
        // The copy is removed and the target changes text only when the 800 ms flight ends.
        flying.animate().x(end[0] - base[0]).y(end[1] - base[1]).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                overlay.removeView(flying);
                target.setText(to);
            }
        });
    }
}
