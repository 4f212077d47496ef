package com.telreria.android.models;

public class User {
    private String name;
    private String avatar;
    /** The employee number, which logs in in place of an e-mail address. */
    private String email;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }
}
