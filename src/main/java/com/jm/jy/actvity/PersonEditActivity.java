/*
 * Lets the signed-in user edit their profile: nickname, sex, birthday, area, signature and avatar.
 * onCreate takes the cached login record and the preference store, then init() fills the widgets
 * from that record and wires their clicks. The sex and birthday pickers write back into the same
 * TextViews that submitInfo() later reads, and the birthday text drives the constellation field
 * through a text watcher. A photo returned from SelectPicActivity is rotated, cropped, shown and
 * kept as Base64 text. The right title button posts the whole form and closes the screen once the
 * server answers.
 */
package com.jm.jy.actvity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.customview.CircleImageView;
import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.Base64Coder;
import com.android.packagelib.utils.ImageLoaderManager;
import com.android.packagelib.utils.ImageUtil;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.utils.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonEditActivity extends NtsBaseActivity implements
		View.OnClickListener {

	private NtsApplication ntsApplication;
	private SharePreferceTool shareTool;
	private RelativeLayout base_right;
	private RelativeLayout relative_edit;
	private EditText etNickName, etArea, etSignature;
	private TextView tvSex;
	private TextView tvBirthday;
	private TextView tvTaurus;
	private MyDialog choiceSex;
	private TextView tvNumber;
	/**
	 * Date shared between birthdayDialog(), which seeds it, and the picker listener, which
	 * overwrites it; month is zero-based as in Calendar and DatePicker, so January is 0.
	 */
	private int year;
	private int month;
	private int day;
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		// Writes the date as year-month-day with the month made one-based but not padded and a day
		// below 10 padded, e.g. year 1995, month 2, day 5 gives "1995-3-05". Setting this text
		// fires the birthday watcher in init(), which refreshes the constellation.
		private void updateDate() {
			// 设置time_date显示时间格式的方法
			if (day > 0 && day < 10) {
				tvBirthday.setText(year + "-" + (month + 1) + "-0" + day);
			} else {
				tvBirthday.setText(year + "-" + (month + 1) + "-" + day);
			}

		}

		@Override
		public void onDateSet(DatePicker view, int year_sel, int monthOfYear,
				int dayMonth) {
			// Only stores the picked values and updates the label; nothing is sent until the
			// confirm button submits the form.
			year = year_sel;
			month = monthOfYear;
			day = dayMonth;

			// 调用time_date格式化显示时间
			updateDate();
		}
	};

	/**
	 * Opens the birthday picker on the date stored in "im_birthday" or, if that is empty, on today.
	 */
	private void birthdayDialog() {
		// 初始化时间日期选择器
		final Calendar ca = Calendar.getInstance(Locale.CHINA);

		// The dialog opens on the value stored under "im_birthday" in preferences, not on the
		// birthday TextView, so a date picked but not yet submitted is not the one it reopens on.
		String birthday_show = shareTool.getString("im_birthday");
		if (!birthday_show.equals("")) {
			String birthday_shows[] = birthday_show.split("-");
			year = Integer.parseInt(birthday_shows[0]);
			// The stored month is one-based, so one is taken off to match the picker's zero-based
			// month.
			month = Integer.parseInt(birthday_shows[1]) - 1;
			day = Integer.parseInt(birthday_shows[2]);
		} else {
			// 获取当前日期
			ca.setTime(new Date());
			// 设置有默认值的时间变量没有就用当前时间的年月日
			year = ca.get(Calendar.YEAR);
			month = ca.get(Calendar.MONTH);
			day = ca.get(Calendar.DAY_OF_MONTH);
		}

		// 显示日期选择
		new DatePickerDialog(this, Datelistener, year, month, day).show();
	}

	private ImageUtil imageUtil;
	private Bitmap civAvatorBitmap;
	private CircleImageView civImg;
	private byte[] avatarBytes;
	private String picPath = null;
	private Uri imgUri;
	/**
	 * Base64 text of the last cropped avatar, sent as "uploadimg"; stays empty when no new photo
	 * was picked on this screen.
	 */
	private String civAvatorfile = "";

	private void init() {
		base_right = (RelativeLayout) findViewById(R.id.base_right);
		base_right.setVisibility(View.VISIBLE);
		relative_edit = (RelativeLayout) findViewById(R.id.relative_edit);
		etNickName = (EditText) findViewById(R.id.et_name_edite);
		tvSex = (TextView) findViewById(R.id.tv_sex_edite);
		etArea = (EditText) findViewById(R.id.et_area_edite);
		etSignature = (EditText) findViewById(R.id.et_signature_edite);
		civImg = (CircleImageView) findViewById(R.id.person_civ);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday_edite);
		tvTaurus = (TextView) findViewById(R.id.tv_taurus_edite);
		tvNumber = (TextView) findViewById(R.id.tv_user_phone_number);
		tvNumber.setText(shareTool.getString("username"));
		// Without an iminfo record the widgets keep their layout defaults and no avatar load is
		// started.
		if (editeIminfo != null) {
			if (TextUtils.isEmpty(editeIminfo.address)) {
				etArea.setText("未知");
			} else {
				etArea.setText(editeIminfo.address);
			}
			tvBirthday.setText(editeIminfo.birthday);// 生日

			if (!TextUtils.isEmpty(editeIminfo.name)) {
				etNickName.setText(editeIminfo.name);
			}

			if (!TextUtils.isEmpty(editeIminfo.sex)) {
				// Sex arrives as "0" for male and "1" for female; any other value leaves the
				// layout's text in place.
				if (editeIminfo.sex.equals("0")) {
					tvSex.setText("男");
				} else if (editeIminfo.sex.equals("1")) {
					tvSex.setText("女");
				}
			}
			if (!TextUtils.isEmpty(editeIminfo.constellation)) {
				tvTaurus.setText(editeIminfo.constellation);
			} else {
				tvTaurus.setText("");
			}

			if (!TextUtils.isEmpty(editeIminfo.sign)) {
				etSignature.setText(editeIminfo.sign);
			} else {
				etSignature.setText("");
			}

			initImageLoader();
		}
		base_right.setOnClickListener(this);
		relative_edit.setOnClickListener(this);
		civImg.setOnClickListener(this);
		etNickName.setOnClickListener(this);
		tvSex.setOnClickListener(this);
		etArea.setOnClickListener(this);
		etSignature.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		tvTaurus.setOnClickListener(this);

		// Added after the birthday text is filled from the record, so the first constellation
		// shown is the stored one; each later change of the birthday text recomputes it.
		tvBirthday.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvTaurus.setText(getXingZuo(tvBirthday.getText().toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Loads the avatar from the head_ico cached in the application's login data. An empty head_ico
	 * keeps the placeholder; on failure the image is cleared instead of keeping the previous one.
	 */
	private void initImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).build();

		imageLoader.loadImage(ntsApplication.getLoginStep1Code0().iminfo.head_ico, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {
							civImg.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						civImg.setImageBitmap(null);
					}
				});

	}

	private void sexDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.choice_sex, null);
		final CheckBox girl = (CheckBox) view.findViewById(R.id.choice_femail);
		final CheckBox boy = (CheckBox) view.findViewById(R.id.choice_mail);
		if (tvSex.getText().toString().equals("男")) {
			boy.setChecked(true);
			girl.setChecked(false);
		} else {
			boy.setChecked(false);
			girl.setChecked(true);
		}
		// Each click on either box sets one box and clears the other, so the pair acts as a switch
		// that keeps exactly one box checked.
		girl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (boy.isChecked()) {
					boy.setChecked(false);
					girl.setChecked(true);
				} else {
					boy.setChecked(true);
					girl.setChecked(false);
				}
			}
		});
		boy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (girl.isChecked()) {
					boy.setChecked(true);
					girl.setChecked(false);
				} else {
					boy.setChecked(false);
					girl.setChecked(true);
				}
			}
		});
		// The confirm action copies the checked box into tvSex as text; submitInfo() later turns
		// that text back into a code.
		choiceSex = new MyDialog(this, "选择性别", view, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (girl.isChecked()) {
					tvSex.setText("女");
				} else if (boy.isChecked()) {
					tvSex.setText("男");
				} else {
					tvSex.setText("未设置");
				}
				choiceSex.dismiss();
			}
		});
		choiceSex.show();
	}

	/**
	 * Builds the form for the edit request from the current widget texts. A birthday text that is
	 * not three dash-separated parts (e.g. a new account's empty one) is sent as it is.
	 */
	private Map submitInfo() {
		String birthday_edite = null;
		String sex = "0";
		Map params = null;

		// A "y-m-d" date has its month and day padded to two digits, e.g. "1995-3-05" becomes
		// "1995-03-05".
		if (tvBirthday.getText().toString().split("-").length == 3) {
			String[] s = tvBirthday.getText().toString().split("-");
			if (s[1].length() < 2) {
				s[1] = "0" + s[1];
			}
			if (s[2].length() < 2) {
				s[2] = "0" + s[2];
			}

			birthday_edite = s[0] + "-" + s[1] + "-" + s[2];
		} else {
			birthday_edite = tvBirthday.getText().toString();
		}
		// Only "女" is sent as "1"; every other text, including "未设置", is sent as "0".
		String sex_edite = tvSex.getText().toString();
		if (sex_edite.equals("女")) {
			sex = "1";
		} else {
			sex = "0";
		}

		params = new HashMap<String, String>();
		params.put("username", shareTool.getString("username"));
		params.put("sex", sex);
		params.put("age", "18");
		params.put("birthday", birthday_edite);
		params.put("address", etArea.getText().toString());
		params.put("signature", etSignature.getText().toString());
		params.put("constellation", tvTaurus.getText().toString());
		params.put("name", etNickName.getText().toString());
		params.put("uploadimg", civAvatorfile);
		return params;

	}

	/**
	 * Maps a birthday text to a zodiac sign by reading everything after the first dash as one
	 * number, month times 100 plus day. For "1995-3-05" the tail "-3-05" loses its dashes to give
	 * 305, which falls in 219 < value < 321 and yields the Pisces sign. Any value matched by none
	 * of the ranges, such as 1225 or 110, yields Capricorn.
	 */
	public String getXingZuo(String birthday) {
		String num = birthday.substring(birthday.indexOf("-")).replace("-", "");
		int value = Integer.parseInt(num);
		String constellation = "";
		if (320 < value && value < 421) {
			constellation = "白羊座";

		} else if (420 < value && value < 522) {
			constellation = "金牛座";
		} else if (521 < value && value < 622) {
			constellation = "双子座";
		} else if (621 < value && value < 723) {
			constellation = "巨蟹座";
		} else if (722 < value && value < 824) {
			constellation = "狮子座";
		} else if (823 < value && value < 924) {
			constellation = "处女座";
		} else if (923 < value && value < 1024) {
			constellation = "天秤座";
		} else if (1023 < value && value < 1123) {
			constellation = "天蝎座";
		} else if (1122 < value && value < 1222) {
			constellation = "射手座";
		} else if (219 < value && value < 321) {
			constellation = "双鱼座";
		} else if (120 < value && value < 220) {
			constellation = "水瓶座";
		} else {
			constellation = "摩羯座";
		}
		return constellation;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Request code 114 matches the one used when SelectPicActivity is started in onClick.
		switch (requestCode) {
		case 114: {
			if (resultCode == RESULT_OK) {

				civImg.setImageBitmap(null);

				// The picker returns a file path in the "photo_path" extra rather than the image
				// data.
				picPath = data.getStringExtra("photo_path");

				int degree = imageUtil.readPictureDegree(picPath);
				civAvatorBitmap = new ImageUtil().getimage(picPath);
				// The bitmap is rotated by the degree imageUtil reads for the file, then cropped,
				// so the preview and the upload use the same image.
				Bitmap rotatedBitmap = imageUtil.rotaingImageView(degree,
						civAvatorBitmap);
				Bitmap bm = imageUtil.ImageCrop(rotatedBitmap);
				civImg.setImageBitmap(bm);// 用ImageView显示出来

				// The preview bitmap is re-encoded as JPEG at quality 90 and Base64-encoded into
				// civAvatorfile, which submitInfo() sends as "uploadimg".
				bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				avatarBytes = baos.toByteArray();
				civAvatorfile = new String(Base64Coder.encodeLines(avatarBytes));
			}
		}
			break;
		}
	}

	private CustomProgress customProgress;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_right:
			// Kept in a field because the request callback dismisses it.
			customProgress=new CustomProgress(PersonEditActivity.this,"修改中...");
			customProgress.setCancelable(true);
			customProgress.show();
			submitPersonalInfo();
			break;
		case R.id.relative_edit:
			Intent iPhotoDialog = new Intent(PersonEditActivity.this,
					SelectPicActivity.class);
			startActivityForResult(iPhotoDialog, 114);
			break;
		case R.id.tv_sex_edite:
			sexDialog();
			break;
		case R.id.tv_birthday_edite:
			birthdayDialog();
			break;
		case R.id.tv_taurus_edite:
			break;
		default:
			break;
		}
	}

	/**
	 * 提交个人资料
	 */
	public void submitPersonalInfo() {
		// The callback dismisses the progress dialog and finishes the activity on both success and
		// error; on error the server message is shown as a toast first.
		NtsHttpRequest.getInstance().post(AppConfig.PERSONINFOEDIT,
				submitInfo(), new HttpCallBackListener() {

					@Override
					public void onBack(HttpResult result) {
						if (result.errcode == 0) {

							try {
								// On success the errmsg text is parsed as JSON, and data.head_ico
								// replaces the cached avatar URL so initImageLoader() shows it on
								// the next visit; a parse error is only logged.
								JSONObject body = new JSONObject(
										result.errmsg);
								JSONObject bodyData = body.getJSONObject("data");
								ntsApplication.getLoginStep1Code0().iminfo.head_ico = bodyData.getString("head_ico");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							

						} else {
							MyToast.showShort(PersonEditActivity.this,
									result.errmsg);
						}
						
						customProgress.dismiss();
						finish();
						
					}
				}, null);
	}
	
	/**
	 * Profile part of the cached login record; init() reads it, and submitPersonalInfo() writes
	 * the new head_ico back into the same record through the application.
	 */
	private LoginStep1Code0.iminfo editeIminfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personedit);
		SetMidTitle("编辑资料");
		SetRightTitle("确定");
		Back_Finsh();

		// shareTool, imageUtil and editeIminfo must be set before init(), which reads the username
		// and profile and may start the avatar load.
		ntsApplication = NtsApplication.getInstance();
		shareTool = ntsApplication.getSpUtil();
		imageUtil = new ImageUtil();
		new ImageLoaderManager(this);
		editeIminfo = ntsApplication.getLoginStep1Code0().iminfo;
        init();
	}

}
