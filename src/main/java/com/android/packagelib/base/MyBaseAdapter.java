/*
 * Base for list adapters: items live in a list that starts empty and is only added to or removed
 * from, every change refreshes the views, and ViewHolder caches each item view's children in its
 * tag.
 */
package com.android.packagelib.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items that is never null. Subclasses write getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list = new ArrayList<T>();

    public MyBaseAdapter(Context context) {
        this.context = context;
    }

    public List<T> getList() {
        return list;
    }

    /** Appends the items to the list and refreshes the views. */
    public void setList(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..getCount()-1, otherwise List.remove throws.
     */
    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a remove every later item gets a new id.
        return position;
    }

    /**
     * Finds the child views of a list item once and keeps them in the item view's tag.
     */
    public static class ViewHolder {

        @SuppressWarnings("unchecked")
        public static <V extends View> V getViewID(View view, int id) {
            // On a view with no tag, a SparseArray is put into the tag; a later call for the same
            // id returns the child found the first time without searching again.
            Object tag = view.getTag();
            SparseArray<View> holder;
            if (tag instanceof SparseArray) {
                holder = (SparseArray<View>) tag;
            } else if (tag == null) {
                holder = new SparseArray<View>();
                view.setTag(holder);
            } else {
                // The tag holds something else: look the view up each time.
                return (V) view.findViewById(id);
            }
            View child = holder.get(id);
            if (child == null) {
                child = view.findViewById(id);
                holder.put(id, child);
            }
            return (V) child;
        }
    }
}
