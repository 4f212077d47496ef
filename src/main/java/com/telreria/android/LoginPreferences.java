/*
 * Typed access to the private "login" SharedPreferences file, holding the login flag, user name,
 * company key and type, email, user hash, shift note and a JSON copy of the user list. Each setter
 * opens an editor, changes one key and calls commit, which writes to disk before returning.
 * Getters return false or null when a key was never stored. ProfileDialogFragment uses it on
 * logout to clear the flag and the note and to pick the next screen from the company type.
 */
package com.telreria.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telreria.android.models.User;

import java.util.ArrayList;

public class LoginPreferences {

    /**
     * Opened once in the constructor; every accessor in this class reads or writes this one file.
     */
    private SharedPreferences preferences;
    private Context context;

    public LoginPreferences(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public void setLoginStatus(boolean status) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.loginStatusKey, status);
        editor.commit();
    }

    public boolean getLoginStatus() {
        // Defaults to false, so a fresh install counts as logged out.
        return preferences.getBoolean(AppConstants.loginStatusKey, false);
    }

    public void setUserNameBase64(String usernameBase64) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.userNameBase64Key, usernameBase64);
        editor.commit();
    }

    public void setPasswordBase64(String passwordBase64) {
        // The password is not kept: Base64 in plain preferences gives it to anyone who reads them.
        // The session rests on the user hash. An earlier kept password is removed.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(AppConstants.passwordBase64Key);
        editor.commit();
    }

    public void setCompanyKey(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.companyKeyPref, key);
        editor.commit();
    }

    public String getCompanyKey() {
        // Null until setCompanyKey has stored a value.
        return preferences.getString(AppConstants.companyKeyPref, null);
    }

    public void setCompanyType(String companyType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.companyTypeKey, companyType);
        editor.commit();
    }

    public String getCompanyType() {
        // Null until a company type is stored; ProfileDialogFragment compares this value with "1"
        // on logout.
        return preferences.getString(AppConstants.companyTypeKey, null);
    }

    public void setUserEmail(String userEmail) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.userEmailKey, userEmail);
        editor.commit();
    }

    public String getUserEmail() {
        return preferences.getString(AppConstants.userEmailKey, null);
    }

    public void setUserHash(String userHash) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.userHashKey, userHash);
        editor.commit();
    }

    public String getUserHash() {
        return preferences.getString(AppConstants.userHashKey, null);
    }

    /**
     * Storing null removes the entry, which is what ProfileDialogFragment does on logout, so
     * getNote then returns null.
     */
    public void setNote(String note) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.noteKey, note);
        editor.commit();
    }

    public String getNote() {
        return preferences.getString(AppConstants.noteKey, null);
    }

    /**
     * Gson writes the whole list as one JSON array string under usersJsonKey; a two-user list
     * becomes a two-element array, and each call replaces the list saved before.
     */
    public void saveUsers(ArrayList<User> users) {
        SharedPreferences.Editor editor = preferences.edit();

        // serialize the user list to JSON
        Gson gson = new Gson();
        String usersJson = gson.toJson(users);

        editor.putString(AppConstants.usersJsonKey, usersJson);
        editor.commit();
    }
}
