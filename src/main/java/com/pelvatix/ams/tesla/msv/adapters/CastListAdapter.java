/*
 * Shows an array of cast and crew names as a list with one text row per entry, reusing recycled
 * rows through a ViewHolder stored in each row's tag.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;

public class CastListAdapter extends BaseAdapter {
    private static final String CLASSTAG = CastListAdapter.class.getSimpleName();

    private final String[] castCrewList;
    private final Context context;

    /**
     * The array is kept by reference. It must be non-null with non-null entries, because getCount
     * reads its length and getView trims each entry.
     */
    public CastListAdapter(Context context, final String castCrewList[]) {
        super();
        this.context = context;
        this.castCrewList = castCrewList;
    }

    @Override
    public int getCount() {
        return castCrewList.length;
    }

    @Override
    public Object getItem(int position) {
        return castCrewList[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id is only its index in the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String currentCast = castCrewList[position];
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered. Its ViewHolder goes into the
        // tag so later binds of that row skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msv_category_list_item, null);

            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.msv_category_name);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Trimming drops surrounding whitespace, so " Director " shows as "Director".
        holder.textView.setText(currentCast.trim());

        return convertView;
    }

    /**
     * Caches the row's single text view between binds.
     */
    static class ViewHolder {
        TextView textView;
    }

}
