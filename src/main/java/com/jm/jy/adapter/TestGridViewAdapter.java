/*
 * Shows a post's picture thumbnails in a grid: each cell loads its thumbnail URL through the
 * shared ImageLoader and is sized to a square computed once in the constructor.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import com.android.packagelib.base.MyBaseAdapter;
import android.widget.ImageView;

import com.jm.jy.R;
import com.jm.jy.bean.FriendDynicBean;
import com.jm.jy.utils.SysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A post's pictures as square thumbnails: a third of the screen width less 99dp each.
 */
public class TestGridViewAdapter extends MyBaseAdapter<FriendDynicBean.files> {

    private int wh;

    public TestGridViewAdapter(Context context, List<FriendDynicBean.files> files) {
        super(context);
        if (files != null) {
            list = files;
        }
        // Integer math: if the screen is 1080px wide and 99dp comes to 297px, each side is (1080 -
        // 297) / 3 = 261px.
        wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        ImageLoader.getInstance().displayImage(list.get(position).thumbnails_phone, imageView);
        // Set on every call, recycled views included, so each cell stays wh by wh whatever the
        // item layout says.
        convertView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
        return convertView;
    }
}
