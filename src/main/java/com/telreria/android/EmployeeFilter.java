/*
 * Filters the adapter's full employee list by a case-insensitive substring match on the name, then
 * replaces the adapter's displayed items with the matches. Under Filter's contract,
 * performFiltering runs off the UI thread and only reads adapter.employees. publishResults runs on
 * the UI thread and rewrites the adapter's own item list.
 */
package com.telreria.android;

import android.widget.Filter;

import java.util.ArrayList;

class EmployeeFilter extends Filter {
    final EmployeeListAdapter adapter;

    EmployeeFilter(EmployeeListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        // A null or empty constraint returns the full list object itself, not a copy, so filtered
        // then refers to the same list as employees.
        if (constraint != null && constraint.length() > 0) {
            ArrayList<Employee> items = new ArrayList<>();

            for (int i = 0; i < adapter.employees.size(); i++) {
                // Both sides are lowercased, so "an" matches "Dana" and "ANN".
                if (adapter.employees.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                    items.add(adapter.employees.get(i));
                }
            }
            filterResults.count = items.size();
            filterResults.values = items;
        } else {
            filterResults.count = adapter.employees.size();
            filterResults.values = adapter.employees;
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint,
                                  FilterResults results) {
        adapter.filtered = (ArrayList<Employee>) results.values;
        adapter.notifyDataSetChanged();
        // clear then addAll swaps the shown rows for the result, while filtered keeps a reference
        // to it.
        adapter.clear();
        adapter.addAll(adapter.filtered);
        adapter.notifyDataSetChanged();
    }
}
