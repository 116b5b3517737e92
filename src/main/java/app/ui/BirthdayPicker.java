/*
 * Builds a year/month/day picker for birthdays. The initial date and the allowed range are derived
 * from the current year, and choosing a date writes it, formatted with the inherited formatDate,
 * into the view passed to the selection callback. If building throws, the exception is logged and
 * null is returned, so callers must handle a null picker.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.client.R;
import com.brasaNex.platform.tools.AppLogs;

import app.util.TimeUtils;
import app.widget.picker.view.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class BirthdayPicker extends TimeUtils {


    //创建生日选择器dialog
    public static DatePicker buildBirthdayPicker(final Context context) {
        DatePicker picker = null;
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // The initial date is January 1 of a year 12 to 18 years back: Math.random()*7
            // truncates to 0..6, so with current year Y the result ranges from Y-18 to Y-12.
            calendar.set(year + (int) (Math.random() * 7) - 18, 0, 1);
            Calendar startDate = Calendar.getInstance();
            // The earliest selectable date is January 23, eighty years before the current year.
            startDate.set(year - 80, 0, 23);
            Calendar endDate = Calendar.getInstance();
            // When the clock reports a year below the literal, the year is raised to it before ten
            // years are subtracted, so the latest selectable date is never below that floor minus
            // ten.
            if (year < 2019)
                endDate.set(Calendar.YEAR, 2019);
            endDate.add(Calendar.YEAR, -10);

            DatePicker.DatePickerBuilder pickerBuilder = new DatePicker.DatePickerBuilder(context, new DatePicker.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // The cast assumes the callback receives a TextView.
                    TextView tv = (TextView) v;
                    tv.setText(formatDate(date));
                }

            });

            // Only the year, month and day columns are enabled, which is why only the first three
            // labels are non-empty.
            pickerBuilder.setType(new boolean[]{true, true, true, false, false, false});
                    pickerBuilder.setLabels(context.getString(R.string.sass),context.getString(R.string.yeasr),context.getString(R.string.mons),"","","");

            pickerBuilder.setCyclic(false);

            pickerBuilder.setTextColorOut(Color.DKGRAY);

            pickerBuilder.setItemsVisibleCount(21);

            pickerBuilder.setDate(calendar);
            pickerBuilder.setRangeDate(startDate, endDate);

            //透明白色背景
            pickerBuilder.setBgColor(0x00FFFFFF);

            pickerBuilder.setDecorView(null);
            picker = pickerBuilder.build();

        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
        return picker;
    }



}
