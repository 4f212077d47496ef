/*
 * Supplies grid cells for a list of employees, each showing the name and a circular avatar loaded
 * with Picasso. Rows are reused through a GridViewHolder kept in the view's tag, so findViewById
 * and the border styling run only when a new cell is inflated. An employee with no image key gets
 * the bundled unknown drawable. Otherwise the avatar URL is apiBaseUrl + getAvatarPath + key, with
 * the same drawable as the placeholder.
 */
package com.telreria.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EmployeeGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Employee> employees;

    public EmployeeGridAdapter(Context context, ArrayList<Employee> employees) {
        this.context = context;
        this.employees = employees;
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so item data is read from the employees list directly,
        // as getView does.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View row, ViewGroup viewGroup) {
        GridViewHolder gridViewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A null row means nothing can be recycled, so a new cell is inflated and its holder is
        // created and tagged once.
        if (row == null) {
            row = inflater.inflate(R.layout.employees_grid_items, null);
            gridViewHolder = new GridViewHolder(this);
            assert row != null;
            gridViewHolder.nameView = (TextView) row.findViewById(R.id.employee_name);
            gridViewHolder.imageView = (CircularImageView) row.findViewById(R.id.employee_image);
            gridViewHolder.imageView.setBorderRadius(1f);
            gridViewHolder.imageView.setBorderWidth(1);
            gridViewHolder.imageView.setBorderColor(Color.WHITE);
            row.setTag(gridViewHolder);
        }
        else {
            // A recycled row already carries its holder, so only the name and image are set below.
            gridViewHolder = (GridViewHolder) row.getTag();
        }
        gridViewHolder.nameView.setText(employees.get(i).name);
        // A null key and an empty key both fall back to the local unknown image.
        if (employees.get(i).getImageUrl() == null || employees.get(i).getImageUrl().equals("")) {
            Picasso.with(context).load(R.drawable.unknown).into(gridViewHolder.imageView);

        }
        else {
            Picasso.with(context).load(AppConstants.apiBaseUrl + AppConstants.getAvatarPath + employees.get(i).getImageUrl()).placeholder(context.getResources().getDrawable(R.drawable.unknown)).into(gridViewHolder.imageView);
        }
        return row;
    }
}
