/*
 * Value object holding three strings (name, image URL, employee number) that can be written to an
 * Android Parcel and read back, so it can travel in Intents and Bundles. writeToParcel and the
 * Parcel constructor must agree on layout: both use one three-element string array in the order
 * name, imageUrl, employeeNumber.
 */
package com.telreria.android;

import android.os.Parcel;
import android.os.Parcelable;

public class Employee implements Parcelable {
    String name;
    String imageUrl;
    String employeeNumber;

    public Employee(String name, String imageUrl, String employeeNumber) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.employeeNumber = employeeNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    /**
     * The platform uses CREATOR to rebuild instances and arrays when reading parcels.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Employee(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Employee[size];
        }
    };

    public Employee(Parcel in) {
        // The array has to be sized 3 to match what writeToParcel wrote, because readStringArray
        // fails when the lengths differ.
        String[] data = new String[3];
        in.readStringArray(data);

        name = data[0];
        imageUrl = data[1];
        employeeNumber = data[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] { name , imageUrl, employeeNumber});
    }
}
