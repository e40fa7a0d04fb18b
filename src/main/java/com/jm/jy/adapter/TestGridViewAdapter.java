package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jm.jy.R;
import com.jm.jy.bean.FriendDynicBean;
import com.jm.jy.utils.SysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's pictures as square thumbnails: a third of the screen width less 99dp each.
 */
public class TestGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<FriendDynicBean.files> files;
    private int wh;

    public TestGridViewAdapter(Context context, List<FriendDynicBean.files> files) {
        this.context = context;
        this.files = files == null ? new ArrayList<FriendDynicBean.files>() : files;
        wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        ImageLoader.getInstance().displayImage(files.get(position).thumbnails_phone, imageView);
        convertView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
        return convertView;
    }
}
