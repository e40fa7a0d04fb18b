/*
 * Shows dial-pad search results, one inflated row per ContractBean with its name and phone; the
 * screen swaps in new results through updateListView, which redraws the list.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.android.packagelib.base.MyBaseAdapter;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.bean.ContractBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts matching what was typed on the dial pad: name and number.
 */
public class MySerachContactAdapter extends MyBaseAdapter<ContractBean> {

    public MySerachContactAdapter(Context context, List<ContractBean> list) {
        super(context);
        // A null list leaves the base adapter's own list in place instead of storing null.
        if (list != null) {
            this.list = list;
        }
    }

    /** 换成新的结果并刷新 */
    public void updateListView(List<ContractBean> list) {
        // Null becomes an empty list, so the adapter never holds a null list after this call.
        this.list = list == null ? new ArrayList<ContractBean>() : list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; both text views are set on every call so no
        // earlier contact stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contract_listview_item, parent, false);
        }
        ContractBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.contract_listview_item_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.contract_listview_item_phone)).setText(bean.getPhone());
        return convertView;
    }
}
