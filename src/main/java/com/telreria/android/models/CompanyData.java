package com.telreria.android.models;

import java.util.ArrayList;

public class CompanyData extends ResponseResult {
    /** "1" when the company's users are listed to pick from, anything else for e-mail login. */
    private String listView;
    private ArrayList<User> users;

    public String getListView() {
        return listView;
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
