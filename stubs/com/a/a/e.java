/*
 * Stand-in for the JSON writer that the app calls as com.a.a.e, a library that no registry serves
 * under this name. new e().a(object) hands on to Gson's toJson.
 */
package com.a.a;

import com.google.gson.Gson;

public class e {
    private final Gson gson = new Gson();

    public String a(Object object) {
        return gson.toJson(object);
    }
}
