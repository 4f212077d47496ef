/*
 * Declares no fields or methods, so it carries exactly what ResponseResult carries.
 */
package com.telreria.android.models;

public class StartBreak extends ResponseResult {
}
