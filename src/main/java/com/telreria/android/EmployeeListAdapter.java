/*
 * Backs a list of employees, each shown as a name plus a circular avatar, with typed search
 * through EmployeeFilter. Two lists coexist. employees is the full source handed in, while
 * ArrayAdapter's own item list is what getCount and getItem read. That own list starts empty,
 * since super gets no objects, and the filter fills it. filtered holds the last filter result.
 * countMatching counts matches against the full list without changing what is shown.
 */
package com.telreria.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EmployeeListAdapter extends ArrayAdapter<Employee> implements Filterable {
    private EmployeeFilter filter;
    ArrayList<Employee> employees;
    List filtered;
    private Context context;

    public EmployeeListAdapter(Context context, int resource, ArrayList<Employee> employees) {
        // No objects are passed to super, so the adapter shows no rows until items are added, for
        // example when the filter publishes results.
        super(context, resource);
        this.context = context;
        this.employees = employees;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ListViewHolder listViewHolder;
        // Reads from the adapter's own list, which after filtering holds the matches, not from
        // employees.
        Employee listViewItem = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated and its holder tagged only when there is no view to recycle.
        // Otherwise the stored holder is reused.
        if(row == null) {
            row = inflater.inflate(R.layout.employee_list_item, null);
            listViewHolder = new ListViewHolder(this);
            listViewHolder.imageView = (CircularImageView) row.findViewById(R.id.employee_image);
            listViewHolder.nameView = (TextView) row.findViewById(R.id.employee_name);
            listViewHolder.imageView.setBorderRadius(1f);
            listViewHolder.imageView.setBorderWidth(1);
            listViewHolder.imageView.setBorderColor(Color.WHITE);
            row.setTag(listViewHolder);
        }
        else {
            listViewHolder = (ListViewHolder) row.getTag();
        }
        listViewHolder.nameView.setText(listViewItem.getName());
        // A null or empty image key loads the local unknown drawable. Otherwise the avatar URL is
        // built from apiBaseUrl and getAvatarPath.
        if (listViewItem.getImageUrl() == null || listViewItem.getImageUrl().equals("")) {
            Picasso.with(context).load(R.drawable.unknown).into(listViewHolder.imageView);
        }
        else {
            Picasso.with(context).load(AppConstants.apiBaseUrl + AppConstants.getAvatarPath + listViewItem.getImageUrl()).placeholder(context.getResources().getDrawable(R.drawable.unknown)).into(listViewHolder.imageView);
        }

        return row;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily once and reused, so successive filter calls share one
        // instance.
        if (filter == null){
            filter = new EmployeeFilter(this);
        }
        return filter;
    }

    public int countMatching(String text){

        int count = 0;
        // Uses the same case-insensitive substring rule as EmployeeFilter, but null or empty text
        // gives 0 rather than the full size. For example, "jo" against "John", "Jo Ann" and "Mary"
        // gives 2.
        if (text != null && text.length() > 0) {
            ArrayList<Employee> items = new ArrayList<>();

            for (int i = 0; i < employees.size(); i++) {
                if (employees.get(i).getName().toLowerCase().contains(text.toLowerCase())) {
                    items.add(employees.get(i));
                }
            }
            count = items.size();
        } else {
            count = 0;
        }
        return count;
    }
}
