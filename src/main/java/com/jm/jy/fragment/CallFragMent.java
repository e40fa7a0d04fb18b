/*
 * Runs a dialer tab: grid key presses build a number in sb, and each change rewritten into
 * tv_softname drives a text watcher that switches between the banner and call-log view and a
 * contact search list. Contacts and the call log are read on worker threads and handed back
 * through searchHandler and handler, so mList, list and listItems are written off the main thread
 * but only shown from it. A search matches typed digits against each contact's number, the keypad
 * digits of its sort key and of its initials; picking a row or pressing call goes through
 * callPhone's length and area-code rules before LinphoneHelper.call. onCreateView must inflate
 * rootView before onActivityCreated restores the cached login data and builds the views, and each
 * onResume posts refreshInfo, which replaces the login data, rebuilds the banners and may download
 * a callback tone.
 */
package com.jm.jy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.customview.JazzyViewPagerBanner;
import com.android.packagelib.customview.MyText;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.adapter.MySerachContactAdapter;
import com.jm.jy.adapter.PhoneNumberAdapter;
import com.jm.jy.adapter.RecordAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.ContractBean;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.module.LinphoneHelper;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for five views, registered in initView and told apart by id in
 * onClick.
 */
public class CallFragMent extends MyBaseFragment implements View.OnClickListener {
	private MyText myText;
	private FrameLayout frameMyText;
	private ImageView iv_leftcall;
	private RelativeLayout call_list;
	private TextView tv_softname;
	// 呼入
	private static String incoming = "来电";
	// 呼出
	private static String outgoing = "去电";
	// 未接
	private static String missed = "未接来电";
	public static int isauto = 1;
	private GridView gvDia;

	private PhoneNumberAdapter phoneNumberAdapter;
	private ListView lvSerachContacts;
	private MySerachContactAdapter mySerachContactAdapter;
	// 拨号
	private LinearLayout bt_leftimage;
	private LinearLayout bt_call;
	// 退格
	private LinearLayout bt_delete;
	private LinearLayout linear_bottom;
	private LinearLayout linBottomNum;
	private LinearLayout tv_balance;
	private RecordAdapter recordAdapter;

	private NtsApplication ntsApplication;
	/**
	 * Text of the last grid key pressed; it is appended to sb.
	 */
	private String number = "";
	/**
	 * Placeholder shown in tv_softname when nothing is typed; the watcher and bt_call treat this
	 * text as "no number".
	 */
	private String appName = "";
	private String strSoftName = "";
	/**
	 * Raw keys typed so far; delete, long press and the empty-text branch shorten or clear it, and
	 * tv_softname shows its text.
	 */
	private StringBuffer sb = new StringBuffer();
	private LoginStep1Code0 loginStep1Code0;
	private int bottom_height = 0;
	/**
	 * Call-log rows shown by lvRecord; the record click listener indexes it by list position, so
	 * it must be the list the adapter holds.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * Download id from downMusic, used by receiver to look up that download's status.
	 */
	private long enqueue;
	private DownloadManager downloadManager;
	/**
	 * Every phone contact from getPhoneContacts; null when the contacts query returns no cursor.
	 * SearchContract filters it.
	 */
	private List<ContractBean> mList;
	/**
	 * Matches of the latest search, shown when searchHandler gets what 1.
	 */
	private List<ContractBean> list;
	/**
	 * Throttle window in milliseconds; touchTime is when the last search started.
	 */
	long waitTime = 300;
	long touchTime = 0;
	private int pagesize = 0;

	private JazzyViewPagerBanner myViewPagerBanners;

	private int list_width = 0;
	private int list_height = 0;
	private ArrayList<String> mImageUrl = null;

	/**
	 * Flips on each showSearch call, so the text echo from its own setText is skipped.
	 */
	private boolean isWrite = false;
	/**
	 * Set when a text change put in no characters; searchConstract then shows the whole contact
	 * list instead of filtering.
	 */
	private boolean isAfresh = false;
	/**
	 * True while the search list is showing; showNumber uses it to decide what to reveal.
	 */
	private boolean contactIsShow = false;

