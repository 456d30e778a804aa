/*
 * Feeds a list view with one row per RowOneDay, filling the date, day, amount and percentage text
 * views of the row_item_day layout. The list passed to the constructor is kept by reference, so
 * changes made to it appear after notifyDataSetChanged. Each position is its own view type, so a
 * row's text is bound once, when its view is first inflated, and a recycled view is returned
 * unchanged.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class RowOneDayAdapter extends BaseAdapter {
    Context context;
    List<RowOneDay> rowItems;


    public RowOneDayAdapter(Context context, List<RowOneDay> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index that indexOf finds, that is, the first position holding an item
        // equal to this one.
        return rowItems.indexOf(getItem(position));
    }

    /**
     * Every position gets its own view type. The list therefore only hands back a recycled view to
     * the same position, and getView relies on this by binding text only when inflating. An empty
     * list still has one type, as a list view requires.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(getCount(), 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Types run from 0 to getCount() - 1, matching the count that getViewTypeCount reports.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            convertView = mInflater.inflate(R.layout.row_item_day, null);
            holder = new ViewHolder();
            holder.date_view = (TextView) convertView.findViewById(R.id.chart_dayrow_date);
            holder.day_view = (TextView) convertView.findViewById(R.id.chart_dayrow_day);
            holder.water_view = (TextView) convertView.findViewById(R.id.chart_dayrow_water);
            holder.perc_view = (TextView) convertView.findViewById(R.id.chart_dayrow_perc);
            RowOneDay row_pos = rowItems.get(position);
            holder.date_view.setText(row_pos.getDate());
            holder.day_view.setText(row_pos.getDay());
            holder.water_view.setText(row_pos.getWater());
            holder.perc_view.setText(row_pos.getPerc());
            convertView.setTag(holder);
        } else {
            // The holder is read back from the tag, and the view is returned as it is, without
            // rebinding.
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Caches the four text views of one row; it is stored as the row view's tag.
     */
    private class ViewHolder {
        TextView date_view;
        TextView day_view;
        TextView perc_view;
        TextView water_view;
    }
}
