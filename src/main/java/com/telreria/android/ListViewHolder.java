/*
 * Holds one list row's name and avatar views, stored in the row tag by EmployeeListAdapter for
 * reuse.
 */
package com.telreria.android;

import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;

class ListViewHolder {
    TextView nameView;
    CircularImageView imageView;
    final EmployeeListAdapter adapter;

    public ListViewHolder(EmployeeListAdapter adapter) {
        this.adapter = adapter;
    }
}