	/**
	 * Implemented by the host activity: disLabel(true) while a number is typed, disLabel(false)
	 * when the field empties.
	 */
	public interface DisLabelListener {
		public void disLabel(boolean isDis);
	}

	private DisLabelListener disLabelListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			disLabelListener = (DisLabelListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ntsApplication = NtsApplication.getInstance();
		// The receiver is registered before any download can be enqueued by refreshInfo, with each
		// view the fragment builds, and let go in onDestroyView.
		activity.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// The JSON stored under "LoginData" is the raw reply refreshInfo caches; an empty value
		// leaves the application's current login object in place.
		String data = ntsApplication.getSpUtil().getString("LoginData");
		if (!TextUtils.isEmpty(data)) {
			LoginStep1Code0 loginData = JSON.parseObject(data,
					LoginStep1Code0.class);
			ntsApplication.setLoginStep1Code0(loginData);
		}

		appName = ntsApplication.getLoginStep1Code0().app.appname;
		bottom_height = ntsApplication.getSpUtil().getInt("bottom_height");
		mList = new ArrayList<ContractBean>();
		list = new ArrayList<ContractBean>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getRecord();
			}
		}).start();
		// Starts the contact load; its result arrives through searchHandler what 0.
		searchContacts();
		initView();
	}

	/**
	 * Request body for REFRESHUSERINFO: mode "0" and the saved username.
	 */
	private Map GetRefreshParams() {

		Map params = new HashMap<String, String>();
		params.put("mode", "0");
		params.put("username",
				ntsApplication.getSpUtil().getString("username"));
		return params;
	}

	// 设置默认的区号
	private void ShowDialog() {
		// Confirm opens the settings screen; cancel only closes the dialog.
		MyCustomDialog.showSelectDialog(activity, "你还未设置区号，是否进入设置界面设置区号？",
				new MyCustomDialog.DialogClickListener() {
					@Override
					public void confirm() {
						startActivity(new Intent(activity,
								MoreSetttingsActivity.class));
					}

					@Override
					public void cancel() {
					}
				});
	}

	/**
	 * 网络请求广告图片
	 */
	private Map<String, String> adsParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username",
				ntsApplication.getSpUtil().getString("username"));
		return params;
	}

	/**
	 * ------------拨打电话逻辑------------------
	 * 
	 * @param phone
	 */
	String numberphone = "";
	/**
	 * The length decides the path: 7 or 8 digits with no saved area code asks for one; 7 or 8
	 * digits with a code dial code plus number, so "12345678" with "010" dials "01012345678"; 11
	 * or 12 characters dial as given whatever the code; any other length shows a notice.
	 */
	private void callPhone(int phoneLength, String phone, String name) {
		numberphone = phone;
		String area_code = ntsApplication.getSpUtil().getString("area_code");
		if (area_code.equals("") && (phoneLength == 8 || phoneLength == 7)) {
			ShowDialog();
		} else if (!area_code.equals("") && (phoneLength == 8 || phoneLength == 7) || (phoneLength == 12) 
				|| (phoneLength == 11)) {
			if (phoneLength == 8 || phoneLength == 7) {
				numberphone = area_code + phone;
			}
			LinphoneHelper.call(lvRecord, numberphone, name);
		} else {
			MyCustomDialog.showRadioDialog(getActivity(), "打固话，请加区号；打短号，请用本机打",
					new MyCustomDialog.DialogClickListener() {
						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		}
	}

	// 动态回拨音乐
	private void downMusic() {
		// The file name is the text after the last "/", so ".../tones/ring.mp3" gives "ring.mp3";
		// a URL with no "/" keeps the whole string.
		String downMusicUrl = ntsApplication.getLoginStep1Code0().app.callback_tones;
		String fileName = downMusicUrl.substring(
				downMusicUrl.lastIndexOf("/") + 1, downMusicUrl.length());
		FileUtils fileUtils = new FileUtils();
		String path = "/NtsDownloads/";
		// The tone is queued only when the file is not already under /NtsDownloads/; the download
		// id goes into enqueue for receiver.
		if (!fileUtils.isFileExist(path + fileName)) {
			downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(downMusicUrl);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setDestinationInExternalPublicDir("NtsDownloads", fileName);
			enqueue = downloadManager.enqueue(request);
		}
	}

	/**
	 * 根据字母获取数字键
	 * 
	 * @param imput
	 * @return
	 */
	private String getNum(String imput, boolean skipNext) {
		String output = "";
		for (int i = 0; i < imput.length(); i++) {
			String strTemp = imput.charAt(i) + "";
			if (strTemp.equals("1")) {
				output += "1";
				// With skipNext set, every mapped character also skips the one after it: "abcd"
				// gives "22" (a kept, b skipped, c kept, d skipped). With it cleared, "Ab1" gives
				// "221".
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("A") || strTemp.equals("B") || strTemp.equals("C") || strTemp.equals("2") || strTemp.equals("a")
					|| strTemp.equals("b") || strTemp.equals("c")) {
				output += "2";
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("D") || strTemp.equals("E") || strTemp.equals("F") || strTemp.equals("3") || strTemp.equals("d")
					|| strTemp.equals("e") || strTemp.equals("f")) {
				output += "3";
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("G") || strTemp.equals("H") || strTemp.equals("I") || strTemp.equals("4") || strTemp.equals("g")
					|| strTemp.equals("h") || strTemp.equals("i")) {
				output += "4";
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("J") || strTemp.equals("K") || strTemp.equals("L") || strTemp.equals("5") || strTemp.equals("j")
					|| strTemp.equals("k") || strTemp.equals("l")) {
				output += "5";
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("M") || strTemp.equals("N") || strTemp.equals("O") || strTemp.equals("6") || strTemp.equals("m")
					|| strTemp.equals("n") || strTemp.equals("o")) {
				output += "6";
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("P") || strTemp.equals("Q") || strTemp.equals("R") || strTemp.equals("S") || strTemp.equals("7")
					|| strTemp.equals("p") || strTemp.equals("q") || strTemp.equals("r") || strTemp.equals("s")) {
				output += "7";
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("T") || strTemp.equals("U") || strTemp.equals("V") || strTemp.equals("8") || strTemp.equals("t")
					|| strTemp.equals("u") || strTemp.equals("v")) {
				output += "8";
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("W") || strTemp.equals("X") || strTemp.equals("Y") || strTemp.equals("Z") || strTemp.equals("9")
					|| strTemp.equals("w") || strTemp.equals("x") || strTemp.equals("y") || strTemp.equals("z")) {
				output += "9";
				if (skipNext) {
					i++;
				}
			} else if (strTemp.equals("0")) {
				output += "0";
				if (skipNext) {
					i++;
				}
			}
		}

		return output;
	}

	/**
	 * 得到手机通讯录联系人信息
	 **/
	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key_alt" };

	/**
	 * Returns null when the query yields no cursor and an empty list when it has no rows. Spaces
	 * and dashes are removed from numbers, so "138-0000 1111" is stored as "13800001111"; a
	 * contact with an empty sort key gets no search or zimu value.
	 */
	private List<ContractBean> getPhoneContacts() {
		ContentResolver resolver = activity.getBaseContext().getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor == null) {
			return null;
		}
		List<ContractBean> logList = new ArrayList<ContractBean>();
		if (phoneCursor != null) {
			phoneCursor.moveToFirst();
			while (!phoneCursor.isAfterLast()) {
				ContractBean contractBean = new ContractBean();
				String rawNumber = phoneCursor.getString(1);
				String phoneNumber = "";
				if (!TextUtils.isEmpty(rawNumber)) {
					phoneNumber = rawNumber.replace(" ", "").replace("-", "");
				}
				String name_py = phoneCursor.getString(2);
				String zimu = "";
				contractBean.setName(phoneCursor.getString(0));
				contractBean.setPhone(phoneNumber);
				// The search field holds the digits of the whole sort key ("ZHANG 张 SAN 三" on a
				// phone). The zimu field pairs each one-character token (a Hanzi) with the first
				// letter of the pinyin before it, "Z张S三"; getNum's skip rule steps over the Hanzi.
				if (!TextUtils.isEmpty(name_py)) {
					contractBean.setSearch(getNum(name_py, false));
					String[] split = name_py.split(" ");
					if (split.length > 0) {
						for (int i = 0; i < split.length; i++) {
							// A one-character token at index 0 has no token before it and is not
							// paired.
							if (split[i].length() == 1 && i > 0) {
								zimu += split[i - 1].charAt(0) + split[i];
							}
						}
					}
					// For "Z张S三" the skip rule keeps Z and S and passes over each Hanzi, so zimu
					// becomes "97".
					contractBean.setZimu(getNum(zimu, true));
				}
				logList.add(contractBean);
				phoneCursor.moveToNext();
			}
			// 关闭资源
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		return logList;
	}

	/**
	 * 得到通话记录 (the worker thread of onActivityCreated and onResume may both run it). The rows
	 * are read into a new list, which the handler puts in listItems on the main thread: the list
	 * the adapter shows is never changed under it.
	 */
	private synchronized void getRecord() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		ContentResolver resolver = activity.getContentResolver();
		Cursor phoneCursor = resolver.query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.TYPE, CallLog.Calls.DATE },
				null,
				null, CallLog.Calls.DEFAULT_SORT_ORDER);
		if (phoneCursor != null) {
			int count = phoneCursor.getCount();
			// At most 80 rows are read, newest first by the default sort order.
			if (count > 80) {
				count = 80;
			}
			int i = 0;
			while (phoneCursor.moveToNext()) {
				if (i >= count) {
					break;
				}
				// The counter rises before the length check, so rows with short numbers still use
				// up the 80-row limit.
				i++;
				Map<String, Object> listItem = new HashMap<String, Object>();
				String temp_name = phoneCursor.getString(phoneCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String temp_number = phoneCursor.getString(phoneCursor.getColumnIndex(CallLog.Calls.NUMBER));
				String temp_type = phoneCursor.getString(phoneCursor.getColumnIndex(CallLog.Calls.TYPE));
				String date = phoneCursor.getString(phoneCursor.getColumnIndex(CallLog.Calls.DATE));
				// "HH" is the 24-hour field, so 01:00 and 13:00 show as 01 and 13.
				SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = sfd.format(new Date(Long.parseLong(date)));
				// Numbers of four characters or fewer are left out of the list.
				if (temp_number.length() > 4) {
					listItem.put("date", time);
					if (temp_name == null) {
						temp_name = "未知";
						Log.e("temp_name", temp_name + "");
					}
					listItem.put("name", temp_name);
					// Type 1, 2 and 3 get the incoming, outgoing and missed labels; any other type
					// leaves "type" out of the row.
					if (temp_type.equals("1")) {
						listItem.put("type", incoming);
					} else if (temp_type.equals("2")) {
						listItem.put("type", outgoing);
					} else if (temp_type.equals("3")) {
						listItem.put("type", missed);
					} else {
						Log.e("Test", "erro");
					}
					listItem.put("number", temp_number);
					items.add(listItem);
				}
			}
			phoneCursor.close();

			// The record list is looked up and its click listener set again on each load.
			lvRecord = (ListView) rootView.findViewById(R.id.lv_record);
			lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					String phoneString = (String) listItems.get(position).get("number");
					String name = (String) listItems.get(position).get("name");
					callPhone(phoneString.length(), phoneString, name);
				}
			});
			Message message = new Message();
			message.what = 0;
			message.obj = items;
			handler.sendMessage(message);
		}
	}

	/**
	 * what 0 brings the records getRecord read. They become listItems and the adapter is recreated,
	 * both on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				listItems = (List<Map<String, Object>>) msg.obj;
				recordAdapter = new RecordAdapter(activity, listItems);
				lvRecord.setAdapter(recordAdapter);
				break;
			default:
				break;
			}

		}

	};
	private ListView lvRecord;

	/**
	 * The banner takes the saved screen width and a height of width*198/320 - 40 in integer
	 * arithmetic: a width of 720 gives 445 - 40 = 405.
	 */
	private void initView() {
		tv_balance = (LinearLayout) rootView.findViewById(R.id.tv_balance);
		iv_leftcall = (ImageView) rootView.findViewById(R.id.iv_leftcall);
		call_list = (RelativeLayout) rootView.findViewById(R.id.call_list);
		myViewPagerBanners = (JazzyViewPagerBanner) rootView
				.findViewById(R.id.ad_view);
		ViewGroup.LayoutParams myViewPagerBannerlp = myViewPagerBanners
				.getLayoutParams();
		myViewPagerBannerlp.width = SharePreferceTool.getInstance(activity)
				.getInt("phoneWidth");
		myViewPagerBannerlp.height = SharePreferceTool.getInstance(activity)
				.getInt("phoneWidth")
				* 198 / 320 - 40;
		myViewPagerBanners.setLayoutParams(myViewPagerBannerlp);

		// Runs after the banner's size is set, so the pager gets its images at its final size.
		setBannersData();
		Log.e("数据高度", list_height + "");
		Log.e("广告高度",
				SharePreferceTool.getInstance(activity).getInt("phoneWidth")
						* 198 / 320 + "");
		Log.e("数据高度",
				(list_height - SharePreferceTool.getInstance(activity).getInt(
						"phoneWidth") * 198 / 320)
						+ "");
		lvSerachContacts = (ListView) rootView.findViewById(R.id.lv_contacts);
		// Made at once: the contacts load on a worker thread and are handed to it when they arrive.
		mySerachContactAdapter = new MySerachContactAdapter(activity, mList);
		lvSerachContacts.setAdapter(mySerachContactAdapter);
		linear_bottom = (LinearLayout) rootView
				.findViewById(R.id.linear_bottom);
		bt_leftimage = (LinearLayout) rootView.findViewById(R.id.bt_leftimage);
		bt_call = (LinearLayout) rootView.findViewById(R.id.bt_call);
		bt_delete = (LinearLayout) rootView.findViewById(R.id.bt_delete);
		myText = (MyText) rootView.findViewById(R.id.text_maquree);
		// The bulletin text scrolls as a marquee; init needs the window manager before
		// startScroll.
		myText.setText(ntsApplication.getLoginStep1Code0().app.bulletin);
		myText.init(activity.getWindowManager());
		myText.startScroll();
		frameMyText = (FrameLayout) rootView.findViewById(R.id.frameMyText);
		tv_softname = (TextView) rootView.findViewById(R.id.tv_softname);
		linBottomNum = (LinearLayout) rootView
				.findViewById(R.id.lin_call_number);
		gvDia = (GridView) rootView.findViewById(R.id.gv_dia);
		phoneNumberAdapter = new PhoneNumberAdapter(activity);
		gvDia.setAdapter(phoneNumberAdapter);
		// Returning true for ACTION_MOVE consumes drags so the keypad grid does not scroll; taps
		// still reach its item click listener.
		gvDia.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		tv_softname.setOnClickListener(this);
		bt_leftimage.setOnClickListener(this);
		bt_call.setOnClickListener(this);
		bt_delete.setOnClickListener(this);
		tv_balance.setOnClickListener(this);

		lvSerachContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				ContractBean contractBean = (ContractBean) mySerachContactAdapter.getItem(position);
				callPhone(contractBean.getPhone().length(), contractBean.getPhone(), contractBean.getName());
			}
		});
		// Clearing the field fires the watcher's empty branch, which restores appName and the
		// banner view. Returning false leaves the long press unconsumed.
		bt_delete.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sb.setLength(0);
				tv_softname.setText("");
				return false;
			}
		});
		// Setting appName in the empty branch fires this again with text equal to appName, which
		// matches neither branch, so it does not loop.
		tv_softname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linBottomNum.getLayoutParams();
				strSoftName = tv_softname.getText().toString();
				// Any typed text other than the placeholder hides the banner and bulletin, shows
				// the search list and hides the call log.
				if (!TextUtils.isEmpty(strSoftName)	&& !strSoftName.equals(appName)) {
					myViewPagerBanners.setVisibility(View.GONE);
					frameMyText.setVisibility(View.GONE);
					contactIsShow = true;
					// The keypad moves down by the banner's full height, width*198/320: 445 for a
					// width of 720.
					lp.topMargin = SharePreferceTool.getInstance(activity).getInt("phoneWidth") * 198 / 320;
					lp.bottomMargin = 0;
					linBottomNum.setLayoutParams(lp);
					disLabelListener.disLabel(true);
					linear_bottom.setVisibility(View.VISIBLE);
					lvSerachContacts.setVisibility(View.VISIBLE);
					lvRecord.setVisibility(View.GONE);
					showSearch(s, count);
				} else if (TextUtils.isEmpty(strSoftName)) {
					lp.bottomMargin = 0;
					lp.topMargin = 0;
					linBottomNum.setLayoutParams(lp);
					sb.setLength(0);
					// With login data present, the placeholder is restored; the watcher then
					// treats that text as no input.
					if (ntsApplication.getLoginStep1Code0() != null) {
						tv_softname.setText(appName);
					}
					disLabelListener.disLabel(false);
					linear_bottom.setVisibility(View.GONE);
					lvSerachContacts.setVisibility(View.GONE);
					linBottomNum.setAnimation(AnimationUtils.loadAnimation(
							activity, R.anim.push_bottom_in));
					myViewPagerBanners.setAnimation(AnimationUtils
							.loadAnimation(activity, R.anim.push_top_in));
					linBottomNum.setVisibility(View.VISIBLE);
					myViewPagerBanners.setVisibility(View.VISIBLE);
					frameMyText.setVisibility(View.VISIBLE);
					contactIsShow = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Grid positions follow a phone keypad: 0 to 8 give "1" to "9", 9 gives "*", 10 "0" and 11
		// "#", so position 4 appends "5".
		gvDia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion, long id) {
				switch (postion) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					number = String.valueOf(postion + 1);
					break;
				case 9:
					number = "*";
					break;
				case 10:
					number = "0";
					break;
				case 11:
					number = "#";
					break;
				default:
					break;
				}
				sb.append(number);
				// Rewriting the whole field fires the watcher, which starts the search.
				tv_softname.setText(sb.toString());
			}
		});

	}

	/**
	 * With isAfresh the full list is shown, loaded on a worker first when mList is empty;
	 * otherwise the current field text, spaces removed, is filtered on a SearchContract thread,
	 * and nothing happens while mList is null or empty.
	 */
	private void searchConstract(boolean isAfresh) {
		if (isAfresh) {
			if (mList != null && mList.size() > 0) {
				mySerachContactAdapter.updateListView(mList);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mList = getPhoneContacts();
						searchHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		} else {
			if (mList != null && mList.size() > 0) {
				String body = tv_softname.getText().toString().replace(" ", "");
				SearchContract searchContract = new SearchContract(body);
				searchContract.start();
			}
		}
	}

	// 子线程查询
	@SuppressLint("HandlerLeak")
	Handler searchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (mList != null && mList.size() > 0 && mySerachContactAdapter != null) {
					try {
						mySerachContactAdapter.updateListView(mList);
						mySerachContactAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 1) {
				// An empty result is shown too: no stale matches stay listed.
				if (list != null && mySerachContactAdapter != null) {
					try {
						mySerachContactAdapter.updateListView(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	/**
	 * Keeps a contact when the typed digits appear in its number, in the keypad digits of its sort
	 * key or in those of its initials: "97" matches a contact whose zimu is "97", and "94" matches
	 * one whose search is "94264726".
	 */
	class SearchContract extends Thread {
		String body;

		SearchContract(String body) {
			this.body = body;
		}

		@Override
		public void run() {
			super.run();
			Iterator<ContractBean> it = mList.iterator();
			// The matches are gathered in a new list that becomes list only once filled, so the main
			// thread is never handed a list that is half filled.
			List<ContractBean> found = new ArrayList<ContractBean>();
			while (it.hasNext()) {
				ContractBean contract = it.next();
				String temp_name = contract.getSearch();
				String temp_phone = contract.getPhone().replace(" ", "");
				String temp_zimu = contract.getZimu();
				if (temp_phone.contains(body) || temp_name.contains(body) || temp_zimu.contains(body)) {
					found.add(contract);
				}
			}
			list = found;
			searchHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * Loads every contact on a worker thread and shows them through searchHandler what 0.
	 */
	private void searchContacts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mList = getPhoneContacts();
				searchHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Starts with an empty URL list that refreshBanners fills.
	 */
	private void setBannersData() {
		mImageUrl = new ArrayList<String>();

		refreshBanners();
	}

	/**
	 * 搜索
	 */
	private void showSearch(CharSequence s, int count) {
		if (isWrite) {
			isWrite = false;
		} else {
			isWrite = true;
			String grouped = "";
			String body = s.toString().replace(" ", "");
			int start = 0;
			if (3 < body.length()) {
				grouped += body.substring(0, 3);
				start += 3;
			}
			while (start + 4 < body.length()) {
				grouped += body.substring(start, start + 4);
				start += 4;
			}
			grouped += body.substring(start, body.length());
			tv_softname.setText(grouped);
			if (count == 0) {
				isAfresh = true;
			} else {
				isAfresh = false;
			}
			long nowTouchT = System.currentTimeMillis();
			// Searches are throttled to one per waitTime (300 ms). A key typed faster than that is
			// searched once the wait is over, on the text then shown.
			searchHandler.removeCallbacks(lateSearch);
			if ((nowTouchT - touchTime) >= waitTime) {
				touchTime = nowTouchT;
				searchConstract(isAfresh);
			} else {
				searchHandler.postDelayed(lateSearch, waitTime - (nowTouchT - touchTime));
			}
			// The search list is shown whether the search ran now or was delayed.
			lvSerachContacts.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * touchTime is reset when the delayed search runs, and it uses the isAfresh of the latest text
	 * change.
	 */
	private final Runnable lateSearch = new Runnable() {
		@Override
		public void run() {
			touchTime = System.currentTimeMillis();
			searchConstract(isAfresh);
		}
	};

	/**
	 * 广播接收
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// downloadManager is set once this tab enqueues; before that no download here is its own
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && downloadManager != null) {
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				// The status is read for the id stored in enqueue, and the cursor is closed
				// afterwards.
				query.setFilterById(enqueue);
				Cursor c = downloadManager.query(query);
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
					}
				}
				c.close();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (super.onCreateView(inflater, container, savedInstanceState) != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_call, container, false);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 点击删除
		case R.id.bt_delete:
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			tv_softname.setText(sb);
			break;
		case R.id.bt_call:
			int phoneLength = tv_softname.getText().toString().length();
			if (!tv_softname.getText().toString().equals(ntsApplication.getLoginStep1Code0().app.appname)) {
				callPhone(phoneLength, 
						tv_softname.getText().toString(), null);
			}
			break;
		case R.id.tv_balance:
			startActivity(new Intent(activity, BanlanceActivity.class));
			break;
		case R.id.bt_leftimage:
			showNumber();
			break;
		case R.id.tv_softname:
			MyToast.showShort(activity, tv_softname.getText().toString());
			break;
		default:
			break;
		}

	}

	/**
	 * Banner images load through ImageLoader; a click opens the web view with the url of
	 * dial_banner at pos modulo the URL count, so pos 5 with 3 banners opens index 2.
	 */
	private JazzyViewPagerBanner.PagerBannersListener bannersListener = new JazzyViewPagerBanner.PagerBannersListener() {
		@Override
		public void ShowImage(String url, ImageView imageView) {
			ImageLoader.getInstance().displayImage(url, imageView);
		}

		@Override
		public void onImageClick(int pos, View view) {
			Intent intent = new Intent(activity, AllWebViewActivity.class);
			intent.putExtra("url_key", ntsApplication
					.getLoginStep1Code0().dial_banner.get(
							pos % mImageUrl.size()).url);
			activity.startActivity(intent);
		}
	};

	/**
	 * Unregistering here pairs with the registration in onActivityCreated.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myViewPagerBanners.pushImageCycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		myViewPagerBanners.pushImageCycle();
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshInfo();
		tv_softname.setText("");
		getRecord();
		myViewPagerBanners.startImageCycle();
	}


	/**
	 * Each banner's ico URL goes to the pager; without login data a single null entry is passed.
	 * Called when the view is built and after each user-info refresh.
	 */
	public void refreshBanners() {
		mImageUrl.clear();
		if (ntsApplication.getLoginStep1Code0() != null) {
			pagesize = ntsApplication.getLoginStep1Code0().dial_banner.size();
			for (int i = 0; i < pagesize; i++) {
				mImageUrl.add(ntsApplication.getLoginStep1Code0().dial_banner
						.get(i).ico);
			}
		} else {
			mImageUrl.add(null);
		}
		myViewPagerBanners.setImageResources(mImageUrl, bannersListener);
	}

	/**
	 * Posts two requests. The first stores a new non-empty adsimg under the "adsimg_url" key when
	 * it differs from the saved one and preloads that image. The second, on errcode 0, replaces
	 * the login object, caches the raw reply as "LoginData" for the next onActivityCreated,
	 * rebuilds the banners and checks the callback tone; any other errcode is toasted.
	 */
	public void refreshInfo() {
		NtsHttpRequest.getInstance().post(AppConfig.LOADADSIMG, adsParams(),
				new HttpCallBackListener() {
					@Override
					public void onBack(HttpResult msgResult) {
						if (msgResult.errcode == 0) {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(msgResult.errmsg);

								String img = jsonObject.getString("adsimg");
								String url = jsonObject.getString("adsimg_url");

								if (!TextUtils.isEmpty(img)) {
									if (!ntsApplication.getSpUtil()
											.getString("adsimg_url").equals(img)) {
										ntsApplication.getSpUtil().setCache(
												"adsimg_url", img);
										ImageLoader.getInstance().loadImage(img,
												null);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}, null);

		NtsHttpRequest.getInstance().post(AppConfig.REFRESHUSERINFO,
				GetRefreshParams(), new HttpCallBackListener() {
					@Override
					public void onBack(HttpResult msgResult) {
						if (msgResult.errcode == 0) {

							loginStep1Code0 = (LoginStep1Code0) msgResult.data;
							ntsApplication.setLoginStep1Code0(loginStep1Code0);
							ntsApplication.getSpUtil().setCache(
									"LoginData", msgResult.errmsg);
							refreshBanners();
							downMusic();
						} else {
							MyToast.showShort(CallFragMent.this.getActivity(),
									msgResult.errmsg);
						}
					}

				}, LoginStep1Code0.class);
	}

	/**
	 * 显示有拨号盘界面
	 */
	private boolean isGvShow = true;

	/**
	 * isGvShow is true while the keypad is visible; each call flips it, hiding the keypad to show
	 * the call log or showing the keypad again, and contactIsShow decides whether the banner and
	 * bulletin come back.
	 */
	public void showNumber() {

		if (isGvShow) {
			isGvShow = false;
			iv_leftcall.setImageResource(R.drawable.callup);
			linBottomNum.setAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_bottom_out));
			linBottomNum.setVisibility(View.GONE);
			if (!contactIsShow) {
				frameMyText.setVisibility(View.VISIBLE);
				lvRecord.setVisibility(View.VISIBLE);
				myViewPagerBanners.setAnimation(AnimationUtils.loadAnimation(activity,
								R.anim.push_top_out));
			}
			myViewPagerBanners.setVisibility(View.GONE);
			frameMyText.setVisibility(View.GONE);
		} else {
			iv_leftcall.setImageResource(R.drawable.calldown);
			linBottomNum.setAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_bottom_in));
			linBottomNum.setVisibility(View.VISIBLE);
			if (contactIsShow) {
				lvRecord.setVisibility(View.GONE);
			} else {
				myViewPagerBanners.setAnimation(AnimationUtils.loadAnimation(
								activity, R.anim.push_top_in));
				lvRecord.setVisibility(View.GONE);
				myViewPagerBanners.setVisibility(View.VISIBLE);
				frameMyText.setVisibility(View.VISIBLE);
			}
			isGvShow = true;
		}
	}
}
