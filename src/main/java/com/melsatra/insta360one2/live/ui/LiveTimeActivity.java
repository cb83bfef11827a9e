/*
 * Lets the user pick a start or end date and time for a live broadcast and returns it to the
 * caller as epoch milliseconds. The launching intent's "start" flag picks the mode. The
 * "startTime" and "endTime" extras seed the shared time field and the lower bound minTime. The
 * date and time pickers each edit fields of time in place, then refresh the two labels through
 * setDate and setTime. confirm checks the chosen value against the current moment and minTime
 * before handing it back under "time", and in end mode with the switch off it returns 0 instead.
 */
package com.melsatra.insta360one2.live.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Time;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class LiveTimeActivity extends FrameworksActivity {

    RelativeLayout endTimeLayout;
    LinearLayout endTimeContent;
    SwitchCompat switcher;
    TextView tvDate;
    TextView tvTime;
    TextView timeTitle;
    /**
     * The moment being edited. It is null until a picker opens, a start or end time is passed in,
     * or the end switch is turned on, and the labels show placeholders while it is null.
     */
    private Time time;
    /**
     * True for start mode and false for end mode, read once from the "start" extra.
     */
    private boolean isStartOrEnd;
    /**
     * Lower bound for the chosen moment. In start mode it is now. In end mode it is the given
     * start time, or now when none was given.
     */
    private Time minTime;

    private void back() {
        finish();
    }

    /**
     * Returns a time only if it is strictly later than the current moment and, in end mode, than
     * the start time. Otherwise it shows an error toast and the screen stays open.
     */
    private void confirm() {
        // The switch only matters in end mode, because in start mode this condition is true and a
        // time is checked.
        if (isStartOrEnd || switcher.isChecked()) {
            // The check uses the current moment and minTime, which in end mode holds the start
            // time.
            Time now = new Time();
            now.setToNow();
            // With nothing chosen, the screen closes without setting a result.
            if (time == null) {
                finish();
            } else {
                if (time.after(now) && time.after(minTime)) {
                    // The launching intent is reused as the result, so its original extras go back
                    // along with the added "time" value.
                    setResult(RESULT_OK,getIntent().putExtra("time", time.toMillis(false)));
                    finish();
                }else {
                    showToast(new InstaToast().setInfoText(R.string.time_before_current_error).setType(InstaToast.Type.Error));
                }
            }
        } else {
            // An unchecked end switch returns 0, the same value onCreateByFrameworks reads as "no
            // end time" when this screen is opened again.
            setResult(RESULT_OK,getIntent().putExtra("time", 0L));
            finish();
        }
    }

    /**
     * Opens a date picker seeded from time, first filling time with the current moment if it is
     * empty.
     */
    private void selectData() {
        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int monthDay) {
                // DatePicker and Time both count months from zero, so the values copy straight
                // across, and the hour and minute already in time are kept.
                time.year = year;
                time.month = month;
                time.monthDay = monthDay;
                setDate();
            }
        }, time.year, time.month, time.monthDay);

        // Only today and later can be picked here, and the time-of-day part is still checked in
        // confirm.
        Time minDate = new Time();
        minDate.setToNow();
        datePickerDialog.getDatePicker().setMinDate(minDate.toMillis(false));

        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker seeded from time and writes the chosen hour and minute back into
     * it, leaving the date alone. No lower bound is applied here, so a past time on today's date
     * is caught only by confirm.
     */
    private void selectTime() {
        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                time.hour = hour;
                time.minute = minute;
                setTime();
            }
        }, time.hour, time.minute, true);
        timePickerDialog.show();
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_live_time);
        ((TextView)findViewById(R.id.live_time_confirm)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.sure));
        ((TextView)findViewById(R.id.live_time_title)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.youtube_start_time));
        ((TextView)findViewById(R.id.activity_live_time_tv3)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.live_hour_minute));
        ((TextView)findViewById(R.id.activity_live_time_tv2)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.live_date));
        ((TextView)findViewById(R.id.activity_live_time_tv1)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.set_youtube_end_time));

        tvTime = (TextView) findViewById(R.id.tv_live_hour_minute);
        switcher = (SwitchCompat) findViewById(R.id.switcher);
        timeTitle = (TextView) findViewById(R.id.live_time_title);
        tvDate = (TextView) findViewById(R.id.tv_live_date);
        endTimeLayout = (RelativeLayout) findViewById(R.id.set_youtube_end_time);
        endTimeContent = (LinearLayout) findViewById(R.id.ll_youtube_end_time);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        findViewById(R.id.live_time_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        findViewById(R.id.rl_live_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectData();
            }
        });
        findViewById(R.id.rl_hour_minute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime();
            }
        });

        // getExtras() must return a bundle here. Missing long extras read as 0, which the code
        // below treats as "not set".
        isStartOrEnd = getIntent().getExtras().getBoolean("start");
        long startTime = getIntent().getExtras().getLong("startTime");
        long endTime = getIntent().getExtras().getLong("endTime");
        minTime = new Time();
        // Start mode hides the end-time switch row. A passed start time becomes the editable value
        // while the bound stays at now.
        if(isStartOrEnd){
            endTimeLayout.setVisibility(View.GONE);
            if(startTime == 0L){
                minTime.setToNow();
            }else {
                time = new Time();
                time.set(startTime);
                minTime.setToNow();
            }
        }else {
            // Turning the switch on resets time to one hour after minTime, so a start of 10:00
            // gives an end of 11:00 (minTime plus 3,600,000 ms). Turning it off only hides the
            // fields: time keeps its value, but confirm ignores it.
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(!isStartOrEnd){
                        endTimeContent.setVisibility(b ? View.VISIBLE : View.GONE);
                        if(b){
                            time = new Time();
                            time.set(minTime.toMillis(false)+ 1000*60*60);
                            setDate();
                            setTime();
                        }
                    }
                }
            });
            endTimeLayout.setVisibility(View.VISIBLE);

            // The listener is registered above, so a state change here can run it before minTime
            // is set. The end time loaded below then replaces whatever the listener put in time.
            switcher.setChecked(endTime != 0L);
            endTimeContent.setVisibility(endTime != 0L ?View.VISIBLE:View.GONE);
            if(startTime == 0L){
                minTime.setToNow();
            }else {
                minTime.set(startTime);
            }
            if(endTime != 0L){
                time = new Time();
                time.set(endTime);
            }
        }
        // Fills both labels once, now that time is either loaded or still null.
        setDate();
        setTime();
        if(isStartOrEnd){
            timeTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time));
        }else {
            timeTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time));
        }

    }

    /**
     * Shows the date of time in the medium style. It uses a Chinese locale only when the app
     * language is Simplified Chinese and English otherwise, and a null time shows the default
     * start-time text.
     */
    private void setDate(){
        if(time == null){
            tvDate.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time_default));
        }else {
            Date currentDate = new Date(time.toMillis(false));
            DateFormat dateFormat;
            if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINESE);
            } else {
                dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
            }
            String dateText = dateFormat.format(currentDate);
            tvDate.setText(dateText);
        }

    }

    /**
     * Works like setDate but uses the short time-of-day style, and a null time leaves the label
     * empty.
     */
    private void setTime(){
        if(time == null){
            tvTime.setText("");
        }else {
            Date currentDate = new Date(time.toMillis(false));
            DateFormat dateFormat;
            if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINESE);
            } else {
                dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH);
            }
            String timeText = dateFormat.format(currentDate);
            tvTime.setText(timeText);
        }

    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }
}
