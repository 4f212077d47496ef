/*
 * Runs with the "large" qualifier, where looking up the company whose users are listed opens a
 * grid. Tapping a user in the grid shows a LoginDialogFragment. tapEmployee clicks a cell and
 * checks that the login button starts disabled at half opacity. logIn types a password, checks
 * that the button enables, presses it and expects the progress bar. The tests cover grid cells and
 * their pictures, Up from the grid, a successful login, and refused and failed logins. The last
 * test checks that closing dialogs leaves no extra Volley threads.
 */
package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TabletLoginTest extends ServerTestBase {

    /** Looks up the company whose users are listed, on this large screen. */
    private static EmployeesGridViewForTablet grid() throws Exception {
        return (EmployeesGridViewForTablet) lookUp("acme");
    }

    private static LoginDialogFragment tapEmployee(EmployeesGridViewForTablet grid, int position) {
        GridView employees = grid.findViewById(R.id.employeeGridView);
        // performItemClick needs a view, so the cell is built from the adapter; the position is
        // also passed as the id.
        employees.performItemClick(employees.getAdapter().getView(position, null, employees), position, position);
        grid.getFragmentManager().executePendingTransactions();
        LoginDialogFragment dialog = (LoginDialogFragment) grid.getFragmentManager().findFragmentByTag("loginDialogForTablet");
        assertFalse(dialog.loginButton.isEnabled());
        assertEquals(0.5f, dialog.loginButton.getAlpha(), 0);
        return dialog;
    }

    private static void logIn(LoginDialogFragment dialog, String password) {
        dialog.passwordField.setText(password);
        assertTrue(dialog.loginButton.isEnabled());
        dialog.loginButton.performClick();
        assertEquals(View.VISIBLE, dialog.loginProgressBar.getVisibility());
    }

    @Test
    public void largeScreenShowsTheGridAndItsDialogLogsIn() throws Exception {
        EmployeesGridViewForTablet grid = grid();
        GridView employees = grid.findViewById(R.id.employeeGridView);
        assertEquals(3, employees.getAdapter().getCount());
        // A cell still loading Dana's picture (none is cached) is reused for Omar, who has none.
        Picasso.with(grid).invalidate(AppConstants.apiBaseUrl + AppConstants.getAvatarPath + "dana");
        // The first cell is passed as convertView for position 2, the user without a picture. That
        // cell must end with the placeholder, not the late picture.
        View omar = employees.getAdapter().getView(2, employees.getAdapter().getView(0, null, employees), employees);
        waitForServedPicture(employees.getAdapter().getView(0, null, employees).findViewById(R.id.employee_image), "dana");
        assertEquals("Omar Haddad", ((TextView) omar.findViewById(R.id.employee_name)).getText().toString());
        waitForPlaceholder(omar.findViewById(R.id.employee_image));

        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
        // Up finishes the grid and sets MainLoginScreen.selectCompanyText.
        assertTrue(MainLoginScreen.selectCompanyText);

        // A fresh grid is looked up, since the first one is finishing.
        LoginDialogFragment dialog = tapEmployee(grid(), 2);
        assertEquals("Omar Haddad", ((TextView) dialog.getView().findViewById(R.id.name_textView)).getText().toString());
        logIn(dialog, "omar123");
        assertEquals(HomeScreenActivity.class.getName(), waitForNext(dialog.getActivity()).getComponent().getClassName());
        LoginPreferences session = new LoginPreferences(dialog.getActivity());
        assertTrue(session.getLoginStatus());
        // The session stores the user's number, "1003", as its e-mail, along with the company key.
        assertEquals("1003", session.getUserEmail());
        assertEquals("acme", session.getCompanyKey());
    }

    @Test
    public void dialogToastsARefusalOrAFailureAndCanBePressedAgain() throws Exception {
        LoginDialogFragment dialog = tapEmployee(grid(), 0);
        waitForServedPicture(dialog.getView().findViewById(R.id.user_profile_image), "dana");
        logIn(dialog, "wrong");
        // After the refusal toast, the progress bar is hidden and the button is enabled again, so
        // a retry is possible.
        waitFor(() -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, dialog.loginProgressBar.getVisibility());
        assertTrue(dialog.loginButton.isEnabled());

        // With the server stopped, the next attempt fails to connect. onEditorAction(0) sends that
        // attempt from the keyboard action rather than the button.
        server.stop();
        dialog.passwordField.onEditorAction(0);
        waitFor(() -> dialog.getString(R.string.connectionError).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, dialog.loginProgressBar.getVisibility());
        assertTrue(dialog.loginButton.isEnabled());
        assertFalse(new LoginPreferences(dialog.getActivity()).getLoginStatus());
    }

    /**
     * Counts live threads whose class is in the Volley package, which are the threads a request
     * queue starts.
     */
    private static long requestQueueThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void closingTheDialogEndsItsRequestQueue() throws Exception {
        EmployeesGridViewForTablet grid = grid();
        long before = requestQueueThreads();
        // Opens and closes the dialog three times; if a queue outlived its dialog, the count would
        // stay above before.
        for (int i = 0; i < 3; i++) {
            tapEmployee(grid, 1).getView().findViewById(R.id.crossBtn).performClick();
            grid.getFragmentManager().executePendingTransactions();
        }
        waitFor(() -> requestQueueThreads() == before);
    }
}
