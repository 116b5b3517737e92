/*
 * Wraps the framework date picker in an AlertDialog whose OK button reports the chosen day. The
 * constructor reads the builder's range, start date and background colour once, at build time. The
 * listener and decorView are read only when OK is pressed.
 */
package app.widget.picker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog built by DatePickerBuilder: a framework date picker limited to the range,
 * starting at the given date; OK hands the chosen date to the listener. The wheel options
 * (labels, cyclic, colours, visible count, columns) have no framework counterpart and are kept
 * on the builder only.
 */
public class DatePicker {
    /**
     * The dialog is created here but not shown; the caller has to show it.
     */
    public AlertDialog dialog;

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class DatePickerBuilder {
        public Context context;
        public OnTimeSelectListener listener;
        public boolean[] type;
        public String[] labels;
        public boolean cyclic;
        public int textColorOut, itemsVisibleCount, bgColor;
        public Calendar date, startDate, endDate;
        public ViewGroup decorView;

        public DatePickerBuilder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public void setType(boolean[] type) { this.type = type; }
        public void setLabels(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
        }
        public void setCyclic(boolean cyclic) { this.cyclic = cyclic; }
        public void setTextColorOut(int color) { textColorOut = color; }
        public void setItemsVisibleCount(int count) { itemsVisibleCount = count; }
        public void setDate(Calendar date) { this.date = date; }
        public void setRangeDate(Calendar start, Calendar end) { startDate = start; endDate = end; }
        public void setBgColor(int color) { bgColor = color; }
        public void setDecorView(ViewGroup decorView) { this.decorView = decorView; }

        public DatePicker build() {
            return new DatePicker(this);
        }
    }

    public DatePicker(final DatePickerBuilder builder) {
        final android.widget.DatePicker picker = new android.widget.DatePicker(builder.context);
        // Each bound applies on its own, so a null start leaves the lower end open.
        if (builder.startDate != null) picker.setMinDate(builder.startDate.getTimeInMillis());
        if (builder.endDate != null) picker.setMaxDate(builder.endDate.getTimeInMillis());
        if (builder.date != null) {
            // Calendar.MONTH is zero-based, as the framework picker expects, so no shift is
            // needed.
            picker.updateDate(builder.date.get(Calendar.YEAR), builder.date.get(Calendar.MONTH), builder.date.get(Calendar.DAY_OF_MONTH));
        }
        // If never set, bgColor is 0, which is fully transparent.
        picker.setBackgroundColor(builder.bgColor);
        dialog = new AlertDialog.Builder(builder.context).setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar c = Calendar.getInstance();
                        // set keeps the hour, minute and second of the current time, so the Date
                        // carries the moment OK was pressed on the picked day.
                        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        // decorView is passed as null if it was never set.
                        builder.listener.onTimeSelect(c.getTime(), builder.decorView);
                    }
                }).create();
    }
}
