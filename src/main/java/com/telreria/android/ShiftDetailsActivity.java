/*
 * Shows one shift's details, taken from a Serializable ShiftDetails passed in the intent under
 * "shiftDetails". It fills in the title date, 12-hour clock-in and clock-out times, the duration,
 * an optional distance and note, an optional request block, and one inflated row per break.
 * Sections that don't apply are removed from their layouts rather than hidden. Break rows go into
 * mainLayout at insertIndex, which moves past the request block when that stays and then grows by
 * one per break. Timestamps are split by hand as "date time" strings with "HH:mm" times.
 */
package com.telreria.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreria.android.models.Break;
import com.telreria.android.models.ShiftDetails;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShiftDetailsActivity extends AppCompatActivity {

    /**
     * Scratch value shared by every 12-hour conversion and overwritten each time.
     */
    private String amPm;
    /**
     * The parts before and after the dot in the shift duration.
     */
    private String durationMinutes; private String durationHours;

    private int clockInHour;
    private int clockOutHour;
    private int breakStartHour; private int breakEndHour;

    private LinearLayout mainLayout, requestLayout;
    private LinearLayout milesSection; private LinearLayout noteSection;
    private TextView requestType; private TextView requestStatusText; private TextView requestDate;
    private TextView reasonForRequest; private TextView clockInTime; private TextView clockOutTime;
    private TextView durationHoursView; private TextView durationMinutesView; private TextView miles; private TextView distanceType;
    private TextView note; private TextView requestReasonTitle; private ImageView requestStatusIcon;
    private TextView breakTimeText;
    String breakStartText; String breakEndText; String[] breakDateTimeParts; String[] breakTimeParts;
    private View breakView;

    private ShiftDetails shiftDetails;

    /**
     * Position in mainLayout where the next break row is inserted. It is incremented once if the
     * request block stays and once per added break.
     */
    private int insertIndex = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_details);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        requestLayout = (LinearLayout) findViewById(R.id.requestLayout);
        milesSection = (LinearLayout) findViewById(R.id.milesSection);
        noteSection = (LinearLayout) findViewById(R.id.noteSection);
        requestType = (TextView) findViewById(R.id.requestType);
        requestStatusText = (TextView) findViewById(R.id.requestStatusText);
        requestDate = (TextView) findViewById(R.id.requestDate);
        reasonForRequest = (TextView) findViewById(R.id.reasonForRequest);
        clockInTime = (TextView) findViewById(R.id.clockInTime);
        clockOutTime = (TextView) findViewById(R.id.clockOutTime);
        durationHoursView = (TextView) findViewById(R.id.durationHours);
        durationMinutesView = (TextView) findViewById(R.id.durationMinutes);
        miles = (TextView) findViewById(R.id.miles);
        distanceType = (TextView) findViewById(R.id.distanceType);
        note = (TextView) findViewById(R.id.note);
        requestReasonTitle = (TextView) findViewById(R.id.requestReasonTitle);
        requestStatusIcon = (ImageView) findViewById(R.id.requestStatusIcon);

        // getExtras must be non-null and hold a ShiftDetails under "shiftDetails". Otherwise this
        // line throws.
        shiftDetails = (ShiftDetails) getIntent().getExtras().getSerializable("shiftDetails");
        String clockInDateTime = shiftDetails.getClockInDateTime();
        // Splits on a literal dot, so "7.30" gives hours "7" and minutes "30". A value without a
        // dot has no index 1 and throws.
        String[] durationParts = shiftDetails.getDuration().split("\\.");
        durationHours = durationParts[0];
        durationMinutes = durationParts[1];
        durationHoursView.setText(durationHours); durationMinutesView.setText(durationMinutes);
        // Index 0 is the date used for the title and index 1 is the time converted below.
        String[] clockInParts = clockInDateTime.split(" ");
        DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat titleDateFormat = new SimpleDateFormat("d MMM yyyy");
        Date date = null;
        // On a parse error date stays null, and formatting it below throws.
        try {
            date = serverDateFormat.parse(clockInParts[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String titleDate = titleDateFormat.format(date);
        setTitle(titleDate);

        // Shows the up arrow that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Log.d("clockInDateTime", clockInParts[1]);
        String[] time_parts = clockInParts[1].split("\\:");
        clockInHour = Integer.parseInt(time_parts[0]);
        // Converts to 12-hour form: 0 gives 12 AM, 12 gives 12 PM, 13 gives 1 PM and 23 gives 11
        // PM. For example, "14:05" becomes "2:05 PM".
        if (clockInHour >= 12 && clockInHour < 24) {
            amPm = "PM";
        } else {
            amPm = "AM";
        }
        if (clockInHour >= 13) clockInHour -= 12;
        if (clockInHour == 0) clockInHour = 12;
        clockInTime.setText(clockInHour + ":" + time_parts[1] + " " + amPm);

        // Clock-out goes through the same conversion, reusing time_parts and amPm.
        String[] clockOutDateTime = shiftDetails.getClockOutDateTime().split(" ");
        Log.d("clockOutDateTime", clockOutDateTime[1]);
        time_parts = clockOutDateTime[1].split("\\:");
        clockOutHour = Integer.parseInt(time_parts[0]);
        if (clockOutHour >= 12 && clockOutHour < 24) {
            amPm = "PM";
        } else {
            amPm = "AM";
        }
        if (clockOutHour >= 13) clockOutHour -= 12;
        if (clockOutHour == 0) clockOutHour = 12;
        clockOutTime.setText(clockOutHour + ":" + time_parts[1] + " " + amPm);

        // The distance section stays only when miles is present and not exactly the string "0.0".
        // The unit label comes from the intent extra under distanceTypeKey.
        if (shiftDetails.getMiles() != null) {
            String milesString = shiftDetails.getMiles();
            Log.d("miles", "" + milesString);
            String distanceTypeString = getIntent().getExtras().getString(AppConstants.distanceTypeKey);
            distanceType.setText(distanceTypeString);
            if (!milesString.equals("0.0")) {
                miles.setText(milesString);
            } else {
                mainLayout.removeView(milesSection);
            }
        } else {
            mainLayout.removeView(milesSection);
        }

        if (shiftDetails.getNote() != null) {
            String noteString = shiftDetails.getNote();
            Log.d("note", "" + noteString);
            // A note that is empty or the literal text "null" counts as no note.
            if (noteString.equals("") || noteString.equals("null")) {
                mainLayout.removeView(noteSection);
            } else {
                note.setText(noteString);
            }
        } else {
            mainLayout.removeView(noteSection);
        }

        boolean isRequest = shiftDetails.isRequest();
        Log.d("isRequest", "" + isRequest);
        // Keeping the request block puts one more view ahead of the break rows, so the insertion
        // point moves down by one.
        if (isRequest) {
            insertIndex++;
            String requestStatusString = shiftDetails.getRequestStatus();
            Log.d("requestStatus", requestStatusString);
            requestStatusText.setText(requestStatusString);
            // The request date goes through the same parse and format as the title. If parsing
            // fails, date keeps the value from the clock-in parse.
            String[] requestStatusDateParts = shiftDetails.getRequestDate().split(" ");
            try {
                date = serverDateFormat.parse(requestStatusDateParts[0]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String requestDateText = titleDateFormat.format(date);
            Log.d("requestDate", requestDateText);
            requestDate.setText(requestDateText);
            String requestReason = shiftDetails.getRequestReason();
            Log.d("requestReason", "" + requestReason);
            // Without a reason, both the reason's title and its text view are removed from
            // requestLayout.
            if (requestReason == null || requestReason.equals("")) {
                Log.d("noteState", "empty");
                requestLayout.removeView(requestReasonTitle);
                requestLayout.removeView(reasonForRequest);
            } else {
                Log.d("noteState", "not empty");
                reasonForRequest.setText(requestReason);
            }
            String requestTypeText = shiftDetails.getRequestType();
            Log.d("requestType", "" + requestTypeText);
            requestType.setText(requestTypeText);
        } else {
            // Without a request, the whole request block is removed from the page.
            mainLayout.removeView(requestLayout);
        }

        ArrayList<Break> breaksList = shiftDetails.getBreaks();
        // Collects starts and ends into parallel lists, then adds one row per entry. Both lists
        // have breaksList.size() entries.
        if (breaksList.size() > 0) {
            ArrayList<String> break_start = new ArrayList<>();
            ArrayList<String> break_end = new ArrayList<>();
            for (int i = 0; i < breaksList.size(); i++){
                break_start.add(breaksList.get(i).getStart());
                break_end.add(breaksList.get(i).getEnd());
            }

            for (int i = 0; i < break_end.size(); i++){
                breakView = getLayoutInflater().inflate(R.layout.break_layout, null);
                // Inserting at insertIndex and then incrementing it keeps the break rows in list
                // order.
                mainLayout.addView(breakView, insertIndex);
                breakTimeText = (TextView) breakView.findViewById(R.id.breakTimeText);

                // breakDateTimeParts and breakTimeParts are reused: first for the break start,
                // then overwritten for the end. Each value is "date HH:mm".
                breakDateTimeParts = break_start.get(i).split(" ");
                Log.d("clockOutDateTime", breakDateTimeParts[1]);
                breakTimeParts = breakDateTimeParts[1].split("\\:");
                breakStartHour = Integer.parseInt(breakTimeParts[0]);
                if (breakStartHour >= 12 && breakStartHour < 24) {
                    amPm = "PM";
                } else {
                    amPm = "AM";
                }
                if (breakStartHour >= 13) breakStartHour -= 12;
                if (breakStartHour == 0) breakStartHour = 12;
                // Uses the same 12-hour conversion as clock-in, so a start of "12:30" and an end
                // of "13:00" give "12:30 PM - 1:00 PM".
                breakStartText = breakStartHour + ":" + breakTimeParts[1] + " " + amPm;
                breakDateTimeParts = break_end.get(i).split(" ");
                Log.d("clockOutDateTime", breakDateTimeParts[1]);
                breakTimeParts = breakDateTimeParts[1].split("\\:");
                breakEndHour = Integer.parseInt(breakTimeParts[0]);
                if (breakEndHour >= 12 && breakEndHour < 24) {
                    amPm = "PM";
                } else {
                    amPm = "AM";
                }
                if (breakEndHour >= 13) breakEndHour -= 12;
                if (breakEndHour == 0) breakEndHour = 12;
                breakEndText = breakEndHour + ":" + breakTimeParts[1] + " " + amPm;
                breakTimeText.setText(breakStartText + " - " + breakEndText);
                Log.d("start : ", break_start.get(i));
                Log.d("end : ", break_end.get(i));

                insertIndex++;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar's up arrow only finishes this activity, returning to whatever started
            // it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
