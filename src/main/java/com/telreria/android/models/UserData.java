/*
 * Holds what the home screen needs about one user: profile and company, time zone, the miles and
 * shift-note permissions with the distance unit, and the current shift state with its running
 * times. Every field is read through a getter, and none has a setter.
 */
package com.telreria.android.models;

public class UserData extends ResponseResult {
    /** Null when the user was found. */
    private String errorMessage;
    private String name;
    private String imagePath;
    private String companyName;
    /** A TimeZone id. */
    private String timezone;
    private long scheduledWorkTime;
    /**
     * Together with allowAddShiftNote, this decides which of the note and miles areas the home
     * screen shows.
     */
    private boolean allowAddMiles;
    private boolean allowAddShiftNote;
    /** "1" miles, "2" kilometres. */
    private String distanceType;
    private boolean clockIn;
    private boolean onBreak;
    /** Time worked in the open shift, "H.M.S". */
    private String clockInTime;
    /** The running break so far, "H:M:S". */
    private String breakTime;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getScheduledWorkTime() {
        return scheduledWorkTime;
    }

    public boolean isAllowAddMiles() {
        return allowAddMiles;
    }

    public boolean isAllowAddShiftNote() {
        return allowAddShiftNote;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public boolean isClockIn() {
        return clockIn;
    }

    /**
     * Reads onBreak; the getter's name drops the "on".
     */
    public boolean isBreak() {
        return onBreak;
    }

    public String getClockInTime() {
        return clockInTime;
    }

    public String getBreakTime() {
        return breakTime;
    }
}
