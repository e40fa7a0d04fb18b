/*
 * Shows image pages in a ViewPager with a row of dots that marks the current page. Turning is
 * driven by one Runnable on the main-thread handler that reposts itself every three seconds while
 * cycling is true; every place that schedules it first removes the pending post, so at most one is
 * queued. Images are loaded and taps handled by the caller's PagerBannersListener.
 */
package com.android.packagelib.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.packagelib.R;

import java.util.ArrayList;

/**
 * A paged image banner with a dot per page. While cycling (startImageCycle) the pages turn by
 * themselves, from the last back to the first; pushImageCycle stops it. A touch holds the turning
 * until the finger lifts.
 */
public class JazzyViewPagerBanner extends LinearLayout {

    /** Time a page stays before the next one comes. */
    private static final long CYCLE_DELAY = 3000;

    public interface PagerBannersListener {
        /** Puts the image at url into imageView. */
        void ShowImage(String url, ImageView imageView);

        /** The image at position was tapped. */
        void onImageClick(int position, View imageView);
    }

    private final ViewPager advPager;
    private final ViewGroup dots;
    /**
     * Starts empty so showDot does nothing before setImageResources; afterwards it holds one dot
     * per page.
     */
    private ImageView[] dotViews = new ImageView[0];
    private BannerAdapter adapter;
    /**
     * True between startImageCycle and pushImageCycle; touches and re-attaching only schedule a
     * turn while it is set.
     */
    private boolean cycling;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // Stops the chain when cycling is off or no pages have been set; nothing is reposted
            // then.
            if (!cycling || adapter == null) {
                return;
            }
            int count = adapter.getCount();
            if (count > 1) {
                // Wraps around: with 3 pages, page 2 goes to (2 + 1) % 3 = 0. A single page never
                // moves, but the chain keeps running.
                advPager.setCurrentItem((advPager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public JazzyViewPagerBanner(Context context) {
        this(context, null);
    }

    public JazzyViewPagerBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
        advPager = (ViewPager) findViewById(R.id.adv_pager);
        dots = (ViewGroup) findViewById(R.id.viewGroup);
        advPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        advPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // A finger on the pager cancels the pending turn so the page does not move under
                // it; lifting it starts a full three-second wait again.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    handler.removeCallbacks(turnPage);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    scheduleTurn();
                }
                // Returning false lets the ViewPager still handle the swipe itself.
                return false;
            }
        });
    }

    /** Shows one page per url (urls may hold null: an empty page) and starts cycling. */
    public void setImageResources(ArrayList<String> imageUrls, PagerBannersListener listener) {
        // The urls are copied, so later changes to the caller's list do not reach the adapter;
        // null gives no pages.
        ArrayList<String> urls = imageUrls == null ? new ArrayList<String>() : new ArrayList<String>(imageUrls);
        dots.removeAllViews();
        dotViews = new ImageView[urls.size()];
        // 4 dp of padding around each dot, turned into pixels with the screen density.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < urls.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(pad, pad, pad, pad);
            dotViews[i] = dot;
            dots.addView(dot);
        }
        adapter = new BannerAdapter(urls, listener);
        advPager.setAdapter(adapter);
        // Back to the first page without animation before the dots are set.
        advPager.setCurrentItem(0, false);
        showDot(0);
        startImageCycle();
    }

    /** Starts turning the pages. */
    public void startImageCycle() {
        cycling = true;
        scheduleTurn();
    }

    /** Stops turning the pages. */
    public void pushImageCycle() {
        cycling = false;
        handler.removeCallbacks(turnPage);
    }

    private void scheduleTurn() {
        // Removing first keeps a single pending turn even when called many times.
        handler.removeCallbacks(turnPage);
        if (cycling) {
            handler.postDelayed(turnPage, CYCLE_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the turning that onDetachedFromWindow cancelled, if cycling is still on.
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending turn so the handler holds no runnable for a view no longer shown.
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private void showDot(int position) {
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i].setImageResource(i == position ? R.drawable.page_indicator_select
                    : R.drawable.page_indicator_unselect);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        private final ArrayList<String> urls;
        private final PagerBannersListener listener;

        BannerAdapter(ArrayList<String> urls, PagerBannersListener listener) {
            this.urls = urls;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are built anew each time the pager asks for one, and the listener is asked to
            // load the image again each time.
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position, v);
                    }
                }
            });
            container.addView(imageView);
            if (listener != null) {
                // A null url is passed on as it is; what the page shows then depends on the
                // listener.
                listener.ShowImage(urls.get(position), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
