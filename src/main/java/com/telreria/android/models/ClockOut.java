/*
 * Clock-out reply type that declares no fields beyond ResponseResult's.
 */
package com.telreria.android.models;

public class ClockOut extends ResponseResult {
}
