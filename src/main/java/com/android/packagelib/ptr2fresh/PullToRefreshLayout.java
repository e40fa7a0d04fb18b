/*
 * Turns one scrolling child into a pull-to-refresh and pull-to-load list by moving it and two edge
 * views itself. dispatchTouchEvent sees every gesture before the child: it grows pullDownY or
 * pullUpY from the finger's moves, changeState updates the head and foot as thresholds are
 * crossed, and lifting the finger may start a refresh or load. onLayout places head, content and
 * foot from those offsets, and moveBack, run through the main-thread handler, walks them back step
 * by step.
 */
package com.android.packagelib.ptr2fresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.R;

/**
 * Wraps one scrolling view (a list). Pulling it down past its top shows the refresh head; let go
 * beyond the head's height and onRefresh runs until refreshFinish. Pulling it up past its last
 * item shows the load-more foot; let go beyond the foot's height and onLoadMore runs until
 * loadmoreFinish. The finger moves the content by half its own distance. The head (refresh_head)
 * and the foot (load_more) are added when the layout does not hold them already.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /** Value of tag that takes both pulls; with any other value only the pull down works. */
    public static final int REFRESHANDMORE = 1;
    /** Which pulls the layouts take. */
    public static int tag;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * INIT is idle, RELEASE_TO_* means past the threshold with the finger down, REFRESHING and
     * LOADING stay until the caller finishes, and DONE shows the result until the edge views go
     * away.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** Content moves by the finger's distance divided by this. */
    private static final float RESISTANCE = 2f;
    /** Time the result of a refresh or load stays before the head or foot goes away. */
    private static final long RESULT_SHOWN_MS = 1000;
    /**
     * Delay between the steps of moveBack.
     */
    private static final long BACK_FRAME_MS = 10;

    private int state = INIT;
    private OnRefreshListener listener;
    /** How far the content is pulled down (>= 0) and up (<= 0). */
    private float pullDownY;
    private float pullUpY;
    /**
     * Finger y at the last event, so each move adds only its own distance.
     */
    private float lastY;
    /** -1 while a second finger is down: its moves are not followed. */
    private int events;
    /**
     * Cleared for the rest of a gesture when pushing back past an edge, so the same move can swing
     * to the other pull; both are reset on each finger down.
     */
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    private View refreshView;
    private View pullView;
    private View refreshingView;
    private ImageView refreshStateImageView;
    private TextView refreshStateTextView;
    private View loadmoreView;
    private View pullUpView;
    private View loadingView;
    private ImageView loadStateImageView;
    private TextView loadStateTextView;
    private View pullableView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable moveBack = new Runnable() {
        @Override
        public void run() {
            // While busy the head or foot stays out at its full height so its spinner stays
            // visible; otherwise both go to 0.
            float downTarget = state == REFRESHING ? refreshView.getMeasuredHeight() : 0;
            float upTarget = state == LOADING ? -loadmoreView.getMeasuredHeight() : 0;
            pullDownY = approach(pullDownY, downTarget);
            pullUpY = approach(pullUpY, upTarget);
            requestLayout();
            // Repeats every 10 ms until both offsets reach their targets; only when both are back
            // at 0 and nothing is busy does the state return to INIT.
            if (pullDownY != downTarget || pullUpY != upTarget) {
                handler.postDelayed(this, BACK_FRAME_MS);
            } else if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
                changeState(INIT);
            }
        }
    };

    private final Runnable hideResult = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The head and foot are recognised by their ids; the first other child becomes the content
        // that is pulled, and any later ones are left out of the layout done here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.head_view) {
                refreshView = child;
            } else if (child.getId() == R.id.loadmore_view) {
                loadmoreView = child;
            } else if (pullableView == null) {
                pullableView = child;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (refreshView == null) {
            refreshView = inflater.inflate(R.layout.refresh_head, this, false);
            // Added at index 0, so the head is drawn first and the content over it; the foot goes
            // at the end.
            addView(refreshView, 0);
        }
        if (loadmoreView == null) {
            loadmoreView = inflater.inflate(R.layout.load_more, this, false);
            addView(loadmoreView);
        }
        pullView = refreshView.findViewById(R.id.pull_icon);
        refreshingView = refreshView.findViewById(R.id.refreshing_icon);
        refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
        refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
        pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
        loadingView = loadmoreView.findViewById(R.id.loading_icon);
        loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
        loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
        // INIT also gives every icon and text its idle look, which needs the views found just
        // above.
        changeState(INIT);
    }

    /** Ends a refresh: 0 shows success, any other value failure; then the head goes away. */
    public void refreshFinish(int refreshResult) {
        // Ignored unless a refresh is running, so a late or repeated call does nothing.
        if (state != REFRESHING) {
            return;
        }
        refreshingView.clearAnimation();
        refreshingView.setVisibility(View.GONE);
        refreshStateImageView.setVisibility(View.VISIBLE);
        if (refreshResult == 0) {
            refreshStateTextView.setText(R.string.refresh_succeed);
            refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
        } else {
            refreshStateTextView.setText(R.string.refresh_fail);
            refreshStateImageView.setImageResource(R.drawable.refresh_failed);
        }
        // DONE keeps the head where it is for RESULT_SHOWN_MS; then hideResult moves it back to 0,
        // since DONE is not a busy state.
        changeState(DONE);
        handler.postDelayed(hideResult, RESULT_SHOWN_MS);
    }

    /** Ends a load: 0 shows success, any other value failure; then the foot goes away. */
    public void loadmoreFinish(int loadResult) {
        if (state != LOADING) {
            return;
        }
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        loadStateImageView.setVisibility(View.VISIBLE);
        if (loadResult == 0) {
            loadStateTextView.setText(R.string.load_succeed);
            loadStateImageView.setImageResource(R.drawable.load_succeed);
        } else {
            loadStateTextView.setText(R.string.load_fail);
            loadStateImageView.setImageResource(R.drawable.load_failed);
        }
        changeState(DONE);
        handler.postDelayed(hideResult, RESULT_SHOWN_MS);
    }

    /**
     * Only INIT resets all views; the other states change just the views of their own edge, so
     * moving from REFRESHING to DONE leaves the result text in place.
     */
    private void changeState(int to) {
        state = to;
        switch (state) {
            case INIT:
                refreshStateImageView.setVisibility(View.GONE);
                refreshStateTextView.setText(R.string.pull_to_refresh);
                pullView.setRotation(0);
                pullView.setVisibility(View.VISIBLE);
                refreshingView.clearAnimation();
                refreshingView.setVisibility(View.GONE);
                loadStateImageView.setVisibility(View.GONE);
                loadStateTextView.setText(R.string.pullup_to_load);
                pullUpView.setRotation(0);
                pullUpView.setVisibility(View.VISIBLE);
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                refreshStateTextView.setText(R.string.release_to_refresh);
                pullView.setRotation(180);
                break;
            case REFRESHING:
                pullView.setVisibility(View.GONE);
                refreshingView.setVisibility(View.VISIBLE);
                refreshingView.startAnimation(turning());
                refreshStateTextView.setText(R.string.refreshing);
                break;
            case RELEASE_TO_LOAD:
                loadStateTextView.setText(R.string.release_to_load);
                pullUpView.setRotation(180);
                break;
            case LOADING:
                pullUpView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(turning());
                loadStateTextView.setText(R.string.loading);
                break;
            default:
                break;
        }
    }

    private static Animation turning() {
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        return turn;
    }

    /** Moves the head and foot back: to their full height while busy, else out of sight. */
    private void hide() {
        // Removing first keeps a single chain of moveBack running, however often hide is called.
        handler.removeCallbacks(moveBack);
        handler.post(moveBack);
    }

    private float approach(float value, float target) {
        float diff = target - value;
        // Steps a quarter of the distance left but at least 8 dp: at density 2, a 200 px gap
        // closes by 50 then 37.5, and a gap of 16 px or less is reached in one step.
        float step = Math.max(8 * getResources().getDisplayMetrics().density, Math.abs(diff) / 4);
        if (Math.abs(diff) <= step) {
            return target;
        }
        return value + Math.signum(diff) * step;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a content child, touches pass through untouched.
        if (pullableView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // A new finger stops the move back, so the content is caught where it is.
                handler.removeCallbacks(moveBack);
                events = 0;
                canPullDown = true;
                canPullUp = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger down or up marks the next move to be skipped, so the jump
                // between the two fingers' y values is not taken as a pull; that move still
                // updates lastY and clears the mark.
                events = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (events == 0) {
                    // Half the finger's distance: a 120 px drag moves the content 60 px.
                    float dy = (ev.getY() - lastY) / RESISTANCE;
                    // Once pulled, the content follows the finger even if the list has left its
                    // top; a new pull down starts only at the top and not while a load runs.
                    if (pullDownY > 0 || (canPullDown && state != LOADING && contentAtTop())) {
                        // Never further than the layout's own height.
                        pullDownY = Math.min(pullDownY + dy, getMeasuredHeight());
                        if (pullDownY < 0) {
                            // Pushed back past the top: this gesture may pull up instead.
                            pullDownY = 0;
                            canPullDown = false;
                            canPullUp = true;
                        }
                    } else if (pullUpY < 0 || (canPullUp && state != REFRESHING && tag == REFRESHANDMORE
                            && contentAtEnd())) {
                        pullUpY = Math.max(pullUpY + dy, -getMeasuredHeight());
                        if (pullUpY > 0) {
                            pullUpY = 0;
                            canPullDown = true;
                            canPullUp = false;
                        }
                    } else {
                        // Neither pull applies, e.g. mid-list, so both are allowed again for the
                        // next move.
                        canPullDown = true;
                        canPullUp = true;
                    }
                } else {
                    events = 0;
                }
                lastY = ev.getY();
                requestLayout();
                if (pullDownY > 0) {
                    // The threshold is the head's height: with a 100 px head, 60 px stays INIT and
                    // reaching 100 px turns the arrow for release. Only INIT and
                    // RELEASE_TO_REFRESH change here, so a running refresh is left alone.
                    float refreshDist = refreshView.getMeasuredHeight();
                    if (pullDownY < refreshDist && state == RELEASE_TO_REFRESH) {
                        changeState(INIT);
                    } else if (pullDownY >= refreshDist && state == INIT) {
                        changeState(RELEASE_TO_REFRESH);
                    }
                } else if (pullUpY < 0) {
                    float loadmoreDist = loadmoreView.getMeasuredHeight();
                    if (-pullUpY < loadmoreDist && state == RELEASE_TO_LOAD) {
                        changeState(INIT);
                    } else if (-pullUpY >= loadmoreDist && state == INIT) {
                        changeState(RELEASE_TO_LOAD);
                    }
                }
                // While the content is pulled, the list does not scroll nor take taps.
                if (pullDownY + Math.abs(pullUpY) > 8) {
                    // The child gets this move as a cancel, which ends any scroll or press it
                    // began.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past the threshold starts the work and leaves the head or foot at full
                // height; any other release, or one during work, just moves things back.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                hide();
                break;
            default:
                break;
        }
        // The child still gets every event, and returning true keeps the whole gesture coming to
        // this layout.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /** True when the content shows its first item from its top (or has nothing to show). */
    private boolean contentAtTop() {
        if (pullableView instanceof AbsListView) {
            AbsListView list = (AbsListView) pullableView;
            if (list.getCount() == 0) {
                return true;
            }
            // First item shown with its top not above the list's padding; an empty list counts as
            // at top, so it can always be refreshed.
            return list.getFirstVisiblePosition() == 0
                    && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        // Other views ask the platform whether they can scroll up any further.
        return !pullableView.canScrollVertically(-1);
    }

    /** True when the content has items and shows its last one to the bottom. */
    private boolean contentAtEnd() {
        if (pullableView instanceof AbsListView) {
            AbsListView list = (AbsListView) pullableView;
            int count = list.getCount();
            int children = list.getChildCount();
            // Unlike the top check, an empty list is never at its end, so it cannot be pulled up.
            return count > 0 && children > 0 && list.getLastVisiblePosition() == count - 1
                    && list.getChildAt(children - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return !pullableView.canScrollVertically(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pullableView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // One shift for all three views: with pullDownY 60 and a 100 px head, the head spans -40
        // to 60 and the content starts at 60; a negative pullUpY lifts the content and shows the
        // foot below it.
        int offset = (int) (pullDownY + pullUpY);
        int headHeight = refreshView.getMeasuredHeight();
        int contentHeight = pullableView.getMeasuredHeight();
        // All views are placed at x 0 with their measured widths, so RelativeLayout's own
        // placement rules are not applied to them.
        refreshView.layout(0, offset - headHeight, refreshView.getMeasuredWidth(), offset);
        pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
        loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
                offset + contentHeight + loadmoreView.getMeasuredHeight());
    }
}
