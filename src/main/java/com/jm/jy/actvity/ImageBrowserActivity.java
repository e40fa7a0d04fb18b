/*
 * Pages through images with a ViewPager, one ImageView per page loaded by Universal Image Loader,
 * plus a counter such as 2/5. onCreate fills urls once from imageUrls(), which subclasses override
 * to read the extra in another form; the adapter, the page listener and showIndicator all read
 * that same list.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.FriendDynicBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's images one page each, starting at the extra "image_index". "image_urls" holds the
 * post's files (FriendDynicBean.files). A tap on an image closes the screen.
 */
public class ImageBrowserActivity extends NtsBaseActivity {

    private List<String> urls;
    private TextView indicator;

    /**
     * The image addresses from the extra "image_urls".
     */
    protected List<String> imageUrls() {
        // Each file record adds its thumbnails_phone address; a missing extra yields an empty
        // list, never null.
        List<String> list = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<FriendDynicBean.files> files = (List<FriendDynicBean.files>) getIntent()
                .getSerializableExtra("image_urls");
        if (files != null) {
            for (FriendDynicBean.files file : files) {
                list.add(file.thumbnails_phone);
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagebrawser);
        urls = imageUrls();
        int index = getIntent().getIntExtra("image_index", 0);
        indicator = (TextView) findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object returned by instantiateItem is the view itself, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view is built per page and removed in destroyItem, so only pages the
                // pager keeps alive hold images.
                ImageView imageView = new ImageView(ImageBrowserActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // An out-of-range index, e.g. 7 with 3 images or -1, falls back to the first page; with no
        // images the counter stays blank.
        if (index < 0 || index >= urls.size()) {
            index = 0;
        }
        pager.setCurrentItem(index);
        // Set directly because the page listener only reports changes, and page 0 is already
        // current when index is 0.
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Position is zero-based, so page 0 of 4 shows 1/4.
        indicator.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }
}
