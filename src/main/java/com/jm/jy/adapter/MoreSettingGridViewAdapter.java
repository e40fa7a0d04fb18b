package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jm.jy.R;

/**
 * The grid of the settings screen: icon and name per cell.
 */
public class MoreSettingGridViewAdapter extends BaseAdapter {

    private Context context;
    private String[] names;
    private int[] icons;

    public MoreSettingGridViewAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.moresetting_gv_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.gv_image)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.gv_text)).setText(names[position]);
        return convertView;
    }
}
