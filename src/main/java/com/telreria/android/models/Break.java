/*
 * Serializable start and end times of one break in a shift.
 */
package com.telreria.android.models;

import java.io.Serializable;

public class Break implements Serializable {
    /** "yyyy-MM-dd HH:mm:ss" */
    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
