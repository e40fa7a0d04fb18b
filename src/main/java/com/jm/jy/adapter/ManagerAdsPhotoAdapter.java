/*
 * Feeds a photo grid where each photo in list gets a cell and one extra cell after them acts as an
 * add button, so the grid never shows zero cells. getCount reports that extra cell, and getView
 * recognises it as the position equal to the list size and shows the add icon there, while the
 * other cells load their photo through ImageLoader.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.packagelib.base.MyBaseAdapter;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

public class ManagerAdsPhotoAdapter<T> extends MyBaseAdapter<T> {

    /**
     * Rebound on every getView call to the current cell's image, so it carries no state from one
     * cell to the next.
     */
    ImageView item_photo_image;

    public ManagerAdsPhotoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        //当第一次执行时就是加号。那么数目就要添加1
        if (null != list && list.size() > 0) {
            // One more than the photos, for the trailing add cell: three photos give four cells.
            return list.size() + 1;
        } else if (list.size() == 0 || null == list) {
            // With no photos the grid holds only the add cell.
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_managerads_gridview, parent, false);
        }

        item_photo_image = ViewHolder.getViewID(convertView,R.id.item_managerads_imageview);
        // Only the last cell matches, e.g. position 3 when three photos sit at positions 0 to 2.
        if (position == list.size()) {
            item_photo_image.setImageResource(R.drawable.icon_add);
            item_photo_image.setVisibility(View.VISIBLE);
            if (list.size() == 1){
                PhotoModel model = (PhotoModel) list.get(0);
                // When the only item has media type "shelterimg", the add cell is hidden; otherwise
                // it shows, whatever a recycled view held.
                if ("shelterimg".equals(model.getMediaType())){
                    item_photo_image.setVisibility(View.GONE);
                }
            }
        } else {
            PhotoModel model = (PhotoModel) list.get(position);
            item_photo_image.setVisibility(View.VISIBLE);
            if (model.getOriginalPath().startsWith("http://")) {
                ImageLoader.getInstance().displayImage(model.getOriginalPath(), item_photo_image, NtsApplication.defaultOptions);
            } else {
                ImageLoader.getInstance().displayImage("file://" + model.getOriginalPath(), item_photo_image);
            }

        }
        return convertView;
    }

}
