/*
 * Supplies the dial pad's fixed keys: each row inflates one key view showing the digit or symbol
 * from NUMBERS and the letters at the same index in LETTERS.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jm.jy.R;

/**
 * The dial pad's 12 keys: 1-9, *, 0, #, each with its letters.
 */
public class PhoneNumberAdapter extends BaseAdapter {

    private static final String[] NUMBERS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    /**
     * Must keep the same length and order as NUMBERS: index 1 gives key "2" the letters "ABC", and
     * keys without letters show no text.
     */
    private static final String[] LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};

    private Context context;

    public PhoneNumberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NUMBERS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the key's text, e.g. position 10 gives "0", so a click handler can read the
        // pressed key from the adapter.
        return NUMBERS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_popup_diaitem, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(NUMBERS[position]);
        ((TextView) convertView.findViewById(R.id.tv_letter)).setText(LETTERS[position]);
        return convertView;
    }
}
