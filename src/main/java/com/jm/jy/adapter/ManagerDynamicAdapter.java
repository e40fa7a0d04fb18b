/*
 * Binds post rows, each with author name, text, a formatted time and a media area showing either
 * thumbnails or one video frame. getView picks the media mode, initInfoImages sizes a nested grid
 * by thumbnail count and fills it through GridViewAdapter, and getVideoThumbnail reads or builds a
 * cached first frame on a pool thread. Taps on a single image or grid cell reach LookBigImage,
 * which opens a full-screen viewer over the post's imgurl list, while a tap on a video row opens
 * the video screen. The view fields are shared by all rows and describe only the row being bound.
 */
package com.jm.jy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.customview.CircleImageView;
import com.bralevo.lib.util.BitmapUtil;
import com.bralevo.lib.util.ThreadPoolUtil;
import com.bralevo.lib.util.ToastUtil;
import com.jm.jy.R;
import com.jm.jy.actvity.ImageBigManagerActivity;
import com.jm.jy.actvity.ManagerDynamicVideoActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.ManagerDynamicBean;
import com.jm.jy.myview.MyGridView;
import com.jm.jy.utils.DateUtils;
import com.android.packagelib.utils.MD5Util;
import com.jm.jy.utils.SysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ManagerDynamicAdapter<T> extends MyBaseAdapter<T> {

    private Activity context;
    /**
     * imgOne serves as both the single-image view and the video frame view; its tag under
     * managerItem_oneImg records which video path it is waiting for.
     */
    private ImageView imgPlay, imgOne;
    private MyGridView myGridView;
    private GridViewAdapter gridViewAdapter;
    /**
     * Side length in pixels of one thumbnail cell: screen width less 99 dp, split three ways. If
     * the screen is 1080 px and 99 dp converts to 297 px, wh is 261.
     */
    private int wh;
    private RelativeLayout relativeLayoutImg;

    public TextView txtName;
    public TextView txtContent;
    public TextView txtTime;
    public CircleImageView circleImageView;

    public ManagerDynamicAdapter(Activity context) {
        super(context);
        this.context = context;
        wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ManagerDynamicBean info = (ManagerDynamicBean) list.get(position);
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_manager_dynamic_item, parent, false);
        }

        circleImageView = ViewHolder.getViewID(convertView, R.id.managerItem_header);
        txtName = ViewHolder.getViewID(convertView, R.id.managerItem_name);
        txtContent = ViewHolder.getViewID(convertView, R.id.managerItem_content);
        txtTime = ViewHolder.getViewID(convertView, R.id.managerItem_time);
        imgOne = ViewHolder.getViewID(convertView, R.id.managerItem_oneImg);
        imgPlay = ViewHolder.getViewID(convertView, R.id.managerItem_playVideo);
        myGridView = ViewHolder.getViewID(convertView, R.id.managerItem_gridview);
        relativeLayoutImg = ViewHolder.getViewID(convertView, R.id.relativeLayoutImg);

        myGridView.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });

        // Built on each bind, so the handler captures this row's info and position instead of
        // reading the shared fields.
        imgOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On tap a video URL wins over images; without one, only a row with exactly one
                // thumbnail opens the viewer, at index 0.
                if (!TextUtils.isEmpty(info.videourl)) {
                    Intent intent = new Intent(context, ManagerDynamicVideoActivity.class);
                    intent.putExtra("manager_videoPath", info.videourl);
                    context.startActivity(intent);
                } else {
                    if (null != info.img_thumb && info.img_thumb.size() == 1) {
                        LookBigImage(position, 0);
                    }
                }
            }
        });


        // Concatenating with "" turns a null field into the text "null".
        txtName.setText("" + info.appname);
        txtContent.setText("" + info.content);
        // An empty or null created value clears the time, so a recycled row does not keep another
        // post's time.
        if (TextUtils.isEmpty(info.created)) {
            txtTime.setText("");
        } else {
            txtTime.setText(DateUtils.getTime(info.created));
        }

        // Thumbnails take priority over video, so a post with both shows images and hides the play
        // icon. imgOne waits for no video frame until getVideoThumbnail names one.
        imgOne.setTag(R.id.managerItem_oneImg, null);
        if (null != info.img_thumb && info.img_thumb.size() > 0) {
            relativeLayoutImg.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.GONE);
            initInfoImages(position);
        } else if (!TextUtils.isEmpty(info.videourl)) {
            // a recycled row may come with the image area hidden or a grid shown
            relativeLayoutImg.setVisibility(View.VISIBLE);
            myGridView.setVisibility(View.GONE);
            imgOne.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.VISIBLE);
            getVideoThumbnail(imgOne, info.videourl);
        } else {
            // Rows with neither thumbnails nor a video hide the whole media area.
            relativeLayoutImg.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void LookBigImage(int position, int index) {

        // Full-size URLs come from imgurl, not img_thumb; the caller's index is passed on
        // unchanged as the viewer's start position.
        List<String> urlList = ((ManagerDynamicBean) list.get(position)).imgurl;

        // A null or empty URL list shows a toast and opens nothing.
        if (null == urlList || urlList.size() == 0) {
            ToastUtil.show("没有大图");
            return;
        }

        Intent intent = new Intent(context, ImageBigManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", index);
        // The cast succeeds only when the runtime list type implements Serializable; the viewer
        // receives the index and URLs under "image_index" and "image_urls".
        bundle.putSerializable("image_urls", (Serializable) urlList);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Serves one post's thumbnail URLs to the nested grid, one square cell per URL.
     */
    class GridViewAdapter extends BaseAdapter {

        private Activity context;
        private int wh;
        private List<String> list;

        public GridViewAdapter(Activity context, List<String> list) {
            this.context = context;
            // Same formula as the outer adapter's wh, so cell size and the grid width set in
            // initInfoImages agree.
            wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (null == view) {
                holder = new Holder();
                // Inflated without a parent, so the cell gets no layout params from XML; the
                // AbsListView params set below give it its size.
                view = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            ImageLoader.getInstance().displayImage(list.get(i), holder.imageView);
            // Reapplied on every bind, recycled views included, forcing each cell to wh by wh
            // pixels.
            view.setLayoutParams(new AbsListView.LayoutParams(wh, wh));

            return view;
        }

        class Holder {
            ImageView imageView;
        }
    }

    /**
     * <br>  功能简述:  设置显示图片的View的大小
     *
     * @param position
     */
    private void initInfoImages(int position) {
        // Stays 0 for a single thumbnail, leaving the hidden grid zero wide.
        int wLine=0;
        ManagerDynamicBean info = (ManagerDynamicBean) list.get(position);
        int size = info.img_thumb.size();
        // With one thumbnail it goes into imgOne with the default options and the grid is hidden.
        if (size == 1) {
            myGridView.setVisibility(View.GONE);
            imgOne.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(info.img_thumb.get(0), imgOne, NtsApplication.defaultOptions);
        } else {
            // Two or four thumbnails use two columns, so four fill a 2 by 2 block; width is two
            // cells plus one 2 dp gap, so with wh 261 and 2 dp as 6 px the grid is 528 px wide.
            if (size == 2 || size == 4) {
                wLine = wh * 2 + SysUtils.Dp2Px(context, 2);
                myGridView.setNumColumns(2);
                imgOne.setVisibility(View.GONE);
                myGridView.setVisibility(View.VISIBLE);
            } else {
                // Three, or any other count above one, uses three columns: three cells plus two
                // gaps, 783 + 12 = 795 px with the same numbers.
                wLine = wh * 3 + SysUtils.Dp2Px(context, 2) * 2;
                myGridView.setNumColumns(3);
                imgOne.setVisibility(View.GONE);
                myGridView.setVisibility(View.VISIBLE);
            }
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wLine, RelativeLayout.LayoutParams.WRAP_CONTENT);
        myGridView.setLayoutParams(param);
        // A fresh adapter is built on each bind, even for a single thumbnail where the grid stays
        // hidden.
        gridViewAdapter = new GridViewAdapter(context, info.img_thumb);
        myGridView.setAdapter(gridViewAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int thumbIndex, long id) {
                // position is the row; thumbIndex is the tapped thumbnail, used as the viewer's
                // start index.
                LookBigImage(position, thumbIndex);
            }
        });
    }

    /**
     * <br>  功能简述: 加载视频第一帧的图片
     *
     * @param imageView
     * @param filePath
     */
    public void getVideoThumbnail(final ImageView imageView, final String filePath) {

        // The cache file is named by the MD5 of the video path inside the external cache dir, so
        // each path maps to one file that later binds reuse.
        final File file = new File(context.getExternalCacheDir(), MD5Util.MD5(filePath));
        imageView.setTag(R.id.managerItem_oneImg, filePath);
        // A file of 8 bytes or less is treated as absent and the frame is extracted again.
        if (file.exists() && file.length() > 8) {
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageView);
        } else {
            // Frame extraction runs on a pool thread. Only the display call is posted back to the
            // UI thread, and it is dropped when the view was bound to another post meanwhile.
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // On API 14 and up the overload taking a header map is used, here with an
                        // empty map.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            retriever.setDataSource(filePath, new HashMap<String, String>());
                        } else {
                            retriever.setDataSource(filePath);
                        }
                        // The frame is written to the cache file before the display is posted, so
                        // the posted display and later binds both read that file.
                        Bitmap bitmap = retriever.getFrameAtTime();
                        BitmapUtil.getSingle().saveImg(file.getAbsolutePath(), bitmap);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (filePath.equals(imageView.getTag(R.id.managerItem_oneImg))) {
                                    ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageView);
                                }
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // release runs on success and on failure; its own exceptions are printed
                        // so they do not escape the pool thread.
                        try {
                            retriever.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
