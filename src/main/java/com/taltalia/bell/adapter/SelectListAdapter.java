/*
 * Adapts a string array to single-choice rows, checking the row whose position equals
 * selectedIndex.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * A one-choice list: each item in a row, the selected one checked.
 */
public class SelectListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;
    /**
     * Public so a caller can move the check, which shows once the list is redrawn, for example
     * after notifyDataSetChanged. A value outside 0..length-1, such as -1, checks no row.
     */
    public int selectedIndex;

    public SelectListAdapter(Context context, String[] items, int selected) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selected;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which works because every row comes from the same
        // single-choice layout whose root is a CheckedTextView.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(items[position]);
        row.setChecked(position == selectedIndex);
        return row;
    }
}
