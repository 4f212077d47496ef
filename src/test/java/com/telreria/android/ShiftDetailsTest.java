/*
 * Checks the shift details screen. lastShift taps the home screen's last-shift area and follows it
 * to ShiftDetailsActivity. row reads the break text from a given child of mainLayout. The first
 * two tests use shifts the server holds for logged-in users. The third builds a ShiftDetails from
 * JSON with Gson and passes it as the "shiftDetails" extra. That shows the 12-hour formatting and
 * the removal of empty sections without a server call.
 */
package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telreria.android.models.ShiftDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShiftDetailsTest extends ServerTestBase {

    private static ShiftDetailsActivity lastShift(HomeScreenActivity home) throws Exception {
        home.findViewById(R.id.lastShiftLayout).performClick();
        return (ShiftDetailsActivity) follow(home);
    }

    /**
     * Breaks are found by position in mainLayout; the tests expect the first one at index 5.
     */
    private static String row(ShiftDetailsActivity details, int child) {
        LinearLayout main = details.findViewById(R.id.mainLayout);
        return ((TextView) main.getChildAt(child).findViewById(R.id.breakTimeText)).getText().toString();
    }

    @Test
    public void lastShiftShowsTimesDurationMilesNoteRequestAndBreaks() throws Exception {
        ShiftDetailsActivity details = lastShift(home("acme", "1001", "dana123"));
        assertEquals("14 Dec 2026", details.getTitle().toString());
        assertEquals("8:00 AM", text(details, R.id.clockInTime));
        assertEquals("4:30 PM", text(details, R.id.clockOutTime));
        // The shown 7 h 45 equals the 8 h 30 between 8:00 AM and 4:30 PM less the 30-minute and
        // 15-minute breaks.
        assertEquals("7", text(details, R.id.durationHours));
        assertEquals("45", text(details, R.id.durationMinutes));
        assertEquals("23.5", text(details, R.id.miles));
        assertEquals("Miles", text(details, R.id.distanceType));
        assertEquals("Delivered the tiles", text(details, R.id.note));
        assertEquals("Edit shift", text(details, R.id.requestType));
        assertEquals("Pending", text(details, R.id.requestStatusText));
        assertEquals("15 Dec 2026", text(details, R.id.requestDate));
        assertEquals("Forgot to clock out on time", text(details, R.id.reasonForRequest));
        assertEquals("12:00 PM - 12:30 PM", row(details, 5));
        assertEquals("2:15 PM - 2:30 PM", row(details, 6));

        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void aShiftWithoutExtrasShowsOnlyItsFourRows() throws Exception {
        ShiftDetailsActivity details = lastShift(home("northwind", "sam@northwind.example", "sam-pass"));
        LinearLayout main = details.findViewById(R.id.mainLayout);
        assertEquals(4, main.getChildCount());
        assertEquals("7:30 AM", text(details, R.id.clockInTime));
        assertEquals("11:30 AM", text(details, R.id.clockOutTime));
    }

    @Test
    public void midnightAndNoonReadAsTwelveAndEmptyExtrasAreRemoved() {
        // Miles '0.0', a note that is the string 'null' and an empty reason all count as empty
        // here. The single break runs past midnight.
        ShiftDetails shift = new Gson().fromJson("{clockInDateTime: '2026-12-16 00:05:00', clockOutDateTime: '2026-12-16 12:10:00',"
                + " duration: '11.45', miles: '0.0', note: 'null', request: true, requestType: 'Add break',"
                + " requestStatus: 'Approved', requestDate: '2026-12-16 13:00:00', requestReason: '',"
                + " breaks: [{start: '2026-12-16 23:00:00', end: '2026-12-17 00:20:00'}]}", ShiftDetails.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShiftDetailsActivity.class);
        intent.putExtra("shiftDetails", shift);
        ShiftDetailsActivity details = start(ShiftDetailsActivity.class, intent);
        // Hour 00 reads as 12 AM and hour 12 as 12 PM: 00:05 shows "12:05 AM" and 12:10 shows
        // "12:10 PM".
        assertEquals("12:05 AM", text(details, R.id.clockInTime));
        assertEquals("12:10 PM", text(details, R.id.clockOutTime));
        // A break from 23:00 to 00:20 the next day shows each end in 12-hour form.
        assertEquals("11:00 PM - 12:20 AM", row(details, 5));
        // Empty sections are removed from the hierarchy, not hidden, so findViewById returns null.
        assertNull(details.findViewById(R.id.milesSection));
        assertNull(details.findViewById(R.id.noteSection));
        // Only the empty reason and its title go; the request type still shows.
        assertNull(details.findViewById(R.id.reasonForRequest));
        assertNull(details.findViewById(R.id.requestReasonTitle));
        assertEquals("Add break", text(details, R.id.requestType));
        // With one break row at index 5, mainLayout holds six children.
        assertEquals(6, ((LinearLayout) details.findViewById(R.id.mainLayout)).getChildCount());
    }
}
