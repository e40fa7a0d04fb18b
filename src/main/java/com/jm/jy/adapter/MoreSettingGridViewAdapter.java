/*
 * Feeds a grid or list from parallel arrays of names and icon resources, one cell per index. The
 * public constructor uses the settings grid layout. The protected constructor lets subclasses
 * supply another layout together with its image and text view ids. getView inflates that layout
 * only when no recycled view is given, then fills it by position.
 */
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
 * The grid of the settings screen: icon and name per cell. The screen's list and the home grid
 * show the same in their own item layouts.
 */
public class MoreSettingGridViewAdapter extends BaseAdapter {

    private Context context;
    private String[] names;
    private int[] icons;
    private int layout;
    private int imageId;
    private int textId;

    public MoreSettingGridViewAdapter(Context context, String[] names, int[] icons) {
        this(context, names, icons, R.layout.moresetting_gv_item, R.id.gv_image, R.id.gv_text);
    }

    protected MoreSettingGridViewAdapter(Context context, String[] names, int[] icons, int layout,
                                         int imageId, int textId) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.layout = layout;
        this.imageId = imageId;
        this.textId = textId;
    }

    @Override
    public int getCount() {
        // The count follows names, so icons must be at least as long: 6 names need 6 icons, or
        // getView throws at the first missing index.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the arrays carry no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views are reused as they are, which works because every cell uses the same
            // layout.
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((ImageView) convertView.findViewById(imageId)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(textId)).setText(names[position]);
        return convertView;
    }
}
