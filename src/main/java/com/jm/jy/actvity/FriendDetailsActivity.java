/*
 * Shows one friend's post in detail: a header built from the FriendDynicBean passed in the intent,
 * followed by the post's comments fetched from the server. onCreate reads the intent extras,
 * builds the header and list, then calls requestData, whose success sets code to 0 and fills the
 * comment adapter. Commenting, from the comment button or by tapping a comment row, opens a dialog
 * whose send goes through commitmsg, which needs the data requestData loaded. The post's images
 * are laid out as one view or a two- or three-column grid, and a preview bitmap is kept in the
 * static btmpShare. The title bar's right button opens a report list whose choice is posted with
 * reportParams.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.customview.CircleImageView;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.ImageUtil;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.adapter.FriendDetailsAdapter;
import com.jm.jy.adapter.TestGridViewAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.FriendDynicBean;
import com.jm.jy.bean.LoadQzoneDataBean;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.myview.MyGridView;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.DateUtils;
import com.jm.jy.utils.SysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles the praise, comment, share, single-image and report buttons, dispatching on
 * the clicked view's id.
 */
public class FriendDetailsActivity extends NtsBaseActivity implements View.OnClickListener {
    /**
     * Body of the report request: the reader's stored username, the post and its author as read
     * from the intent, type fixed at "0", and the cause text picked from the report list.
     */
    private Map<String, String> reportParams(String cause){
        Map<String, String> map=new HashMap<>();
        map.put("username",NtsApplication.getInstance().getSpUtil()
                .getString("username"));
        map.put("zoneid",zone_id);
        map.put("type","0");
        map.put("against_userid",zone_user_id);
        map.put("cause",cause);
        return map;
    }
    // Until the post's data has loaded, the comment button and the list say so instead of opening
    // the dialog.
    private int code=-1;
    /**
     * Replaced by the server's errmsg when loading fails, so later taps show why instead.
     */
    private String msg="正在加载...";
    /**
     * zone_userid is read from loadQzoneDataBean, so this can only be built after requestData has
     * succeeded; both ways into the comment dialog check code first.
     */
    private Map<String,String> commentParams(String targetNickname,String targetUserId,String commentMsg){
        Map<String, String> map=new HashMap<>();
        map.put("username",NtsApplication.getInstance().getSpUtil()
                .getString("username"));
        map.put("commentmsg",commentMsg);
        map.put("zoneid",zone_id);
        map.put("zone_userid",loadQzoneDataBean.user_id);
        map.put("target_user_id",targetUserId);
        map.put("target_nickname",targetNickname);
        return map;
    }
    /**
     * requestData replaces this list on every load, and commitmsg hands it the comment just sent.
     */
    private MyBaseAdapter<LoadQzoneDataBean.comment> loadQzoneDataBeanMyBaseAdapter;
    /**
     * Body of the load request; the key here is zone_id, while the comment and report bodies use
     * zoneid.
     */
    private Map<String, String> DetailsParams() {
        Map<String, String> map = new HashMap<>();
        map.put("username",NtsApplication.getInstance().getSpUtil()
                .getString("username"));
        map.put("zone_id",zone_id);
        return map;
    }

