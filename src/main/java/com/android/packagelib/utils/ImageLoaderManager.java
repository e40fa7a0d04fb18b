/*
 * Initialises the process-wide ImageLoader when the first manager is constructed, giving it the
 * application context and these options as its defaults. Every setViewImage call then goes through
 * that loader with this instance's options. Because of the isInited check, only the first
 * manager's options become the loader's defaults; later managers still pass their own options on
 * each display.
 */
package com.android.packagelib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.android.packagelib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up universal-image-loader (once per process) and shows images from urls. Every display
 * caches and shows empty_photo for an empty or failed address, unless it passes its own options.
 */
public class ImageLoaderManager {

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.empty_photo)
            .showImageOnFail(R.drawable.empty_photo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ImageLoaderManager(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }

    public void setViewImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
