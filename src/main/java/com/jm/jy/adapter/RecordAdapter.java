/*
 * Binds each call-log map to a card row: name, number, call type and date as text, plus an icon
 * chosen from the type string.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.android.packagelib.base.MyBaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jm.jy.R;

import java.util.List;
import java.util.Map;

/**
 * The call log list. Each map holds "name", "number", "type" (来电 / 去电 / 未接来电, or absent)
 * and "date".
 */
public class RecordAdapter extends MyBaseAdapter<Map<String, Object>> {

    /** Shows list itself, so the caller's changes to it show after notifyDataSetChanged. */
    public RecordAdapter(Context context, List<Map<String, Object>> list) {
        super(context);
        if (list != null) {
            // A null list leaves the base adapter's own list in place.
            this.list = list;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_card_item, parent, false);
        }
        Map<String, Object> item = list.get(position);
        // Missing values show as no text through text(); the type string is kept to pick the icon
        // below.
        String type = text(item.get("type"));
        ((TextView) convertView.findViewById(R.id.callname)).setText(text(item.get("name")));
        ((TextView) convertView.findViewById(R.id.phone)).setText(text(item.get("number")));
        ((TextView) convertView.findViewById(R.id.calls)).setText(type);
        ((TextView) convertView.findViewById(R.id.time)).setText(text(item.get("date")));

        ImageView icon = (ImageView) convertView.findViewById(R.id.callog_image);
        if ("来电".equals(type)) {
            icon.setImageResource(R.drawable.call_coming);
        } else if ("去电".equals(type)) {
            icon.setImageResource(R.drawable.call_ougoing);
        } else if ("未接来电".equals(type)) {
            icon.setImageResource(R.drawable.call_missing);
        } else {
            // Any other type, an absent one included, clears the icon so a recycled row does not
            // keep the previous call's picture.
            icon.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Turns any value into its toString form and null into no text, so setText never gets null.
     */
    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }
}
