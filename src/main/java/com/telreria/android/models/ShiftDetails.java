/*
 * Holds one shift: its clock-in and clock-out times, length, miles, note, breaks and the details
 * of any request on it, each behind a plain getter with no setters. Because it is Serializable, as
 * Break is, a whole shift with its break list can go into a Bundle or an Intent extra.
 */
package com.telreria.android.models;

import java.io.Serializable;
import java.util.ArrayList;

/** One shift; the date-times are "yyyy-MM-dd HH:mm:ss" and the duration "H.MM". */
public class ShiftDetails extends ResponseResult implements Serializable {
    private String errorMessage;
    private String clockInDateTime;
    /**
     * Set once the shift is closed; the clock-out test checks that it is non-null then.
     */
    private String clockOutDateTime;
    private String duration;
    private String miles;
    private String note;
    private boolean request;
    private String requestStatus;
    private String requestDate;
    private String requestReason;
    private String requestType;
    /**
     * One Break per break taken; as the end-of-break test shows, one start and end adds one entry.
     */
    private ArrayList<Break> breaks;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getClockInDateTime() {
        return clockInDateTime;
    }

    public String getClockOutDateTime() {
        return clockOutDateTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getMiles() {
        return miles;
    }

    public String getNote() {
        return note;
    }

    public boolean isRequest() {
        return request;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestReason() {
        return requestReason;
    }

    public String getRequestType() {
        return requestType;
    }

    public ArrayList<Break> getBreaks() {
        return breaks;
    }
}
