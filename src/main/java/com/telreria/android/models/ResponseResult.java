package com.telreria.android.models;

public class ResponseResult {
}
