/*
 * Checks logging out from the profile dialog and which screen the app returns to for each login
 * route. logOut first sets a shift note and miles. It then opens the profile from the menu and
 * checks the shown name, company and served avatar. It then presses logout and asserts that the
 * session, the stored note and both static shift fields are cleared, and that the next intent
 * carries the from-logout flag. One test logs in by picking from the employee list and must come
 * back to that employee's login screen. The other logs in by e-mail and must come back to the
 * e-mail login, whose Up leads to the company screen.
 */
package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileLogoutTest extends ServerTestBase {

    /**
     * A fresh login shows status "Out" once the server's answer has arrived, so this waits for it.
     */
    private static HomeScreenActivity loggedIn(Activity login) throws Exception {
        HomeScreenActivity home = (HomeScreenActivity) follow(login);
        waitFor(() -> text(home, R.id.statusText).equals("Out"));
        return home;
    }

    /** Opens the profile dialog, checks what it shows, and logs out from it. */
    private Intent logOut(HomeScreenActivity home, String name, String company, String avatarKey) throws Exception {
        // These are set to non-null values up front, so the null checks after logout prove that
        // logout cleared them.
        HomeScreenActivity.shiftNote = "a note";
        HomeScreenActivity.shiftMiles = "3";
        shadowOf(home).clickMenuItem(R.id.action_profile);
        home.getFragmentManager().executePendingTransactions();
        DialogFragment profile = (DialogFragment) home.getFragmentManager().findFragmentByTag("profileDialog");
        assertEquals(name, ((TextView) profile.getView().findViewById(R.id.name_textView)).getText().toString());
        assertEquals(company, ((TextView) profile.getView().findViewById(R.id.companyNameTextView)).getText().toString());
        waitForServedPicture(profile.getView().findViewById(R.id.user_profile_image), avatarKey);

        profile.getView().findViewById(R.id.logout).performClick();
        LoginPreferences session = new LoginPreferences(home);
        assertFalse(session.getLoginStatus());
        assertNull(session.getNote());
        assertNull(HomeScreenActivity.shiftNote);
        assertNull(HomeScreenActivity.shiftMiles);
        assertTrue(home.isFinishing());
        Intent next = nextStarted(home);
        assertTrue(next.getBooleanExtra(AppConstants.fromLogoutKey, false));
        return next;
    }

    @Test
    public void listedCompanyLogsOutToTheSameEmployeesLogin() throws Exception {
        EmployeesList list = (EmployeesList) lookUp("acme");
        // Picks the first row; follow then opens the login screen for that employee.
        shadowOf(list.employeesListView).performItemClick(0);
        EmployeeLogin login = (EmployeeLogin) follow(list);
        login.passwordEditText.setText("dana123");
        shadowOf(login).clickMenuItem(R.id.action_employee_login);
        HomeScreenActivity home = loggedIn(login);

        Intent next = logOut(home, "Dana Lee", "Acme Builders", "dana");
        assertEquals(EmployeeLogin.class.getName(), next.getComponent().getClassName());
        // Restarting from the logout intent must show the same employee again, ready for their
        // password.
        EmployeeLogin again = start(EmployeeLogin.class, next);
        assertEquals("Dana Lee", text(again, R.id.employee_profile_name));
        // After logout, the launcher activity moves on to SignUpActivity.
        assertEquals(SignUpActivity.class.getName(), waitForNext(launch()).getComponent().getClassName());
        again.passwordEditText.setText("dana123");
        shadowOf(again).clickMenuItem(R.id.action_employee_login);
        loggedIn(again);
    }

    @Test
    public void emailCompanyLogsOutToEmailLoginWhoseUpLeadsToTheCompanyScreen() throws Exception {
        LoginWithEmail login = (LoginWithEmail) lookUp("northwind");
        login.emailEditText.setText("jo@northwind.example");
        login.passwordEditText.setText("jo-pass");
        shadowOf(login).clickMenuItem(R.id.action_login_with_email);
        HomeScreenActivity home = loggedIn(login);

        Intent next = logOut(home, "Jo Park", "Northwind Cleaning", "jo");
        assertEquals(LoginWithEmail.class.getName(), next.getComponent().getClassName());
        LoginWithEmail again = start(LoginWithEmail.class, next);
        // Up on the e-mail login starts MainLoginScreen with the company key in its extras, and
        // the test checks that key.
        shadowOf(again).clickMenuItem(android.R.id.home);
        Intent company = nextStarted(again);
        assertEquals(MainLoginScreen.class.getName(), company.getComponent().getClassName());
        assertEquals("northwind", company.getStringExtra(AppConstants.companyNameKey));

        again.emailEditText.setText("jo@northwind.example");
        again.passwordEditText.setText("jo-pass");
        shadowOf(again).clickMenuItem(R.id.action_login_with_email);
        loggedIn(again);
    }
}
