/*
 * Shared constants and small static helpers. They hold the string keys used for SharedPreferences
 * entries, Intent extras and fragment arguments, and the path segments appended to the API base
 * URL. The helpers set up an action bar, Base64-encode a string, look up the active network, and
 * split a User list into parallel name, avatar and email lists. There are no instances; everything
 * is a public static member that other classes read directly.
 */
package com.telreria.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBar;
import android.util.Base64;

import com.telreria.android.models.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AppConstants {

    /**
     * Keys for per-user values: LoginPreferences stores the user hash under userHashKey, and
     * ProfileDialogFragment reads imagePathKey and userNameKey from its arguments bundle.
     */
    public static String userHashKey = "userHashKey";
    public static String userNameKey = "userNameKey";
    public static String userFullNameKey = "userFullNameKey";
    public static String imagePathKey = "imagePathKey";
    public static String isUserClockInKey = "isUserClockIn";
    public static String clockInHoursKey = "clockInHours";
    public static String isUserBreakKey = "isUserBreak";
    public static String breakStartKey = "breakStart";

    /**
     * Snake-case keys used in the "login" preferences file and as Intent extras; noteKey,
     * companyTypeKey and userEmailKey are the ones LoginPreferences reads and writes.
     */
    public static String companyNameKey = "company_name";
    public static String timeZoneKey = "time_zone";
    public static String breakTimeKey = "break_time";
    public static String clockInTimeKey = "clockIn_time";
    public static String dayOfLastShiftKey = "day_of_last_shift";
    public static String noteKey = "note";
    public static String milesKey = "miles";
    public static String loginStatusKey = "login_status";
    public static String userNameBase64Key = "userNameBase64";
    public static String passwordBase64Key = "passwordBase64";
    /**
     * Holds the same text as companyKeyKey below, so both constants address one stored entry.
     */
    public static String companyKeyPref = "companyKey";
    public static String allowAddMilesKey = "allow_add_miles";
    public static String allowAddNoteKey = "allow_add_note";
    public static String durationKey = "duration";
    public static String realCompanyNameKey = "real_companyName";
    public static String companyTypeKey = "company_type";
    public static String selectedEmployeeNameKey = "selected_employee_name";
    public static String selectedEmployeeImagePathKey = "selected_employee_image_path";
    public static String selectedEmployeeEmailKey = "selected_employee_email";
    public static String userEmailKey = "user_email";
    public static String employeesNameListKey = "employees_name_list";
    public static String employeesImagePathListKey = "employees_image_path_list";
    public static String employeesEmailListKey = "employees_email_list";
    public static String selectedEmployeeKey = "selectedEmployee";
    public static String usersJsonKey = "users_json";
    public static String shiftLocalDate = "shiftLocalDate";
    public static String companyKeyKey = "companyKey";


    /**
     * Base URL shared by the Retrofit client in NetworkManager and the avatar URL built in
     * ProfileDialogFragment; Retrofit rejects a base URL that does not end in "/".
     */
    public static String apiBaseUrl = "https://api.timeclock.example/webservice/mobileApi/";
    /**
     * Each segment ends in "/", so a value appended directly becomes the next path segment;
     * getAvatarPath followed by "a.png" gives getAvatar/a.png under the base URL.
     */
    public static String logoutPath = "logout/";
    public static String clockInPath = "clockIn/";
    public static String clockOutPath = "clockOut/";
    public static String startBreakPath = "startBreak/";
    public static String endBreakPath = "endBreak/";
    public static String getShiftDetailsPath = "getShiftDetails/";
    public static String getAvatarPath = "getAvatar/";
    public static String setMilesPath = "setMiles/";

    /**
     * Intent extra keys; ProfileDialogFragment sets fromLogoutKey to true when it opens a login
     * screen after logout.
     */
    public static String fromLogoutKey = "from_logout";
    public static String distanceTypeKey = "distanceTypeKey";
    public static String userDataKey = "userDataKey";
    public static String shiftDetailsKey = "shiftDetailsKey";

    /**
     * The title is applied only when showTitleEnabled is true; with false the title argument is
     * ignored and any earlier title is left in place.
     */
    public static void setupActionBar(ActionBar actionBar, String title, boolean setDisplayHomeAsUpEnabled, boolean setDisplayShowCustomEnabled, boolean showTitleEnabled) {
        actionBar.setDisplayHomeAsUpEnabled(setDisplayHomeAsUpEnabled);
        actionBar.setDisplayShowCustomEnabled(setDisplayShowCustomEnabled);
        actionBar.setDisplayShowTitleEnabled(showTitleEnabled);
        if (showTitleEnabled)
            actionBar.setTitle(title);
    }


    // Encoding in Base64
    public static String encodeBase64(String stringToBeEncoded) {

        byte[] bytes = null;
        try {
            // Every Java platform must support UTF-8, so the catch branch is not expected to run.
            bytes = stringToBeEncoded.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the output on one line with no trailing newline; for "ab" the bytes 0x61
        // 0x62 encode to "YWI=".
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Asks ConnectivityManager for the active network; the result is null when no network is
     * active, so callers must check it before use.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Appends without clearing: each user's name, avatar and email are added to the end of the
     * three lists, so index i matches across lists only if they start at equal sizes. Two users on
     * empty lists leave two entries in each list. The email list is the third parameter, the image
     * list the fourth.
     */
    public static void fillUserLists(ArrayList<User> objects, ArrayList<String> employeesNameList, ArrayList<String> employeesEmailList, ArrayList<String> employeesImagePathList) {
        for (int i = 0; i < objects.size(); i++) {
            employeesNameList.add(objects.get(i).getName());
            employeesImagePathList.add(objects.get(i).getAvatar());
            employeesEmailList.add(objects.get(i).getEmail());
        }
    }

}
