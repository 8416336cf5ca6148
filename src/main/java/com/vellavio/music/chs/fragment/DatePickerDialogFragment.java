/*
 * Shows a date picker in a dialog, seeds it from a birthday string in the arguments, and on
 * confirm reports a date to the registered listener, capped at a limit date. The limit is
 * calendar, which is the moment the fragment was built unless setCalendar changes it, so
 * setCalendar and setDateChangedListener must run before confirm is pressed. The fragment is also
 * the picker's own change listener, and that callback only records the latest pick in year, month
 * and day.
 */
package com.vellavio.music.chs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.vellavio.music.BaseDialogFragment;
import com.vellavio.music.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends BaseDialogFragment implements DatePicker.OnDateChangedListener {
    /**
     * Hold the most recent date, written both by setCalendar and by the picker's change callback.
     */
    int year,month,day;

    DatePicker.OnDateChangedListener dateChangedListener;
    DatePicker dp_birthday;
    /**
     * Latest date the confirm button may report; its time of day stays at the moment of
     * construction, because setCalendar only changes year, month and day.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_mine_fragment_dialog_date_picker, container, false);
        dp_birthday = view.findViewById(R.id.dp_birthday);
        // Expects year, month and day joined by dashes, with a 1-based month.
        String birthday = getArguments().getString("birthday");
        String[] split = birthday.split("-");
        // Any other number of parts leaves the picker at its default date and never registers this
        // fragment as its change listener.
        if (split.length == 3){
            // A month part of 5 is passed as 4, because DatePicker months run 0 to 11.
            dp_birthday.init(Integer.valueOf(split[0]),Integer.valueOf(split[1])-1,Integer.valueOf(split[2]),this);
        }

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
        });
        Date date=new Date();
        view.findViewById(R.id.btn_sure).setOnClickListener(v -> {
            if (dateChangedListener != null) {
                int year_old =  calendar.get(Calendar.YEAR);
                int month_old =  calendar.get(Calendar.MONTH)+1;
                int day_old =  calendar.get(Calendar.DAY_OF_MONTH);
                System.out.println("BUG "+"获取大道额大的---年--->"+year_old+"----月--"+month_old+"---日-"+ day_old);
                //设置时间
                Calendar c2 = Calendar.getInstance();
                // c2 keeps the current time of day, so it differs from the limit only by day
                // unless the two days match.
                c2.set(dp_birthday.getYear(), dp_birthday.getMonth(),dp_birthday.getDayOfMonth());
                // A pick strictly earlier than the limit is reported as picked. A pick on or after
                // the limit day is replaced by the limit. Both branches pass a 1-based month,
                // unlike the picker's own callback, which passes 0 to 11.
                if (calendar.after(c2)) {
                    System.out.println("BUG "+"时间不吵过---"+dp_birthday.getMonth());
                    dateChangedListener.onDateChanged(dp_birthday, dp_birthday.getYear(),dp_birthday.getMonth()+1,dp_birthday.getDayOfMonth());
                }else {
                    System.out.println("BUG "+"时间吵过---");
                    dateChangedListener.onDateChanged(dp_birthday, year_old,month_old,day_old);
                }
            }
            // Runs with or without a listener, so with none set the pick is dropped.
            dismiss();
        });

        return view;
    }

    /**
     * 设置日历
     */
    public void setCalendar(int year,int month,int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // month is 0-based here, as Calendar.set expects, while the confirm button reports a
        // 1-based month.
        calendar.set(year, month,day);
    }

    /**
     * The listener gets a 1-based month from the confirm button.
     */
    public void setDateChangedListener(OnDateChangedListener listener) {
        this.dateChangedListener = listener;
    }




    /**
     * Resets the picker to the limit date and registers the change callback; dp_birthday is set
     * only in onCreateView, so this must run after it.
     */
    void init() {
        //初始化日期及设置变化监听器
        dp_birthday.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),this);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
    }
    // 判断选择的日期是否晚于当前时间
    private boolean isDateAfter(DatePicker tempView) {

        Calendar todayCal = Calendar.getInstance();
        Calendar selectCal = Calendar.getInstance();
        selectCal.set(tempView.getYear(),tempView.getMonth(),tempView.getDayOfMonth(), 0, 0,0);
        if (selectCal.after(todayCal)) {
            return true;
        } else {
            return false;
        }
    }
}
