/*
 * Walks the sign-in path piece by piece against the test server: the sign-up screen, the company
 * lookup, the employee list and its adapter, and the employee and e-mail login screens. Each
 * screen is started alone with the extras its predecessor would give and driven through its menu
 * item, keyboard action or back key. It is then judged by the Intent it starts next, the toasts it
 * shows and what LoginPreferences holds afterwards. Lookups and logins answer asynchronously, so
 * their outcomes are awaited, while checks that need no server are asserted at once.
 */
package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends ServerTestBase {

    /**
     * Starts the company screen without an intent and types the name through setText, so the
     * screen's own text handling runs on it.
     */
    private MainLoginScreen companyScreen(String company) {
        MainLoginScreen screen = start(MainLoginScreen.class, null);
        screen.companyNameEditText.setText(company);
        return screen;
    }

    @Test
    public void signUpScreenOpensTheSignUpPageAndTheCompanyScreen() {
        SignUpActivity signUp = start(SignUpActivity.class, null);
        signUp.findViewById(R.id.signUpBtn).performClick();
        Intent page = nextStarted(signUp);
        // Sign-up opens a web page; only the view action and the https scheme are checked.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());
        signUp.findViewById(R.id.logInBtn).performClick();
        assertEquals(MainLoginScreen.class.getName(), nextStarted(signUp).getComponent().getClassName());
    }

    @Test
    public void companyWithListedUsersOpensTheEmployeeList() throws Exception {
        MainLoginScreen screen = companyScreen("acme");
        assertTrue(screen.nextMenuItem.isEnabled());
        shadowOf(screen).clickMenuItem(R.id.action_next);
        // The lookup answers asynchronously, so the next Intent is awaited.
        Intent list = waitForNext(screen);
        assertEquals(EmployeesList.class.getName(), list.getComponent().getClassName());
        // The three lists are index-aligned: entry i of the names, picture paths and numbers is
        // one employee, and the third employee has an empty picture path.
        assertEquals(Arrays.asList("Dana Lee", "Anne Marsh", "Omar Haddad"), list.getStringArrayListExtra(AppConstants.employeesNameListKey));
        assertEquals(Arrays.asList("dana", "anne", ""), list.getStringArrayListExtra(AppConstants.employeesImagePathListKey));
        assertEquals(Arrays.asList("1001", "1002", "1003"), list.getStringArrayListExtra(AppConstants.employeesEmailListKey));
        assertEquals("acme", list.getStringExtra(AppConstants.companyNameKey));
        // Company type "1" is the listed-users mode, the same value that CompanyData's listView
        // uses.
        assertEquals("1", new LoginPreferences(screen).getCompanyType());
    }

    @Test
    public void otherCompanyOpensEmailLoginFromTheDoneKey() throws Exception {
        MainLoginScreen screen = companyScreen("northwind");
        // The keyboard's done action on the name field starts the lookup just as the next item
        // does.
        screen.companyNameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent login = waitForNext(screen);
        assertEquals(LoginWithEmail.class.getName(), login.getComponent().getClassName());
        assertEquals("northwind", login.getStringExtra(AppConstants.companyNameKey));
    }

    @Test
    public void companyLookupToastsUnknownCompaniesBadNamesAndNoNetwork() throws Exception {
        MainLoginScreen screen = companyScreen("nowhere");
        shadowOf(screen).clickMenuItem(R.id.action_next);
        waitFor(() -> "Company not found".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the spinner hides and next is enabled again for a retry.
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
        assertTrue(screen.nextMenuItem.isEnabled());

        screen.companyNameEditText.setText("acme_co");
        shadowOf(screen).clickMenuItem(R.id.action_next);
        // Asserted without waiting, so the bad name is rejected on the device before any request.
        assertEquals("Invalid subdomain", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the lookup stops at the same no-internet toast that
        // MainAppData.networkToast shows, and starts no screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.companyNameEditText.setText("acme");
        shadowOf(screen).clickMenuItem(R.id.action_next);
        assertEquals(screen.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(screen));
    }

    @Test
    public void companyLookupAnsweredWithAnErrorStatusToastsAConnectionError() throws Exception {
        // Points requests at a path the server answers with an error status, which the screen
        // reports as a connection error.
        AppConstants.apiBaseUrl = server.baseUrl() + "gone/";
        MainLoginScreen screen = companyScreen("acme");
        shadowOf(screen).clickMenuItem(R.id.action_next);
        waitFor(() -> screen.getString(R.string.connectionError).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
        assertTrue(screen.nextMenuItem.isEnabled());
    }

    @Test
    public void companyScreenResumedWithAnEmptyNameKeepsNextOff() {
        ActivityController<MainLoginScreen> controller = Robolectric.buildActivity(MainLoginScreen.class).setup();
        // Runs work posted during setup before the menu item is read.
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        assertFalse(controller.get().nextMenuItem.isEnabled());
        // Pausing and resuming with an empty name must not enable next.
        controller.pause().resume();
        assertFalse(controller.get().nextMenuItem.isEnabled());
    }

    @Test
    public void subdomainPatternTakesDashedWordsOnly() throws Exception {
        // Each name breaks the pattern once: an underscore, a leading dash, a space, a dot.
        for (String bad : new String[] {"acme_co", "-acme", "acme co", "acme.co"}) {
            MainLoginScreen screen = companyScreen(bad);
            shadowOf(screen).clickMenuItem(R.id.action_next);
            // The bad name is the failure message, so a failure says which name got through.
            assertEquals(bad, "Invalid subdomain", ShadowToast.getTextOfLatestToast());
        }
        // Dashes and digits pass the local check and reach the server, whose not-found toast
        // proves the request was made.
        MainLoginScreen dashed = companyScreen("north-wind-2");
        shadowOf(dashed).clickMenuItem(R.id.action_next);
        waitFor(() -> "Company not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void companyNameDropsALeadingDashCollapsesDoubleDashesAndTrimsATrailingOne() {
        // A lone leading dash is dropped as it is typed, leaving the field empty.
        MainLoginScreen screen = companyScreen("-");
        EditText field = screen.companyNameEditText;
        assertEquals("", field.getText().toString());
        field.setText("ac-");
        // Appending a dash to "ac-" would give "ac--", which collapses back to "ac-".
        field.append("-");
        assertEquals("ac-", field.getText().toString());
        // Next trims the trailing dash and gives "ac"; the check after it runs at once, so it only
        // shows that no screen opened synchronously.
        shadowOf(screen).clickMenuItem(R.id.action_next);
        assertEquals("ac", field.getText().toString());
        assertNull(nextStarted(screen));
    }

    /**
     * Builds the Intent the company lookup would send, with the same three index-aligned lists and
     * the company name.
     */
    private EmployeesList employeeList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeesList.class);
        intent.putStringArrayListExtra(AppConstants.employeesNameListKey, new ArrayList<>(Arrays.asList("Dana Lee", "Anne Marsh", "Omar Haddad")));
        intent.putStringArrayListExtra(AppConstants.employeesImagePathListKey, new ArrayList<>(Arrays.asList("dana", "anne", "")));
        intent.putStringArrayListExtra(AppConstants.employeesEmailListKey, new ArrayList<>(Arrays.asList("1001", "1002", "1003")));
        intent.putExtra(AppConstants.companyNameKey, "acme");
        return start(EmployeesList.class, intent);
    }

    @Test
    public void employeeListFiltersClearsAndOpensTheEmployeeLogin() throws Exception {
        EmployeesList list = employeeList();
        ListView rows = list.employeesListView;
        assertEquals(3, rows.getAdapter().getCount());
        // The first row loads its served picture, and the third, with an empty path, keeps a
        // placeholder.
        waitForServedPicture(rows.getChildAt(0).findViewById(R.id.employee_image), "dana");
        waitForPlaceholder(rows.getChildAt(2).findViewById(R.id.employee_image));

        // Matching ignores case: "AN" matches the first two names and not the third.
        list.searchInput.setText("AN");
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.clearButton.getVisibility());
        assertEquals(View.INVISIBLE, list.noResultsView.getVisibility());

        // When nothing matches, the no-results view shows over an empty list.
        list.searchInput.setText("zz");
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.noResultsView.getVisibility());

        // Clearing restores all three rows, empties the field and hides the clear button with GONE
        // rather than INVISIBLE.
        list.clearButton.performClick();
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("", list.searchInput.getText().toString());
        assertEquals(View.GONE, list.clearButton.getVisibility());
        assertEquals(View.INVISIBLE, list.noResultsView.getVisibility());

        // With the full list back, row 1 is the second employee, handed on as a parcelable
        // Employee with name and number.
        shadowOf(rows).performItemClick(1);
        Intent login = nextStarted(list);
        assertEquals(EmployeeLogin.class.getName(), login.getComponent().getClassName());
        Employee chosen = login.getParcelableExtra(AppConstants.selectedEmployeeKey);
        assertEquals("Anne Marsh", chosen.getName());
        assertEquals("1002", chosen.getEmployeeNumber());
        assertEquals("acme", login.getStringExtra(AppConstants.companyNameKey));
    }

    /**
     * Employees are built from name, picture path and number; the second name is upper-case to
     * test matching that ignores case.
     */
    private static EmployeeListAdapter adapter() {
        ArrayList<Employee> employees = new ArrayList<>(Arrays.asList(new Employee("Dana Lee", "", "1"),
                new Employee("ANNE Marsh", "", "2"), new Employee("Omar Haddad", "", "3")));
        return new EmployeeListAdapter(RuntimeEnvironment.getApplication(), R.layout.employee_list_item, employees);
    }

    @Test
    public void countMatchingIgnoresCaseAndCountsNothingForEmptyText() {
        EmployeeListAdapter adapter = adapter();
        // "an" matches the first name and the upper-case second one, giving 2; empty and null text
        // count 0 rather than everyone.
        assertEquals(2, adapter.countMatching("an"));
        assertEquals(1, adapter.countMatching("HADDAD"));
        assertEquals(0, adapter.countMatching("zz"));
        assertEquals(0, adapter.countMatching(""));
        assertEquals(0, adapter.countMatching(null));
    }

    @Test
    public void filterShowsOnlyMatchesAndEveryoneForEmptyText() throws Exception {
        EmployeeListAdapter adapter = adapter();
        // Filtering finishes asynchronously, so the count is awaited; mixed-case "oMaR" still
        // finds the third employee.
        adapter.getFilter().filter("oMaR");
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Omar Haddad", adapter.getItem(0).getName());
        // A null filter shows everyone again, and the filtered list then equals the full one.
        adapter.getFilter().filter(null);
        waitFor(() -> adapter.getCount() == 3);
        assertEquals(adapter.employees, adapter.filtered);
    }

    /**
     * fromLogout decides where back leads, as the back-key test shows.
     */
    private EmployeeLogin employeeLogin(boolean fromLogout) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeLogin.class);
        intent.putExtra(AppConstants.selectedEmployeeKey, new Employee("Dana Lee", "dana", "1001"));
        intent.putExtra(AppConstants.companyNameKey, "acme");
        intent.putExtra(AppConstants.fromLogoutKey, fromLogout);
        return start(EmployeeLogin.class, intent);
    }

    @Test
    public void employeeLoginRefusesAWrongPasswordThenLogsIn() throws Exception {
        EmployeeLogin login = employeeLogin(false);
        waitForServedPicture(login.findViewById(R.id.profile_image), "dana");
        // Login stays disabled until a password is typed.
        assertFalse(login.loginMenuItem.isEnabled());

        login.passwordEditText.setText("wrong");
        assertTrue(login.loginMenuItem.isEnabled());
        shadowOf(login).clickMenuItem(R.id.action_employee_login);
        waitFor(() -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the item is enabled again and the spinner hidden, so the user can
        // retry.
        assertTrue(login.loginMenuItem.isEnabled());
        assertEquals(View.INVISIBLE, login.progressBar.getVisibility());

        login.passwordEditText.setText("dana123");
        shadowOf(login).clickMenuItem(R.id.action_employee_login);
        Intent home = waitForNext(login);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // The session keeps the login flag, the company key and a hash, and the stored e-mail is
        // the employee number used to sign in.
        LoginPreferences session = new LoginPreferences(login);
        assertTrue(session.getLoginStatus());
        assertEquals("acme", session.getCompanyKey());
        assertEquals("1001", session.getUserEmail());
        assertTrue(session.getUserHash() != null);
        // No value in the "login" preferences may equal the password's Base64 form, so the
        // password is not kept even in encoded form.
        assertFalse(login.getSharedPreferences("login", Context.MODE_PRIVATE).getAll().containsValue(AppConstants.encodeBase64("dana123")));
    }

    @Test
    public void employeeLoginBackReturnsToTheListOrAfterLogoutToTheCompanyScreen() {
        EmployeeLogin fromList = employeeLogin(false);
        // When the screen was opened from the list, back only finishes it and starts nothing.
        fromList.onBackPressed();
        assertTrue(fromList.isFinishing());
        assertNull(nextStarted(fromList));

        EmployeeLogin afterLogout = employeeLogin(true);
        // After a logout, back opens the company screen with the company name filled in and sets
        // the static selectCompanyText.
        afterLogout.onBackPressed();
        Intent company = nextStarted(afterLogout);
        assertEquals(MainLoginScreen.class.getName(), company.getComponent().getClassName());
        assertEquals("acme", company.getStringExtra(AppConstants.companyNameKey));
        assertTrue(MainLoginScreen.selectCompanyText);
    }

    @Test
    public void emailLoginLogsInByEmailOrByNumber() throws Exception {
        // The e-mail screen accepts either an address or a bare number and stores whichever was
        // typed.
        for (String user : new String[] {"jo@northwind.example", "2001"}) {
            LoginWithEmail login = emailLogin("northwind", user, "jo-pass");
            assertTrue(login.loginMenuItem.isEnabled());
            shadowOf(login).clickMenuItem(R.id.action_login_with_email);
            assertEquals(HomeScreenActivity.class.getName(), waitForNext(login).getComponent().getClassName());
            assertEquals(user, new LoginPreferences(login).getUserEmail());
        }
    }

    @Test
    public void emailLoginRefusesAMalformedAddressAndAWrongPassword() throws Exception {
        // Each is rejected on the device with no request: no dot after the @, no @ at all, and
        // digits mixed with a letter.
        for (String address : new String[] {"jo@northwind", "jo.northwind.example", "12a4"}) {
            LoginWithEmail malformed = emailLogin("northwind", address, "jo-pass");
            shadowOf(malformed).clickMenuItem(R.id.action_login_with_email);
            assertEquals(address, malformed.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, malformed.progressBar.getVisibility());
        }

        LoginWithEmail wrong = emailLogin("northwind", "jo@northwind.example", "nope");
        // The done key on the password field also submits the login.
        wrong.passwordEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(wrong.loginMenuItem.isEnabled());
        assertNull(nextStarted(wrong));
        // A refused login leaves the stored login flag false.
        assertFalse(new LoginPreferences(wrong).getLoginStatus());
    }
}
