/*
 * Robolectric tests of the find tab and the screens it leads to: the posts lists, pictures, video
 * playback and caching, and a friend's post details. Each test first seeds the backend over HTTP.
 * call sends a form or multipart request to a need/ endpoint and parses the JSON reply, and
 * publish uses it to issue a post and then attach each file under the tag the server returned. The
 * screens are then driven as a user would: signIn, a tab click, a tile click, and open builds the
 * activity from the intent that click started. Two tests stop the server to reach error paths and
 * start it again before they end.
 */
package com.jm.jy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.jy.actvity.FriendDetailsActivity;
import com.jm.jy.actvity.ImageBigManagerActivity;
import com.jm.jy.actvity.ImageBrowserActivity;
import com.jm.jy.actvity.ManagerDynamicActivity;
import com.jm.jy.actvity.ManagerDynamicVideoActivity;
import com.jm.jy.actvity.MessageActivity;
import com.jm.jy.actvity.MyFriendActivity;
import com.jm.jy.bean.ManagerDynamicBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.jm.jy.SettingsTest.md5;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindTest extends AppTestBase {
    /**
     * Prefix for the seeding requests and for the URLs the tests expect the app to open, so the
     * app must point at this same host and port.
     */
    private static final String HOME = "http://127.0.0.1:8765/";

    /**
     * kv is read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException at kv[i
     * + 1]. Given a file name, the body turns multipart and carries one upfile[] part of the three
     * bytes 1, 2, 3 under that name, which is why the video test expects a three-byte cache file.
     * The reply body is read whole and parsed with fastjson, so a non-JSON reply fails in
     * parseObject.
     */
    static JSONObject call(String name, String file, String... kv) throws Exception {
        RequestBody body;
        if (file == null) {
            FormBody.Builder f = new FormBody.Builder();
            for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
            body = f.build();
        } else {
            MultipartBody.Builder m = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < kv.length; i += 2) m.addFormDataPart(kv[i], kv[i + 1]);
            body = m.addFormDataPart("upfile[]", file, RequestBody.create(null, new byte[]{1, 2, 3})).build();
        }
        // execute() runs synchronously on the test thread, so the server has stored the data
        // before call returns.
        return JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(HOME + "need/" + name)
                .post(body).build()).execute().body().string());
    }

    /**
     * Issues a post as the agent, with imgnum set to the number of files and no videos counted,
     * then uploads each file under the returned tag. The uploads must come after the issue call
     * because the tag exists only in its reply. type picks the section, as the badge test shows: 0
     * official, 1 enterprise.
     */
    static void publish(String type, String content, String... files) throws Exception {
        String tag = call("MoveIssued", null, "mzname", "agent", "mzpass", "secret", "type", type, "content", content,
                "imgnum", "" + files.length, "videonum", "0", "videoext", "mp4").getJSONObject("data").getString("tag");
        for (String f : files) call("MoveFileSave", f, "mzname", "agent", "mzpass", "secret", "tag", tag);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * setup() takes the activity through create, start and resume, so its first load has begun
     * when this returns.
     */
    private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The three-second idle first lets main-looper work queued by earlier steps run before the
     * gesture. The drag then starts at y 400 and moves in ten equal steps. For dy 800 the moves
     * reach 480, 560 and so on up to 1200, where the up lands, a downward pull that refreshes. For
     * -800 the drag ends at -400 and pulls up to load more. All events share one timestamp.
     */
    private static void pull(View v, float dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /**
     * Goes through the UI to the given section's posts list, so the extras the tile puts on its
     * intent reach ManagerDynamicActivity as the app sets them.
     */
    private ManagerDynamicActivity openPosts(int tile) {
        NtsMainActivity main = signIn(NUMBER);
        main.findViewById(R.id.id_tab_bottom_find).performClick();
        main.findViewById(tile).performClick();
        return open(ManagerDynamicActivity.class, waitForStarted(main));
    }

    // badges from the sign-in flags, cleared per section; detail, signed nearby URL, hotline, messages
    @Test
    public void findTabOpensItsTilesAndClearsBadges() throws Exception {
        // One post per section gives both the official and the enterprise tile an unread badge,
        // and the find-tab badge stays until both have been opened.
        publish("0", "官方");
        publish("1", "企业");
        NtsMainActivity main = signIn(NUMBER);
        main.findViewById(R.id.id_tab_bottom_find).performClick();
        assertTrue(shown(main, R.id.unread_find_img) && shown(main, R.id.unread_official_img)
                && shown(main, R.id.unread_enterprise_img));
        main.findViewById(R.id.find_official).performClick();
        assertEquals("0", waitForStarted(main).getStringExtra("managerDynamic_title"));
        assertFalse(shown(main, R.id.unread_official_img));
        assertTrue(shown(main, R.id.unread_find_img) && shown(main, R.id.unread_enterprise_img));
        main.findViewById(R.id.find_enterprise).performClick();
        assertEquals("1", waitForStarted(main).getStringExtra("managerDynamic_title"));
        assertFalse(shown(main, R.id.unread_enterprise_img) || shown(main, R.id.unread_find_img));

        main.findViewById(R.id.find_enterpriseDetail).performClick();
        assertEquals(HOME + "wap/company", waitForStarted(main).getStringExtra("url_key"));
        main.findViewById(R.id.find_nearlyEnterprise).performClick();
        // The sign is the MD5 of username, appid, location, app key and package id joined by
        // commas. Location is empty here, hence the two adjacent commas that match the empty
        // location= in the URL.
        String k = main.getString(R.string.appid), sign = md5(NUMBER + "," + k + ",," + main.getString(R.string.app_key) + ",1001");
        assertEquals(HOME + "sync/shop?username=" + NUMBER + "&k=" + k + "&location=&package_id=1001&sign=" + sign,
                waitForStarted(main).getStringExtra("url_key"));
        main.findViewById(R.id.find_hotline).performClick();
        Intent dial = waitForStarted(main);
        // Action and data are compared as one string, so a mismatch in either shows both in the
        // failure message.
        assertEquals(Intent.ACTION_DIAL + " tel:4008008765", dial.getAction() + " " + dial.getData());
        main.findViewById(R.id.find_message).performClick();
        ListView messages = open(MessageActivity.class, waitForStarted(main)).findViewById(R.id.listview);
        // The message list fills asynchronously, so the adapter is awaited before its first item
        // is read.
        waitFor(() -> messages.getAdapter() != null);
        assertTrue(messages.getAdapter().getItem(0).toString().contains("欢迎"));
    }

    private static ManagerDynamicBean post(ListView list, int i) {
        return (ManagerDynamicBean) list.getAdapter().getItem(i);
    }

    // pull down refreshes, pull up past the end loads older posts; a picture opens big, a video plays
    @Test
    public void postsListRefreshesLoadsMoreAndOpensPicturesAndVideo() throws Exception {
        publish("0", "图", "a.png", "b.png");
        publish("0", "视频", "v.mp4");
        // Published last, the ten text posts are the newest. The first page of ten therefore holds
        // 文10 down to 文1, and the video and picture posts lie beyond it.
        for (int i = 1; i <= 10; i++) publish("0", "文" + i);
        ManagerDynamicActivity posts = openPosts(R.id.find_official);
        ListView list = posts.findViewById(R.id.content_view);
        waitFor(() -> list.getCount() == 10);
        publish("0", "新");
        // After the refresh the page is 新, then 文10 down to 文2, still ten rows, so the refresh
        // replaces the list rather than adding to it.
        pull(posts.findViewById(R.id.refresh_view), 800);
        waitFor(() -> "新".equals(post(list, 0).content));
        assertEquals(10, list.getCount());
        // The list is moved to its last row first, so the upward pull starts from the end of the
        // list.
        list.setSelection(9);
        pull(posts.findViewById(R.id.refresh_view), -800);
        waitFor(() -> list.getCount() == 13);
        // Page two continues after 文2 with 文1, 视频 and 图, giving 13 rows with no repeat or gap
        // across the page edge.
        assertEquals("文1 视频 图", post(list, 10).content + " " + post(list, 11).content + " " + post(list, 12).content);

        list.setSelection(12);
        // Idling lays the list out at the new selection. getChildAt takes a child index, so each
        // adapter position is offset by the first visible one.
        shadowOf(Looper.getMainLooper()).idle();
        View video = list.getChildAt(11 - list.getFirstVisiblePosition());
        GridView grid = list.getChildAt(12 - list.getFirstVisiblePosition()).findViewById(R.id.managerItem_gridview);
        // Item 1 is the post's second picture, so the big view must open at 2 of 2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ImageBigManagerActivity big = open(ImageBigManagerActivity.class, waitForStarted(posts));
        assertEquals("2/2", ((TextView) big.findViewById(R.id.indicator)).getText().toString());
        assertTrue(video.findViewById(R.id.managerItem_playVideo).isShown());
        video.findViewById(R.id.managerItem_oneImg).performClick();
        assertEquals(post(list, 11).videourl, waitForStarted(posts).getStringExtra("manager_videoPath"));

        // a video's first frame that comes after its row was bound to another post stays off it
        String url = post(list, 11).videourl;
        // The shadow retriever returns an 8 by 8 bitmap for this URL, and the frame is written to
        // the external cache under the upper-case MD5 of the URL.
        ShadowMediaMetadataRetriever.addFrame(url, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        File frame = new File(posts.getExternalCacheDir(), md5(url).toUpperCase());
        // A fresh row is bound to the video post, which starts the frame extraction. It is then
        // rebound at once to the text post at 0, before the frame exists.
        View row = list.getAdapter().getView(11, null, list);
        list.getAdapter().getView(0, row, list);
        // Waits up to 500 times 10 ms, about five seconds, until the frame file holds more than
        // eight bytes, that is, until the bitmap has been written.
        for (int i = 0; i < 500 && frame.length() <= 8; i++) Thread.sleep(10);
        for (int i = 0; i < 50; i++) { // the frame's display call, then the image loader's
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(((ImageView) row.findViewById(R.id.managerItem_oneImg)).getDrawable());
    }

    // the first play streams the server file into an empty cache file; once filled, the cache plays
    @Test
    public void videoPlaysFromTheServerThenFromItsCacheFile() throws Exception {
        publish("1", "视频", "v.mp4");
        ManagerDynamicActivity posts = openPosts(R.id.find_enterprise);
        ListView list = posts.findViewById(R.id.content_view);
        waitFor(() -> list.getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.managerItem_oneImg).performClick();
        Intent play = waitForStarted(posts);
        String url = play.getStringExtra("manager_videoPath");
        ManagerDynamicVideoActivity video = open(ManagerDynamicVideoActivity.class, play);
        // On the first open the VideoView gets the remote URL itself, since the cache file has no
        // content yet.
        assertEquals(url, shadowOf((VideoView) video.findViewById(R.id.buffer)).getVideoURIString());
        // The cache file is named after the last path segment of the URL, and it already exists
        // when playback starts, before any bytes arrive.
        File cache = new File(video.getExternalCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        assertTrue(cache.exists());
        // Three bytes is the whole upload made by call, so this length means the download has
        // finished.
        waitFor(() -> cache.length() == 3);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(cache.toPath()));
        // A second open with the same intent finds the filled cache and plays it by path.
        video = open(ManagerDynamicVideoActivity.class, play);
        assertEquals(cache.getAbsolutePath(), shadowOf((VideoView) video.findViewById(R.id.buffer)).getVideoPath());
    }

    /** Opens my friends' posts as a user does and taps the first: the intent of its details. */
    private Intent friendPost() {
        // The post returned is the one the calling test published, because the list must hold
        // exactly one.
        NtsMainActivity main = signIn(NUMBER);
        main.findViewById(R.id.id_tab_bottom_contact).performClick();
        // The contacts tab builds its title bar after the click, so right_title can still be null
        // straight after it.
        waitFor(() -> main.findViewById(R.id.right_title) != null);
        main.findViewById(R.id.right_title).performClick();
        MyFriendActivity friends = open(MyFriendActivity.class, waitForStarted(main));
        ListView posts = friends.findViewById(R.id.listview);
        waitFor(() -> posts.getCount() == 1);
        posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
        return waitForStarted(friends);
    }

    // a friend's post from my friends: image, comment, reply, praise toggle, report
    @Test
    public void friendPostDetailsShowImageTakeCommentsRepliesPraiseAndReports() throws Exception {
        publish("0", "好友动态", "a.png");
        Intent intent = friendPost();
        // This comment is added over HTTP before the details open, so their first load already
        // shows it and the list reaches two rows.
        call("commentissued", null, "username", NUMBER, "zoneid", "1", "commentmsg", "沙发");
        FriendDetailsActivity details = open(FriendDetailsActivity.class, intent);
        ListView list = details.findViewById(R.id.content_view);
        waitFor(() -> list.getCount() == 2);
        assertEquals("好友动态", ((TextView) details.findViewById(R.id.friend_msg)).getText().toString());

        details.findViewById(R.id.only_one_image).performClick();
        ImageBrowserActivity image = open(ImageBrowserActivity.class, waitForStarted(details));
        assertEquals("1/1", ((TextView) image.findViewById(R.id.indicator)).getText().toString());

        TextView praise = details.findViewById(R.id.tv_praise_num);
        details.findViewById(R.id.relative_praise).performClick();
        // The praise count changes straight after each click, with no wait, and a second click
        // takes it back to 0.
        assertEquals("1", praise.getText().toString());
        details.findViewById(R.id.relative_praise).performClick();
        assertEquals("0", praise.getText().toString());

        details.findViewById(R.id.relative_comment).performClick();
        comment("好看");
        waitFor(() -> list.getCount() == 3);
        // Tapping row 1 opens the reply box for that row. The reply becomes the third comment,
        // index 2, in the server's data, and its target is NUMBER because every comment here comes
        // from NUMBER.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        comment("谢谢");
        waitFor(() -> list.getCount() == 4);
        JSONObject reply = call("loadqzonedata", null, "username", NUMBER, "zone_id", "1")
                .getJSONObject("data").getJSONArray("comment").getJSONObject(2);
        assertEquals("谢谢 " + NUMBER, reply.getString("msg") + " " + reply.getString("comment_target_nickname"));

        details.findViewById(R.id.base_right).performClick();
        // Choosing item 1 of the dialog files the report, and the server's success comes back as a
        // toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // error path: before the post has loaded, the comment button and a tap on the post say so
    // instead of opening the box
    @Test
    public void commentWaitsForThePostToLoad() throws Exception {
        publish("0", "好友动态");
        Intent intent = friendPost();
        // With the server stopped, a plain ServerSocket on its port accepts connections but never
        // answers, so the post load stays pending for the whole try block.
        server.stop();
        try (ServerSocket silent = new ServerSocket(BackendServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress())) {
            // The latest dialog and the toast count are taken before the screen opens, so the
            // checks count only what the two taps below cause.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            int toasts = ShadowToast.shownToastCount();
            FriendDetailsActivity details = open(FriendDetailsActivity.class, intent);
            details.findViewById(R.id.relative_comment).performClick();
            ListView list = details.findViewById(R.id.content_view);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // Each tap adds one toast, and neither of them opens the comment dialog.
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            assertEquals("正在加载...", ShadowToast.getTextOfLatestToast());
            assertEquals(before, ShadowDialog.getLatestDialog());
        }
        // The try block has closed the socket by now, which frees the port for the new server.
        server = BackendServer.start(BackendServer.DEFAULT_PORT, BackendServer.DEFAULT_AGENT, BackendServer.DEFAULT_CARDS);
    }

    private static void comment(String text) {
        // Fills and submits whichever dialog opened last, so it must be called right after the
        // action that opens the comment box.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_content)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    // error path: a refresh that fails says why, and the next pull tries again
    @Test
    public void failedRefreshSaysWhyAndCanBeTriedAgain() throws Exception {
        publish("0", "一");
        ManagerDynamicActivity posts = openPosts(R.id.find_official);
        ListView list = posts.findViewById(R.id.content_view);
        waitFor(() -> list.getCount() == 1);
        int toasts = ShadowToast.shownToastCount();
        // With the server stopped, the refresh fails and raises one toast, and the list keeps its
        // one loaded row.
        server.stop();
        pull(posts.findViewById(R.id.refresh_view), 800);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        server = BackendServer.start(BackendServer.DEFAULT_PORT, BackendServer.DEFAULT_AGENT, BackendServer.DEFAULT_CARDS);
        // The restarted server answers this pull, which raises one more toast. The row count stays
        // 1 because nothing new was published.
        pull(posts.findViewById(R.id.refresh_view), 800);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(1, list.getCount());
    }
}
