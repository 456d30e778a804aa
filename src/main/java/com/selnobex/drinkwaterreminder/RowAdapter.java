/*
 * Supplies a ListView with one row per RowItem, binding its time text, amount text and delete
 * picture. Each row view is inflated once, its three child views are cached in a ViewHolder kept
 * in the view's tag, and recycled rows reuse that holder. The constructor keeps the caller's list
 * itself, not a copy.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for today's drink rows (time, amount, delete picture).
 */
public class RowAdapter extends BaseAdapter {
    Context context;
    List<RowItem> rowItems;

    public RowAdapter(Context context, List<RowItem> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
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
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its child views are looked up once.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.row_item, null);
            holder = new ViewHolder();
            holder.time_view = (TextView) convertView.findViewById(R.id.row_time);
            holder.water_view = (TextView) convertView.findViewById(R.id.row_water);
            holder.delete_view = (ImageView) convertView.findViewById(R.id.row_delete);
            convertView.setTag(holder);
        } else {
            // A recycled row always comes from this method, so its tag holds the holder set when
            // the row was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set on every call because a recycled row still shows the item it
        // was last bound to.
        RowItem row_pos = rowItems.get(position);
        holder.time_view.setText(row_pos.get_Time());
        holder.water_view.setText(row_pos.get_Water());
        holder.delete_view.setImageDrawable(row_pos.get_Delete_pic_id());
        return convertView;
    }

    private class ViewHolder {
        TextView time_view;
        TextView water_view;
        ImageView delete_view;
    }
}
