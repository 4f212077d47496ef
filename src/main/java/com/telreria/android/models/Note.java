/*
 * Note reply whose status and message come from ResponseResult.
 */
package com.telreria.android.models;

public class Note extends ResponseResult {
}
