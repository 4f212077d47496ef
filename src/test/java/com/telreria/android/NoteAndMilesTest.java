/*
 * Drives the home screen's note and miles dialogs end to end against the server. The helpers do
 * three things: open the dialog for a tapped area, read its title, and type and save a value.
 * While saving, they check that the save button stays disabled until text is entered. clockedIn
 * logs in through the e-mail screen and clocks in first, so each saved value belongs to a running
 * shift. Each test then checks where the value lands or fails to land: the home views,
 * HomeScreenActivity's static shift fields, LoginPreferences and the shift the server holds.
 */
package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteAndMilesTest extends ServerTestBase {

    /**
     * The note areas and the miles area all open the fragment tagged "addNoteFragment".
     * executePendingTransactions commits it before the lookup, and the wait covers the creation of
     * its view.
     */
    private static DialogFragment open(HomeScreenActivity home, int area) throws Exception {
        home.findViewById(area).performClick();
        home.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("addNoteFragment");
        waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    private static String title(DialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.inputTitle)).getText().toString();
    }

    /**
     * Precondition: the input starts empty, since the save button is asserted disabled before
     * typing.
     */
    private static void save(DialogFragment dialog, String value) {
        EditText field = dialog.getView().findViewById(R.id.inputText);
        assertFalse(dialog.getView().findViewById(R.id.saveButton).isEnabled());
        field.setText(value);
        assertTrue(dialog.getView().findViewById(R.id.saveButton).isEnabled());
        dialog.getView().findViewById(R.id.saveButton).performClick();
    }

    private HomeScreenActivity clockedIn(String user, String password) throws Exception {
        HomeScreenActivity home = home("acme", user, password);
        press(home, R.id.clockInBtn, "In");
        return home;
    }

    @Test
    public void addNoteSavesItOnTheShiftAndShowsIt() throws Exception {
        HomeScreenActivity home = clockedIn("1001", "dana123");
        // The two note areas share one note, so each pass must leave both noteText and
        // downNoteText showing it.
        for (int area : new int[] {R.id.noteLayout, R.id.downNoteLayout}) {
            DialogFragment dialog = open(home, area);
            assertEquals("Add Note", title(dialog));
            assertEquals("Write a Note", ((EditText) dialog.getView().findViewById(R.id.inputText)).getHint().toString());
            // The note is built from the area's resource name, so the second pass can't succeed on
            // text left by the first.
            String note = "Note from " + home.getResources().getResourceEntryName(area);
            save(dialog, note);
            waitFor(() -> note.equals(text(home, R.id.noteText)));
            assertEquals(note, text(home, R.id.downNoteText));
            assertEquals(note, HomeScreenActivity.shiftNote);
            assertEquals(note, new LoginPreferences(home).getNote());
            assertEquals(note, serverShift(home).getNote());
            // The dialog's dismissal is committed asynchronously; flushing the transactions first
            // lets isAdded report the real state.
            home.getFragmentManager().executePendingTransactions();
            assertFalse(dialog.isAdded());
        }
    }

    @Test
    public void aRefusedNoteIsToastedAndTheOldNoteKept() throws Exception {
        HomeScreenActivity home = clockedIn("1001", "dana123");
        DialogFragment dialog = open(home, R.id.noteLayout);
        // Clocks the user out directly on the server, behind the app's back, so the save that
        // follows is refused.
        call("clockOut/" + home.userHash + "/0/0");
        save(dialog, "Too late");
        waitFor(() -> "You are not clocked in".equals(ShadowToast.getTextOfLatestToast()));
        // The hint stays in the note view and the stored note stays null, so a refused save
        // changes nothing locally.
        assertEquals("Write a Note", text(home, R.id.noteText));
        assertNull(new LoginPreferences(home).getNote());
    }

    @Test
    public void addMilesSavesThemOnTheShiftInTheUsersUnit() throws Exception {
        HomeScreenActivity home = clockedIn("1001", "dana123");
        DialogFragment dialog = open(home, R.id.milesLayout);
        assertEquals("Add Miles", title(dialog));
        save(dialog, "12");
        // The view shows the typed "12" as "12.0", while the static field and the server keep the
        // typed string.
        waitFor(() -> "12.0".equals(text(home, R.id.milesText)));
        assertEquals("12", HomeScreenActivity.shiftMiles);
        assertEquals("12", serverShift(home).getMiles());

        // This second user's unit is kilometres: the same dialog is titled "Add Kilometers", and
        // "7.5" shows as typed.
        HomeScreenActivity kilometres = clockedIn("1003", "omar123");
        dialog = open(kilometres, R.id.milesLayout);
        assertEquals("Add Kilometers", title(dialog));
        save(dialog, "7.5");
        waitFor(() -> "7.5".equals(text(kilometres, R.id.milesText)));
    }

    @Test
    public void aNewShiftStartsWithoutTheLastShiftsNoteAndMiles() throws Exception {
        HomeScreenActivity home = clockedIn("1001", "dana123");
        save(open(home, R.id.milesLayout), "12");
        waitFor(() -> "12.0".equals(text(home, R.id.milesText)));
        save(open(home, R.id.noteLayout), "Old note");
        waitFor(() -> "Old note".equals(text(home, R.id.noteText)));
        // Clocking out and in again must reset the miles view to "0.0", null the miles field and
        // clear the note everywhere.
        press(home, R.id.clockOutBtn, "Out");
        press(home, R.id.clockInBtn, "In");
        assertEquals("0.0", text(home, R.id.milesText));
        assertNull(HomeScreenActivity.shiftMiles);
        assertEquals("Write a Note", text(home, R.id.noteText));
        assertEquals("Write a Note", text(home, R.id.downNoteText));
        assertNull(new LoginPreferences(home).getNote());
    }

    @Test
    public void withoutANetworkNoDialogOpens() throws Exception {
        HomeScreenActivity home = clockedIn("1001", "dana123");
        // With no active network, each click toasts the no-connection message instead of adding
        // the dialog.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int area : new int[] {R.id.noteLayout, R.id.milesLayout}) {
            home.findViewById(area).performClick();
            assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
            assertNull(home.getFragmentManager().findFragmentByTag("addNoteFragment"));
        }
    }
}
