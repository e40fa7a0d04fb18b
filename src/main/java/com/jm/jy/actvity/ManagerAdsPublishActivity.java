/*
 * Lets a merchant agent open three web management pages and publish an official or enterprise
 * dynamic post with photos or a video. onCreate builds signed page URLs from the saved agent name
 * and password. The buttons either open a web view with one of those URLs, or record the post type
 * and show a dialog that starts ManagerWriteDynamicActivity. The editor's result comes back
 * through onActivityResult to submitData, which stores the text and media lists in fields and
 * posts the text. If that post succeeds, each media list is uploaded under the tag the server
 * returns.
 */
package com.jm.jy.actvity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MD5Util;
import com.android.packagelib.utils.MyToast;
import com.bralevo.lib.http.HttpRequest;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.ManagerDynamicBean;
import com.jm.jy.utils.AppConfig;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家广告、动态、、发布界面
 */
public class ManagerAdsPublishActivity extends NtsBaseActivity implements
		View.OnClickListener {

	 /**
	  * Base for the signed management URLs; getJumpUrl appends the name, password, type and sign
	  * segments to it.
	  */
	 private static String SAILS_HOME_URL= AppConfig.HOME_URL+"/sync/mzagentgoto";

	private Intent mIntent;

	// 0是官方 1企业
	private String type = "";
	/**
	 * Post fields filled by submitData from the editor's result and read later by submitDynamic;
	 * they keep their values across submissions on this activity.
	 */
	private String content = "";
	private String imgnum = "";
	private String videonum = "";
	/**
	 * Extension of the first selected video, without the dot, for example mp4.
	 */
	private String videoext = "";

	/**
	 * Media chosen in the editor; after the text post succeeds, each non-empty list is uploaded as
	 * one multipart request.
	 */
	private List<PhotoModel> lstPhoto;
	private List<PhotoModel> lstVideo;

	private NtsApplication ntsApplication;

	private SharePreferceTool shareTool;

	/**
	 * Signed URLs built by getJumpUrl, one per gridType entry and in the same order, read by
	 * onClick at indexes 0 to 2.
	 */
	private String[] girdUrl;

	/**
	 * Order matters: onClick opens the user, card and message pages with girdUrl[0], [1] and [2].
	 */
	private String[] gridType = { "users",
			"cardlist", "sendmsg" };

	/**
	 * Both dialog buttons start the same editor with request code 1 and differ only in the
	 * mediaType extra, 0 for pictures and 1 for video; onActivityResult accepts only that code.
	 */
	private void publishDialog() {

		View mView = LayoutInflater.from(this).inflate(
				R.layout.dialog_manager_adspulish, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(mView);
		final AlertDialog dialog = builder.create();

		mView.findViewById(R.id.dialog_publishPic).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mIntent = new Intent(ManagerAdsPublishActivity.this,
								ManagerWriteDynamicActivity.class);
						mIntent.putExtra("mediaType", "0");
						startActivityForResult(mIntent, 1);

						dialog.dismiss();

					}
				});
		mView.findViewById(R.id.dialog_publishVideo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mIntent = new Intent(ManagerAdsPublishActivity.this,
								ManagerWriteDynamicActivity.class);
						mIntent.putExtra("mediaType", "1");
						startActivityForResult(mIntent, 1);
						dialog.dismiss();

					}
				});

		dialog.show();

	}

	/**
	 * Copies the editor's extras into fields and then submits. When the intent or its extras are
	 * null, the fields keep the values from the previous submission. An exception while reading
	 * them is only logged, and the post is submitted anyway.
	 */
	private void submitData(Intent intent) {

		try {
			if (null != intent) {

				Bundle bundle = intent.getExtras();
				if (null != bundle) {

					content = intent.getExtras().getString("content");
					imgnum = intent.getExtras().getString("imgnum");
					videonum = intent.getExtras().getString("videonum");
					lstPhoto = (List<PhotoModel>) intent.getExtras()
							.getSerializable("img_path");
					lstVideo = (List<PhotoModel>) intent.getExtras()
							.getSerializable("video_path");

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Takes the text after the last dot of the first video's path, so /sdcard/DCIM/clip.mp4
		// gives mp4; for a path with no dot lastIndexOf returns -1, so the whole path is used.
		if (null != lstVideo && lstVideo.size() > 0) {

			String videopath = lstVideo.get(0).getOriginalPath();

			videoext = videopath.substring(
					videopath.lastIndexOf(".") + 1, videopath.length());
		}

		submitDynamic();

	}

	// 提交动态
	private void submitDynamic() {

		Map<String, String> param = new HashMap<>();
		param.put("mzname", ntsApplication.getSpUtil()
				.getString("gent_name"));
		param.put("mzpass", ntsApplication.getSpUtil()
				.getString("agent_password"));
		param.put("content", content);

		param.put("type", type);
		param.put("imgnum", imgnum);
		param.put("videonum", videonum);
		param.put("videoext", videoext);

		NtsHttpRequest.getInstance().post(
				AppConfig.HOME_URL + "need/MoveIssued",
				param, new HttpCallBackListener() {

					@Override
					public void onBack(HttpResult httpResult) {

						// Files are uploaded only after the text post is accepted, because each
						// upload needs the tag from the returned ManagerDynamicBean.
						if (0 == httpResult.errcode) {

							MyToast.showShort(ManagerAdsPublishActivity.this,
									"上传成功");

							ManagerDynamicBean mdb = (ManagerDynamicBean) httpResult.data;

							if (null != lstPhoto && lstPhoto.size() > 0) {

								uploadFile(lstPhoto, mdb.tag);

							}

							if (null != lstVideo && lstVideo.size() > 0) {

								uploadFile(lstVideo, mdb.tag);

							}

						} else {
							MyToast.showShort(ManagerAdsPublishActivity.this,
									httpResult.errmsg);
						}
					}
				}, ManagerDynamicBean.class);
	}

	/**
	 * Opens AllWebViewActivity with a title and the full page URL passed under url_key.
	 */
	private void toIntent(String title, String url_key) {

		mIntent = new Intent(this, AllWebViewActivity.class);
		mIntent.putExtra("url_title", title);
		mIntent.putExtra("url_key", url_key);
		startActivity(mIntent);

	}

	/**
	 * Uploads all files of one list in a single multipart request, identified to the server by the
	 * agent credentials and the post's tag.
	 */
	private void uploadFile(List<PhotoModel> lstPhoto, String tag) {

		Map<String, String> params = new HashMap<>();
		params.put("mzname", ntsApplication.getSpUtil()
				.getString("gent_name"));
		params.put("mzpass", ntsApplication.getSpUtil()
				.getString("agent_password"));
		params.put("tag", tag);

		Map<String, File> files = new HashMap<>();
		// Each key starts with the map's current size, so two files both named a.jpg become
		// 0_a.jpg and 1_a.jpg and neither replaces the other.
		for (PhotoModel pm : lstPhoto) {
			File file = new File(pm.getOriginalPath());
			files.put(files.size() + "_" + file.getName(), file); // names from two folders may be equal
		}

		HttpRequest.getSingle().postFile(
				"/need/MoveFileSave", params, files,
				String.class, new com.bralevo.lib.http.HttpCallBackListener<String>() {

					@Override
					public void onBack(
							com.bralevo.lib.http.HttpResult<String> httpResult) {

					}
				});
	}

		/**
		 * Needs shareTool set first. For each type, the sign is the lower-case MD5 of
		 * name,password,key,type joined by commas, where key is the main_manager_key string
		 * resource. The URL then ends with /type/<type>/sign/<sign>.
		 */
		public void  getJumpUrl(String[] gridType) {

			String base_girdUrl = SAILS_HOME_URL +
					"/username/"+ shareTool.getString("gent_name")+
					"/password/"+ shareTool.getString("agent_password") +
					"/type/";
			this.girdUrl = new String[gridType.length];
			for (int i = 0; i < gridType.length; i++) {
				String sofonKey = shareTool.getString("gent_name") + ","+
						shareTool.getString("agent_password") + ","+
						NtsApplication.getInstance().getString(R.string.main_manager_key) + ","+
						gridType[i];
				String sign = MD5Util.MD5(sofonKey).toLowerCase();
				girdUrl[i] = base_girdUrl + gridType[i] + "/sign/" + sign;
			}
		}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the editor started by publishDialog uses code 1; cancelled results are ignored and
		// nothing is posted.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			submitData(data);

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.managerAds_publish_userManager:

			toIntent("用户管理", girdUrl[0]);

			break;

		case R.id.managerAds_publish_cardManager:

			toIntent("卡密管理",girdUrl[1]);

			break;

		case R.id.managerAds_publish_msgGroup:

			toIntent("消息群发",girdUrl[2]);

			break;

		case R.id.managerAds_publish_dynamic1:

			// type must be set here, before the dialog, because submitDynamic reads it only after
			// the editor returns.
			type = "1";
			publishDialog();

			break;

		case R.id.managerAds_publish_dynamic0:

			type = "0";
			publishDialog();

			break;

		default:
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managerads_publish);

		SetMidTitle("广告发布");
		Back_Finsh();

		ntsApplication = NtsApplication.getInstance();
		shareTool = NtsApplication.getInstance().getSpUtil();


		findViewById(R.id.managerAds_publish_userManager).setOnClickListener(
				this);
		findViewById(R.id.managerAds_publish_cardManager).setOnClickListener(
				this);
		findViewById(R.id.managerAds_publish_msgGroup).setOnClickListener(this);
		findViewById(R.id.managerAds_publish_dynamic1).setOnClickListener(this);
		findViewById(R.id.managerAds_publish_dynamic0).setOnClickListener(this);
		// Built once here, after shareTool is assigned, so the URLs hold the credentials saved at
		// that moment.
		getJumpUrl(gridType);

	}
}
