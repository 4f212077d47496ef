/*
 * Login reply that adds the user hash to ResponseResult's fields.
 */
package com.telreria.android.models;

public class Login extends ResponseResult {
    private String hashId;

    public String getHashId() {
        return hashId;
    }
}
