/*
 * Fills the home grid's cells through the base adapter, then stretches each cell so that all rows
 * together fill the grid's current height.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.jm.jy.R;

/**
 * The home screen's grid: one icon with its name per cell. When the grid has been laid out, its
 * rows share its height.
 */
public class MyMainGridAdapter extends MoreSettingGridViewAdapter {

    private GridView gridView;

    public MyMainGridAdapter(Context context, String[] names, int[] icons, GridView gridView) {
        super(context, names, icons, R.layout.main_gridview_item, R.id.grid_icon, R.id.grid_text);
        this.gridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        int columns = gridView.getNumColumns();
        int height = gridView.getHeight();
        if (columns > 0 && height > 0) {
            // Rounds up, so a partly filled last row still counts: 10 cells in 3 columns give 4
            // rows, and a 900px grid gives each cell 225px. Before the grid is laid out, the
            // column count or height is not positive and cells keep their layout's height.
            int rows = (getCount() + columns - 1) / columns;
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height / rows));
        }
        return convertView;
    }
}