    /**
     * Opens the image browser at the given index of the post's file list; the list goes in whole
     * through a cast to Serializable, so its runtime type must be serializable.
     */
    private void LookBigImage(int position){
        Intent intent=new Intent(FriendDetailsActivity.this,ImageBrowserActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("image_index", position);
        bundle.putSerializable("image_urls", (Serializable) friendDynicBeans.files);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private ListView listView;
    private CircleImageView friend_headericons;
    private TextView friend_name, friend_msg, friend_location, friend_parise, friend_time,tv_praise;
    private LinearLayout linear_location;
    /**
     * Filled from the Details extra in onCreate; initheader and initInfoImages read it, so it must
     * be set before initview runs.
     */
    private FriendDynicBean friendDynicBeans;
    public static final String Details = "details";
    public static final String Zone_User_ID = "zone_user_id";
    public static final String Zone_ID = "zone_id";
    private LoadQzoneDataBean loadQzoneDataBean;
    /**
     * Overwritten from the intent in onCreate; getStringExtra returns null when an extra is
     * missing, and that null then goes into the request maps.
     */
    private String zone_id="",zone_user_id="";
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyDialog myDialog;
    private RelativeLayout rl_info, rl1,rl2,rl3,rl4;
    private ImageView only_one_image;
    private MyGridView gv_images;
    private TestGridViewAdapter nearByInfoImgsAdapter;
    /**
     * Size in pixels of one grid cell, computed once in onCreate and used to size the grid.
     */
    private int wh;
    private RelativeLayout base_right;
    //点赞,评论,转发
    private RelativeLayout relative_praise,relative_comment,relative_share;
    private TextView tv_praise_num;
   /**
    * Rebuilt from scratch on each successful load so names from a previous load don't pile up.
    */
   String praise_persons="";
    /**
     * True means the next praise tap adds one to the shown count; each tap flips it.
     */
    private boolean isPraise=true;


    /**
     * Only called when the post has at least one file: one file shows alone, two or four go in two
     * columns, and three, five or more go in three columns.
     */
    private void initInfoImages() {
        int width = 0;
        int size = friendDynicBeans.files.size();

        if (size == 1) {
            gv_images.setVisibility(View.GONE);
            only_one_image.setVisibility(View.VISIBLE);
            // The single image is fetched by ImageLoader; only on completion is the view sized and
            // the bitmap kept as the preview.
            ImageLoader.getInstance().loadImage(friendDynicBeans.files.get(0).thumbnails_phone,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) only_one_image
                            .getLayoutParams();
                    // The bitmap's pixel sizes are passed to Dp2Px as if they were dp, so a 200 by
                    // 150 bitmap gets Dp2Px(200) by Dp2Px(150).
                    para.width = (SysUtils.Dp2Px(FriendDetailsActivity.this, loadedImage.getWidth()));
                    para.height = (SysUtils.Dp2Px(FriendDetailsActivity.this, loadedImage.getHeight()));
                    only_one_image.setLayoutParams(para);
                    only_one_image.setImageBitmap(loadedImage);
                    btmpShare=loadedImage;
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
            });
            gv_images.setVisibility(View.GONE);
        } else {

            // Two columns for two or four images, giving a 2x1 or 2x2 block.
            if (size == 2 || size == 4) {
                width = (wh * 2 + SysUtils.Dp2Px(this, 2));

                gv_images.setNumColumns(2);
                gv_images.setVisibility(View.VISIBLE);

                only_one_image.setVisibility(View.GONE);
                // In the grid cases the preview is made on a separate thread; nothing waits for it
                // to finish.
                new DownloadImageThread().start();
            } else {
                // Three cells plus two gaps; if wh is 261 and Dp2Px(this, 2) is 6, the grid is 261
                // * 3 + 12 = 795 wide.
                width = (wh * 3 + SysUtils.Dp2Px(this, 2) * 2);

                gv_images.setNumColumns(3);
                gv_images.setVisibility(View.VISIBLE);

                only_one_image.setVisibility(View.GONE);
                new DownloadImageThread().start();


            }
        }
        // In the single-image case width stays 0, which is harmless because the grid is hidden
        // then.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gv_images.setLayoutParams(para);


        // The adapter and click listener are set even when only one image shows; that image gets
        // its own listener in initheader.
        nearByInfoImgsAdapter = new TestGridViewAdapter(FriendDetailsActivity.this,
                friendDynicBeans.files);
        gv_images.setAdapter(nearByInfoImgsAdapter);
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LookBigImage(position);
            }
        });

    }

    private void initheader(View inflate) {
        // rl_info and rl3 are looked up from the same id, so the setFocusable call and the
        // visibility set below act on one view.
        rl_info = (RelativeLayout) inflate.findViewById(R.id.rl3);
        rl_info.setFocusable(false);
        rl3 = (RelativeLayout) inflate.findViewById(R.id.rl3);
        rl4 = (RelativeLayout) inflate.findViewById(R.id.rl4);

        friend_headericons = (CircleImageView) inflate.findViewById(R.id.friend_headericons);
        friend_name = (TextView) inflate.findViewById(R.id.friend_name);
        friend_msg = (TextView) inflate.findViewById(R.id.friend_msg);
        linear_location = (LinearLayout) inflate.findViewById(R.id.linear_location);
        friend_location = (TextView) inflate.findViewById(R.id.friend_location);
        friend_parise = (TextView) inflate.findViewById(R.id.friend_parise);

        tv_praise=(TextView) inflate.findViewById(R.id.tv_praise);

        friend_time = (TextView) inflate.findViewById(R.id.friend_time);
        only_one_image = (ImageView) inflate.findViewById(R.id.only_one_image);

        gv_images = (MyGridView) inflate.findViewById(R.id.gv_images);

        only_one_image.setOnClickListener(this);

        // The avatar loads asynchronously into the round view.
        ImageLoader.getInstance().displayImage(friendDynicBeans.avatar, friend_headericons);

        // With no files the image area is hidden and the preview cleared, so a share never reuses
        // the preview of the post opened before.
        if (friendDynicBeans.files.size() > 0) {
            rl4.setVisibility(View.VISIBLE);
            initInfoImages();
        } else {
            rl4.setVisibility(View.GONE);
            btmpShare=null;
        }

        // msg and location are compared with equals, so both must be non-null in the bean; an
        // empty string hides the row.
        if (friendDynicBeans.msg.equals("")) {
            rl3.setVisibility(View.GONE);
        } else {
            rl3.setVisibility(View.VISIBLE);
        }
        if (friendDynicBeans.location.equals("")) {
            linear_location.setVisibility(View.GONE);
        } else {
            linear_location.setVisibility(View.VISIBLE);
        }

        friend_name.setText(friendDynicBeans.nickname);
        friend_msg.setText(friendDynicBeans.msg);
        friend_location.setText(friendDynicBeans.location);
        friend_time.setText(DateUtils.getTime(friendDynicBeans.created));
        // This label uses the praise count passed in the intent; requestData later writes the
        // server's count to tv_praise_num, not here.
        friend_parise.setText(friendDynicBeans.praise_num + "人赞");
    }

    private void initview() {
        base_right= (RelativeLayout) findViewById(R.id.base_right);
        base_right.setVisibility(View.VISIBLE);
        base_right.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        relative_praise= (RelativeLayout) findViewById(R.id.relative_praise);
        relative_comment= (RelativeLayout) findViewById(R.id.relative_comment);
        relative_share= (RelativeLayout) findViewById(R.id.relative_share);
        tv_praise_num= (TextView) findViewById(R.id.tv_praise_num);

        listView = (ListView) findViewById(R.id.content_view);
        // The header is inflated and filled before addHeaderView, and added before setAdapter,
        // which older Android versions require for ListView headers.
        View inflate = getLayoutInflater().inflate(R.layout.friend_details_header, null);
        initheader(inflate);
        listView.addHeaderView(inflate);
        loadQzoneDataBeanMyBaseAdapter=new FriendDetailsAdapter<LoadQzoneDataBean.comment>(
                FriendDetailsActivity.this);
        listView.setAdapter(loadQzoneDataBeanMyBaseAdapter);

        relative_praise.setOnClickListener(this);
        relative_comment.setOnClickListener(this);
        relative_share.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 if (code != 0) { // as the comment button: no comment before the post has loaded
                     MyToast.showShort(FriendDetailsActivity.this, msg);
                     return;
                 }
                 TextView comment_nickname=(TextView) view.findViewById(R.id.comment_nickname);
                 TextView comment_targeuser_id=(TextView) view.findViewById(R.id.comment_targeuser_id);
                // The reply target comes from the tapped row's nickname and target user id views,
                // so the comment is addressed to that commenter.
                comment_targetname=comment_nickname.getText().toString();
                comment_targetid=comment_targeuser_id.getText().toString();
                showEditText();
            }
        });


        // Pull-to-refresh reloads everything; requestData's callback stops the spinner on both
        // success and failure.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });

    }
    /**
     * Static, so it outlives this activity and holds the preview of the last post opened. It is
     * set to null when the post has no files or its preview cannot be fetched.
     */
    public static Bitmap btmpShare = null;
    private File fileCache;
    /**
     * Fetches the first file's thumbnail into fileCache and decodes it into btmpShare; an empty
     * path falls back to the launcher icon.
     */
    private class DownloadImageThread extends Thread {


        @Override
        public void run() {
            super.run();
            // Only the first file is used for the preview, whatever the grid shows.
            String path = friendDynicBeans.files.get(0).thumbnails_phone;
            if (TextUtils.isEmpty(path)) {
                btmpShare = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
            }else{
                try {
                    uri = ImageUtil.getImageURI(path,fileCache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // uri stays null if getImageURI throws. In that case there is no preview, rather
                // than the one of the post opened before.
                btmpShare = uri != null ? BitmapFactory.decodeFile(uri.getPath()) : null;
            }

        }
    }
    private String comment_targetname,comment_targetid;
    /**
     * Posts a comment, then on success adds a matching local comment to the list without
     * reloading, built from the logged-in user's info.
     */
    private void commitmsg(final String target_nickname, final String target_userid, final String msg){
        NtsHttpRequest.getInstance().post(AppConfig.COMMENTISSUED, commentParams(target_nickname,target_userid,msg),
                new HttpCallBackListener(){
                    @Override
                    public void onBack(HttpResult result) {
                            if(result.errcode==0){
                                 List<LoadQzoneDataBean.comment> comments=new ArrayList<LoadQzoneDataBean.comment>();
                                LoadQzoneDataBean.comment comment=new LoadQzoneDataBean().new comment();
                                comment.comment_nickname=NtsApplication.getInstance().
                                        getLoginStep1Code0().iminfo.name;
                                comment.comment_target_nickname=target_nickname;
                                comment.comment_target_user_id=target_userid;
                                comment.comment_user_id=NtsApplication.getInstance().getLoginStep1Code0().iminfo.imid;
                                // created is in seconds, as Date.getTime() gives milliseconds;
                                // 12,345,678 ms becomes "12345".
                                comment.created=(new Date().getTime()/1000)+"";
                                comment.id="1";
                                comment.msg=msg;
                                comment.head_ico=NtsApplication.getInstance().getLoginStep1Code0().iminfo.head_ico;
                                comments.add(comment);
                                loadQzoneDataBeanMyBaseAdapter.setList(comments);
                                // comment_num is kept as a string: "3" is parsed, incremented and
                                // stored back as "4"; it must hold a plain integer.
                                loadQzoneDataBean.comment_num=String.valueOf(Integer.parseInt(loadQzoneDataBean.
                                        comment_num)+1);
                            }else{
                             MyToast.showShort(FriendDetailsActivity.this,result.errmsg);
                            }
                        // The dialog is closed on both outcomes; on failure the server's message
                        // is toasted first.
                        myDialog.dismiss();
                    }
                },null);
    }

        /**
         * Loads the post's comments and praise list; code and msg record the outcome for the
         * comment gates.
         */
        private void requestData() {
            NtsHttpRequest.getInstance().post(AppConfig.LOADQZONEDATA, DetailsParams(),
                    new HttpCallBackListener() {
                        @Override
                        public void onBack(HttpResult result) {
                            if (result.errcode == 0) {
                                code=0;
                                swipeRefreshLayout.setRefreshing(false);
                                loadQzoneDataBean = (LoadQzoneDataBean) result.data;
                                // Clearing first makes a refresh replace the comments rather than
                                // add to them.
                                loadQzoneDataBeanMyBaseAdapter.getList().clear();
                                loadQzoneDataBeanMyBaseAdapter.setList(loadQzoneDataBean.comment);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        praise_persons="";
                                        // Each name is followed by the separator, so praises by A
                                        // and B show as "A、B、".
                                        for(int i=0;i<loadQzoneDataBean.praise.size();i++){
                                            praise_persons+=loadQzoneDataBean.praise.get(i).
                                                    praise_nickname+"、";
                                        }
                                        tv_praise.setText(praise_persons);
                                        tv_praise_num.setText(loadQzoneDataBean.praise_num);
                                    }
                                });

                            } else {
                                // A failed load keeps its error code and message, so the comment
                                // button and row taps show this message instead.
                                code=result.errcode;
                                msg=result.errmsg;
                                swipeRefreshLayout.setRefreshing(false);
                                MyToast.showShort(FriendDetailsActivity.this, result.errmsg);
                            }
                        }
                    }, LoadQzoneDataBean.class);

        }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frienddetails);
        // Cache directory for the preview download, set before initview so the thread started
        // there can use it.
        fileCache=new File(Environment.getExternalStorageDirectory(),"share");
        Back_Finsh();
        SetMidTitle("详情");
        SetRightTitle("举报");
        // The extras must be read before initview, since initheader uses friendDynicBeans and the
        // grid sizing uses wh.
        zone_user_id=  getIntent().getStringExtra(
                Zone_User_ID);
        zone_id=getIntent().getStringExtra(
                Zone_ID);
        friendDynicBeans = (FriendDynicBean) getIntent().getSerializableExtra(Details);
        // If the screen is 1080 pixels wide and Dp2Px(this, 99) returns 297, wh is (1080 - 297) /
        // 3 = 261.
        wh = (SysUtils.getScreenWidth(FriendDetailsActivity.this) - SysUtils.Dp2Px(this, 33 * 3)) / 3;
        // requestData comes after initview because its callback uses the adapter and the refresh
        // layout created there.
        initview();
        requestData();
    }

    private ImageUtil imageUtil=new ImageUtil();
    private Uri uri=null;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Each call builds a new dialog and stores it in myDialog, which commitmsg's callback
     * dismisses after the request.
     */
    private void showEditText(){
        View inflate= LayoutInflater.from(this).inflate(R.layout.edittext,null);
          final EditText etMsg=(EditText) inflate.findViewById(R.id.edit_content);
        myDialog=new MyDialog(this,"评论",inflate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The target fields are read when send is pressed, taking whatever the comment
              // button or row tap set before opening.
              commitmsg(comment_targetname,comment_targetid,etMsg.getText().toString());
            }
        });
         myDialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //点赞
            case R.id.relative_praise:
                // The count changes on screen only: with the label at "5", one tap shows "6" and
                // the next "5" again; the label must hold a plain integer or parseInt throws.
                if(isPraise){
                    tv_praise_num.setText(String.valueOf(Integer.parseInt(tv_praise_num.getText().toString())
                            +1));
                    isPraise=false;
                }else{
                    isPraise=true;
                    tv_praise_num.setText(String.valueOf(Integer.parseInt(tv_praise_num.getText().toString())
                            -1));
                }
                break;
            //评论
            case R.id.relative_comment:
                 if(code!=0){
                    MyToast.showShort(FriendDetailsActivity.this,msg);
                }else{
                     // The comment button sends an empty target nickname and target id "0", unlike
                     // row taps, which name a commenter.
                     comment_targetname="";
                     comment_targetid="0";
                     showEditText();
                 }

                break;
            //转发
            case R.id.relative_share:
                break;
            case R.id.only_one_image:
                LookBigImage(0);

                break;
            case R.id.base_right:
                // Four fixed report causes; the text of the chosen one is sent as the cause field.
                String[] items = {"钓鱼/欺诈", "恶意骚扰", "盗用他人资料", "暴力色情"};
                MyCustomDialog.showListDialog(FriendDetailsActivity.this, "举报", items, new MyCustomDialog.DialogItemClickListener() {
                    @Override
                    public void confirm(String result) {
                        // The result string given to confirm is passed straight to reportParams,
                        // and the reply only produces a toast.
                        NtsHttpRequest.getInstance().post(AppConfig.REPORTCAUSERIE, reportParams(result),
                                new HttpCallBackListener(){
                                    @Override
                                    public void onBack(HttpResult result) {
                                        if(result.errcode==0){
                                            MyToast.showShort(FriendDetailsActivity.this,"举报成功");
                                        }else{
                                            MyToast.showShort(FriendDetailsActivity.this,result.errmsg);
                                        }
                                    }
                                },null);
                    }
                });
                break;
        }
    }
}
