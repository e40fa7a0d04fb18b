package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jm.jy.R;

/**
 * The home screen's grid: one icon with its name per cell. When the grid has been laid out, its
 * rows share its height.
 */
public class MyMainGridAdapter extends BaseAdapter {

    private Context context;
    private String[] names;
    private int[] icons;
    private GridView gridView;

    public MyMainGridAdapter(Context context, String[] names, int[] icons, GridView gridView) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_gridview_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.grid_icon);
        TextView text = (TextView) convertView.findViewById(R.id.grid_text);
        icon.setImageResource(icons[position]);
        text.setText(names[position]);

        int columns = gridView.getNumColumns();
        int height = gridView.getHeight();
        if (columns > 0 && height > 0) {
            int rows = (getCount() + columns - 1) / columns;
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height / rows));
        }
        return convertView;
    }
}
