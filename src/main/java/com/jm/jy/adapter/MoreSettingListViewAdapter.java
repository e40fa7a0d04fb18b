/*
 * Reuses MoreSettingGridViewAdapter's icon-and-name rows for a list, passing only the list item
 * layout and its image and text view ids.
 */
package com.jm.jy.adapter;

import android.content.Context;

import com.jm.jy.R;

/**
 * The list of the settings screen: icon and name per row.
 */
public class MoreSettingListViewAdapter extends MoreSettingGridViewAdapter {

    public MoreSettingListViewAdapter(Context context, String[] names, int[] icons) {
        super(context, names, icons, R.layout.moresettings_lv_item, R.id.lv_image, R.id.lv_text);
    }
}
