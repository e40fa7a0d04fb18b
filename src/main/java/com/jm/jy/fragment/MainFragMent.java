/*
 * Runs the home tab: a banner carousel, a scrolling bulletin and an eight-entry shortcut grid, all
 * filled from the LoginStep1Code0 held by NtsApplication. When the activity is created it parses
 * the cached "LoginData" JSON and fills the views through setData. On each resume, refreshInfo
 * posts two requests. The ad request caches a changed ad image URL and preloads the image. The
 * user-info request replaces the shared LoginStep1Code0, rewrites the cache, calls setData again
 * and queues the ringtone through DownloadManager. Grid and banner clicks read that shared object,
 * so it must be loaded before they fire.
 */
package com.jm.jy.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.customview.JazzyViewPagerBanner;
import com.android.packagelib.customview.MyText;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.ImageLoaderManager;
import com.android.packagelib.utils.MyToast;
import com.android.packagelib.utils.SDCardUtils;
import com.jm.jy.R;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.LotteryActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.actvity.OpenVipActivity;
import com.jm.jy.actvity.RecommendActivity;
import com.jm.jy.adapter.MyMainGridAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.bean.LotteryBean;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面布局
 */
public class MainFragMent extends MyBaseFragment {
    /**
     * Set in onAttach by casting the host activity; grid position 4 calls it to open the drawer.
     */
    IsOpenOrCloseDraw isOpenOrCloseDraw;

    /**
     * The host activity must implement this, or the cast in onAttach fails.
     */
    public interface IsOpenOrCloseDraw {
        public void openDrawer(boolean openOrclose);
    }

    private GridView gridView;
    /**
     * Rebuilt by setData from the banner icons; the banner click handler uses its size to wrap the
     * clicked position.
     */
    private ArrayList<String> mImageUrl = null;
    private MyText myText;
    private MyMainGridAdapter myMainGridAdapter;
    /**
     * Parallel to grid_icons by index, and both orders must match the switch in onItemClick (0 is
     * recharge, 7 is settings); a new entry needs a string, an icon and a case.
     */
    private String[] grid_strings = new String[] { "在线充值", "余额查询", "在线抽奖", "在线商城", "发现", "咨询热线", "精品推荐", "更多设置" };
    private int[] grid_icons = new int[] { R.drawable.main_recharge, R.drawable.main_balance, R.drawable.main_lottery,
            R.drawable.main_shop, R.drawable.main_find, R.drawable.main_ask, R.drawable.main_introduce,
            R.drawable.main_settings, };

    private JazzyViewPagerBanner myViewPagerBanners;
    private ImageLoaderManager imageLoaderManager;
    private NtsApplication ntsApplication;
    private LoginStep1Code0 loginStep1Code0;
    private List<LotteryBean> lotteryBean; 
    
