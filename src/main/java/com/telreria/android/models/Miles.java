/*
 * Miles reply type that declares no fields beyond ResponseResult's.
 */
package com.telreria.android.models;

public class Miles extends ResponseResult {
}
