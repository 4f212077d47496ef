/*
 * Holds the name and avatar views of one grid cell, which EmployeeGridAdapter stores in the row
 * tag for reuse.
 */
package com.telreria.android;

import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;

public class GridViewHolder {
    TextView nameView;
    CircularImageView imageView;
    final EmployeeGridAdapter adapter;

    public GridViewHolder(EmployeeGridAdapter adapter) {
        this.adapter = adapter;
    }
}
