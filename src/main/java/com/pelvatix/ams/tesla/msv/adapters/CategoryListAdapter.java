/*
 * Binds a category list to rows that each show only the category's name. getView reuses recycled
 * rows and keeps each row's TextView in its tag.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.data.Category;

import java.util.List;

/**
 * Shows one category name per row, in list order. Item ids are positions, because the list
 * fragments use the id as the index into their category list.
 */
public class CategoryListAdapter extends BaseAdapter {

    private final List<Category> categoryList;
    private final Context context;

    public CategoryListAdapter(Context context, List<Category> categoryList) {
        super();
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Callers index their own category list with this id, so it must stay the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msv_category_list_item, null);
            textView = (TextView) convertView.findViewById(R.id.msv_category_name);
            // Holding the TextView in the tag spares a findViewById on every recycled row.
            convertView.setTag(textView);
        }
        else {
            textView = (TextView) convertView.getTag();
        }

        textView.setText(categoryList.get(position).getName());

        return convertView;
    }
}