    /**
     * The ad request only carries the stored username.
     */
    private Map<String, String> adsParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        return params;
    }

    /**
     * The lottery request sends the username plus a fixed "deletepassword" flag of "1".
     */
    private Map<String, String> lottertParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        params.put("deletepassword", "1");
        return params;
    }

    /**
     * The refresh request sends mode "0" with the stored username.
     */
    private Map GetRefreshParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mode", "0");
        params.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        return params;
    }

    /**
     * Posts two independent asynchronous requests; nothing orders their callbacks relative to each
     * other.
     */
    public void refreshInfo() {
        NtsHttpRequest.getInstance().post(AppConfig.LOADADSIMG, adsParams(), new HttpCallBackListener() {

            @Override
            public void onBack(HttpResult httpResult) {
                // On success the body text arrives in errmsg and is parsed here as JSON; a missing
                // key throws and is only printed.
                if (httpResult.errcode == 0) {
                    try {
                        JSONObject json = new JSONObject(httpResult.errmsg);
                        String adsimg = json.getString("adsimg");
                        json.getString("adsimg_url");
                        if (!TextUtils.isEmpty(adsimg)) {
                            // The new URL is stored and preloaded only when it differs from the
                            // cached "adsimg_url", so an unchanged URL starts no new fetch.
                            if (!ntsApplication.getSpUtil().getString("adsimg_url").equals(adsimg)) {
                                ntsApplication.getSpUtil().setCache("adsimg_url", adsimg);
                                // 下载
                                ImageLoader.getInstance().loadImage(adsimg, null);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
        // Passing LoginStep1Code0.class makes httpResult.data arrive parsed, while the raw errmsg
        // text is what gets cached for onActivityCreated to parse next time.
        NtsHttpRequest.getInstance().post(AppConfig.REFRESHUSERINFO, GetRefreshParams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    // 获取数据
                    loginStep1Code0 = (LoginStep1Code0) httpResult.data;
                    ntsApplication.setLoginStep1Code0(loginStep1Code0);
                    // 保存数据到缓存
                    ntsApplication.getSpUtil().setCache("LoginData", httpResult.errmsg);
                    // 设置数据
                    setData();
                    // 下载铃声
                    downMusic();

                } else {
                    // 返回失败信息
                    MyToast.showShort(getActivity(), httpResult.errmsg);
                }
            }
        }, LoginStep1Code0.class);

    }

    /**
     * Banner images are loaded through imageLoaderManager, and a tap opens the tapped banner's url
     * in AllWebViewActivity.
     */
    JazzyViewPagerBanner.PagerBannersListener bannersListener = new JazzyViewPagerBanner.PagerBannersListener() {

        @Override
        public void ShowImage(String url, ImageView imageView) {
            imageLoaderManager.setViewImage(imageView, url);
        }

        @Override
        public void onImageClick(int postion, View view) {
            Intent intent = new Intent(activity, AllWebViewActivity.class);
            // The modulo keeps the index inside the banner list; for example, with 3 banners a
            // position of 7 maps to 7 % 3 = 1.
            intent.putExtra("url_key", ntsApplication.getLoginStep1Code0().banner.get(postion % mImageUrl.size()).url);
            activity.startActivity(intent);
        }
    };

    /**
     * Called both after the cache restore and after each successful refresh, so every call
     * rebuilds the banner list, restarts the bulletin and installs a fresh grid adapter. It needs
     * the views from initView and a non-null LoginStep1Code0.
     */
    private void setData() {
        mImageUrl = new ArrayList<String>();
        int length = NtsApplication.getInstance().getLoginStep1Code0().banner.size();
        for (int i = 0; i < length; i++) {
            mImageUrl.add(ntsApplication.getLoginStep1Code0().banner.get(i).ico);
        }
        myViewPagerBanners.setImageResources(mImageUrl, bannersListener);

        myText.setText(NtsApplication.getInstance().getLoginStep1Code0().app.bulletin);
        // The marquee is initialised with the window manager before startScroll begins moving the
        // text.
        myText.init(activity.getWindowManager());
        myText.startScroll();

        myMainGridAdapter = new MyMainGridAdapter(activity, grid_strings, grid_icons, gridView);
        gridView.setAdapter(myMainGridAdapter);
    }

    /**
     * Must run before setData, which writes into the views looked up here.
     */
    private void initView() {
        // 初始化图片加载器
        imageLoaderManager = new ImageLoaderManager(activity);
        gridView = (GridView) rootView.findViewById(R.id.gridview_main);
        myText = (MyText) rootView.findViewById(R.id.text_maquree);
        myViewPagerBanners = (JazzyViewPagerBanner) rootView.findViewById(R.id.ad_view);

        // 按屏幕宽度重新设置轮播图尺寸,高度为宽度*198/320
        ViewGroup.LayoutParams lp = myViewPagerBanners.getLayoutParams();
        lp.width = SharePreferceTool.getInstance(activity).getInt("phoneWidth");
        // With a stored width of 720, the height is 720 * 198 / 320 = 445 after integer division.
        lp.height = SharePreferceTool.getInstance(activity).getInt("phoneWidth") * 198 / 320;
        myViewPagerBanners.setLayoutParams(lp);

        // 设置选中事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow grid_strings; entries that carry URLs or titles read them from
                // the current LoginStep1Code0.app.
                switch (position) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(activity, AllWebViewActivity.class);
                        intent.putExtra("url_title", "在线充值");
                        intent.putExtra("url_key", ntsApplication.getLoginStep1Code0().app.client_pay_url);
                        startActivity(intent);
                        break;
                    case 1:
                        startActivity(new Intent(activity, BanlanceActivity.class));
                        break;
                    case 2:
                        // 在线抽奖
                        onlineLottery();

                        break;
                    case 3:
                        Intent shopIntent = new Intent();
                        shopIntent.putExtra("url_title", ntsApplication.getLoginStep1Code0().app.client_shop_tip);
                        shopIntent.putExtra("url_key", ntsApplication.getLoginStep1Code0().app.client_shop_url);
                        shopIntent.setClass(activity, AllWebViewActivity.class);
                        activity.startActivity(shopIntent);
                        break;
                    case 4:
                        // Hands control to the host activity through the interface captured in
                        // onAttach.
                        isOpenOrCloseDraw.openDrawer(true);
                        break;
                    case 5:
                        //咨询热线
                        Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ntsApplication.getLoginStep1Code0().app.hotcall));
                        startActivity(telIntent);

                        break;
                    case 6:
                        // Only a title is passed; RecommendActivity gets no URL extra here.
                        Intent recommendIntent = new Intent(activity, RecommendActivity.class);
                        recommendIntent.putExtra("url_title", ntsApplication.getLoginStep1Code0().app.client_find_tip);
                        activity.startActivity(recommendIntent);
                        break;
                    case 7:
                        activity.startActivity(new Intent(activity, MoreSetttingsActivity.class));
                        break;
                }
            }

        });
    }

    /**
     * Only a vip1 value of "1" leads to the lottery request; any other value shows a dialog
     * offering the VIP page instead.
     */
    private void onlineLottery() {
        if (ntsApplication.getLoginStep1Code0().vip1.equals("1")) {
            // 获取抽奖信息
            NtsHttpRequest.getInstance().post(AppConfig.LOADLOTTERY, lottertParams(), new HttpCallBackListener() {
                @Override
                public void onBack(HttpResult httpResult) {
                    if (httpResult.errcode == 0) {
                        // Only the first entry is read. An empty list (no draw on offer) opens
                        // nothing.
                        lotteryBean = (List<LotteryBean>) httpResult.data;
                        if (lotteryBean.isEmpty()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(activity, LotteryActivity.class);
                        // The remaining points, the lottery id and the confirmation text of that
                        // first entry go to LotteryActivity as extras.
                        intent.putExtra("lottery_sum", lotteryBean.get(0).lastpoin);
                        intent.putExtra("lottery_id", lotteryBean.get(0).lottery_id);
                        intent.putExtra("lottery_tip", lotteryBean.get(0).confirm);
                        startActivity(intent);
                    } else {
                        MyToast.showShort(activity, httpResult.errmsg);
                    }

                }
            }, LotteryBean.class);
        } else {
            // Choosing confirm opens OpenVipActivity, and choosing cancel does nothing.
            MyCustomDialog.showSelectDialog(getActivity(), "当前需要VIP特权才能使用,是否前往开通?", new MyCustomDialog.DialogClickListener() {

                @Override
                public void confirm() {
                    Intent i = new Intent(activity, OpenVipActivity.class);
                    startActivity(i);
                }

                @Override
                public void cancel() {
                }
            });

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before initView and setData, because both of them and every later callback read
        // ntsApplication.
        ntsApplication = NtsApplication.getInstance();
        // Registered with each view the fragment builds, and let go in onDestroyView.
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        initView();
        // 获取缓存
        String loginData = NtsApplication.getInstance().getSpUtil().getString("LoginData");
        // On a first run with no cached data, the views stay empty until the refresh started in
        // onResume succeeds.
        if (!TextUtils.isEmpty(loginData)) {
            loginStep1Code0 = JSON.parseObject(loginData, LoginStep1Code0.class);
            NtsApplication.getInstance().setLoginStep1Code0(loginStep1Code0);
            setData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement IsOpenOrCloseDraw.
        this.isOpenOrCloseDraw = (MainFragMent.IsOpenOrCloseDraw) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not taken from
        // the container.
        rootView = inflater.inflate(R.layout.fragment_main, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onActivityCreated.
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called on both pause and destroy, as the counterpart of startImageCycle in onResume.
        myViewPagerBanners.pushImageCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        myViewPagerBanners.pushImageCycle();
    }

    @Override
    public void onResume() {
        // Every return to this tab, including the return from any activity it launched, triggers
        // both requests again.
        refreshInfo();
        myViewPagerBanners.startImageCycle();
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Holds the id of the most recent enqueued download; each new enqueue overwrites it, and the
     * receiver queries only that id.
     */
    private long enqueue;
    private DownloadManager dManager;

    /**
     * Saves to the same NtsDownloads folder as the ringtone, always under the fixed name ads.jpeg.
     */
    private void downAdsImg(String url) {
        SDCardUtils.checkAndCreateDirectory("/NtsDownloads");

        dManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // 只允许移动网络和WiFi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        // 保存到sdcard的NtsDownloads文件夹
        request.setDestinationInExternalPublicDir("NtsDownloads", "ads.jpeg");

        enqueue = dManager.enqueue(request);

    }

    private void downMusic() {
        String url = ntsApplication.getLoginStep1Code0().app.callback_tones;
        // Takes the text after the last '/', so ".../tones/ring.mp3" gives "ring.mp3"; with no
        // '/', lastIndexOf returns -1 and the whole string is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

        FileUtils mFileUtils = new FileUtils();
        SDCardUtils.checkAndCreateDirectory("/NtsDownloads");
        // A file already in NtsDownloads under that name is not downloaded again, so repeated
        // refreshes queue the tone only once.
        if(!mFileUtils.isFileExist("/NtsDownloads/" + fileName)){
            dManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // 只允许移动网络和WiFi下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

            // 保存到sdcard的NtsDownloads文件夹
            request.setDestinationInExternalPublicDir("NtsDownloads", fileName);

            enqueue = dManager.enqueue(request);
        }
    }

    // 广播接受者，接收下载状态
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks up the download whose id is in enqueue and reads its status column.
            String action = intent.getAction();
            // dManager is set once this tab enqueues; before that no download here is its own
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && dManager != null) {
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueue);
                Cursor c = dManager.query(query);
                // moveToFirst returns false when DownloadManager has no row for that id, so an
                // unknown id is skipped.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    }
                }
                // The cursor is closed on both paths, whether or not a row was found.
                c.close();
            }
        }
    };
}
