/*
 * Shows a date picker dialog preset from a "birthday" argument in year-month-day form. On confirm,
 * it reports to a registered listener whichever is earlier: the picked date or the limit date set
 * by setCalendar. The calendar field holds that limit and defaults to the moment of creation. The
 * picker view exists only after onCreateView, so init must be called after it.
 */
package com.vellavio.music.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.vellavio.music.R;
import com.vellavio.music.base.BaseDialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends BaseDialogFragment implements DatePicker.OnDateChangedListener {

    /**
     * Month is 0-based, as Calendar.set expects. The year, month and day fields mirror these
     * values, but confirm reads only calendar.
     */
    public void setCalendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        calendar.set(year, month, day);
    }

    public void setDateChangedListener(DatePicker.OnDateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    Calendar calendar = Calendar.getInstance();

    int year;
    int month;
    int day;

    DatePicker dp_birthday;

    DatePicker.OnDateChangedListener dateChangedListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_mine_fragment_dialog_date_picker, container, false);

        dp_birthday = rootView.findViewById(R.id.dp_birthday);

        // Requires arguments holding a "birthday" string. With anything other than three
        // dash-separated parts, the picker keeps its default date.
        String string = getArguments().getString("birthday");

        String[] split = string.split("-");

        if (split.length == 3) {
            // The argument carries a 1-based month, so "5" becomes 4 for the picker.
            dp_birthday.init(Integer.valueOf(split[0]), Integer.valueOf(split[1]) - 1, Integer.valueOf(split[2]), this);
        }

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        Date date = new Date();

        rootView.findViewById(R.id.btn_sure).setOnClickListener(v -> {
            if (dateChangedListener != null) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);

                System.out.println("BUG " + "获取大道额大的---年--->" + year + "----月--" + month + "---日-" + day);

                Calendar instance = Calendar.getInstance();
                instance.set(dp_birthday.getYear(), dp_birthday.getMonth(), dp_birthday.getDayOfMonth());

                // Reports the earlier date with the month turned 1-based, so a picked day past the
                // limit is replaced by the limit.
                if (calendar.after(instance)) {
                    System.out.println("BUG " + "时间不吵过---" + dp_birthday.getMonth());
                    dateChangedListener.onDateChanged(dp_birthday, dp_birthday.getYear(), dp_birthday.getMonth() + 1, dp_birthday.getDayOfMonth());
                } else {
                    System.out.println("BUG " + "时间吵过---");
                    dateChangedListener.onDateChanged(dp_birthday, year, month, day);
                }
            }
            dismiss();

        });

        return rootView;
    }

    void init() {
        dp_birthday.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
    }


    /**
     * Only stores the picked values; confirm reads the picker directly.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
    }

    /**
     * True when the picked day at midnight lies after now. Today itself gives false, since its
     * midnight has already passed.
     */
    private boolean isDateAfter(DatePicker tempView) {
        Calendar todayCal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.set(tempView.getYear(), tempView.getMonth(),
                tempView.getDayOfMonth(), 0, 0, 0);
        if (dateCal.after(todayCal)) {
            return true;
        }
        return false;
    }
}
