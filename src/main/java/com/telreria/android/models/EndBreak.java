/*
 * End-of-break reply type that declares no fields beyond ResponseResult's.
 */
package com.telreria.android.models;

public class EndBreak extends ResponseResult {
}
