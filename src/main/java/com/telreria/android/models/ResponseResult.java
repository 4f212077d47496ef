/*
 * Base response model: status and message, filled by Gson, exposed through getters only.
 */
package com.telreria.android.models;

public class ResponseResult {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
