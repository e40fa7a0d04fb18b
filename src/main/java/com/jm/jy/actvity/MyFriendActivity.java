/*
 * Shows friends' posts for the signed-in account, page by page, and opens a post's details on tap.
 * loadPage posts the username and the next page number to AppConfig.FRIENDDYNAMIC. It runs once
 * from onCreate and again whenever the list scrolls to its last row. The loading and noMore flags
 * are shared by the scroll listener and the callback: they keep one request in flight at a time
 * and stop requests after an empty page or an error. Each returned Post has null msg, location and
 * files replaced with empty values before PostAdapter, which relies on them, sees it.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.FriendDynicBean;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends' posts, a page at a time from page 1; scrolling to the end loads the next page. A tap
 * opens FriendDetailsActivity with the post, its id and its author's id.
 */
public class MyFriendActivity extends NtsBaseActivity {

    /**
     * A post as the server sends it: the bean plus the ids FriendDetailsActivity needs.
     */
    public static class Post extends FriendDynicBean {
        /**
         * Post travels inside an Intent as a serializable extra, so it declares its own version
         * id.
         */
        private static final long serialVersionUID = 1L;

        public String id;
        public String user_id;
    }

    private ListView listView;
    private TextView tv_empty;
    private PostAdapter adapter;
    /**
     * Number of pages loaded so far. The next request asks for page + 1, so the first request asks
     * for page 1.
     */
    private int page = 0;
    /**
     * loading blocks a second request while one is in flight, because onScroll fires repeatedly
     * while the list rests at its bottom. noMore, once set, stays set for the life of the screen.
     */
    private boolean loading, noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_dynamic);
        Back_Finsh();
        SetMidTitle("好友动态");
        tv_empty = (TextView) findViewById(R.id.tv_text);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new PostAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the adapter's list directly; no header views are
                // added to this ListView.
                Post post = adapter.getList().get(position);
                Intent intent = new Intent(MyFriendActivity.this, FriendDetailsActivity.class);
                intent.putExtra(FriendDetailsActivity.Details, post);
                intent.putExtra(FriendDetailsActivity.Zone_ID, post.id);
                intent.putExtra(FriendDetailsActivity.Zone_User_ID, post.user_id);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last row, e.g. rows 10 to 19 visible out
                // of 20 gives 10 + 10 >= 20. The totalItemCount check keeps an empty list (0 + 0
                // >= 0) from firing loads by itself.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        if (loading || noMore) {
            return;
        }
        // Set before the request goes out, so scroll events during the network call return early.
        loading = true;
        Map<String, String> map = new HashMap<>();
        map.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        map.put("page", String.valueOf(page + 1));
        NtsHttpRequest.getInstance().post(AppConfig.FRIENDDYNAMIC, map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                // Cleared first, so another page can be requested whatever this reply holds.
                loading = false;
                if (result.errcode == 0) {
                    List<Post> posts = JSON.parseArray(result.errmsg, Post.class);
                    // A missing or empty page marks the end of the data, and page is left
                    // unchanged.
                    if (posts == null || posts.isEmpty()) {
                        noMore = true;
                    } else {
                        // Counted only for a non-empty page, so the next call asks for the page
                        // after this one.
                        page++;
                        for (Post post : posts) {
                            // FriendDetailsActivity reads these without null checks.
                            if (post.msg == null) {
                                post.msg = "";
                            }
                            if (post.location == null) {
                                post.location = "";
                            }
                            if (post.files == null) {
                                post.files = new ArrayList<>();
                            }
                        }
                        adapter.setList(posts);
                    }
                    // Checked after every successful reply, so an empty first page shows the
                    // empty-state text.
                    tv_empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // Stop paging on an error; leaving the screen and coming back tries again.
                    noMore = true;
                    MyToast.showShort(MyFriendActivity.this, result.errmsg);
                }
            }
        }, null);
    }

    private static class PostAdapter extends MyBaseAdapter<Post> {

        PostAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.friend_dynamic_list_item, parent, false);
            }
            Post post = list.get(position);
            ImageView avatar = ViewHolder.getViewID(convertView, R.id.friend_headericons);
            TextView name = ViewHolder.getViewID(convertView, R.id.friend_name);
            TextView msg = ViewHolder.getViewID(convertView, R.id.friend_msg);
            ImageView image = ViewHolder.getViewID(convertView, R.id.only_one_image);
            TextView location = ViewHolder.getViewID(convertView, R.id.friend_location);
            TextView time = ViewHolder.getViewID(convertView, R.id.friend_time);
            TextView praise = ViewHolder.getViewID(convertView, R.id.friend_parise);

            ImageLoader.getInstance().displayImage(post.avatar, avatar);
            name.setText(post.nickname);
            msg.setText(post.msg);
            // msg, location and files are used here without null checks; loadPage has already
            // replaced nulls in them with empty values.
            msg.setVisibility(post.msg.length() > 0 ? View.VISIBLE : View.GONE);
            if (post.files.size() > 0) {
                image.setVisibility(View.VISIBLE);
                // Only the first file's phone thumbnail is shown, however many files the post has.
                ImageLoader.getInstance().displayImage(post.files.get(0).thumbnails_phone, image);
            } else {
                image.setVisibility(View.GONE);
            }
            location.setText(post.location);
            location.setVisibility(post.location.length() > 0 ? View.VISIBLE : View.GONE);
            time.setText(post.created == null ? "" : DateUtils.getTime(post.created));
            // A missing praise count shows as 0.
            praise.setText((post.praise_num == null ? "0" : post.praise_num) + "人赞");
            return convertView;
        }
    }
}
