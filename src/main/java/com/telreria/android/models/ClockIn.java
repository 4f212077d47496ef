/*
 * Clock-in reply type that declares no fields beyond ResponseResult's.
 */
package com.telreria.android.models;

public class ClockIn extends ResponseResult {
}
