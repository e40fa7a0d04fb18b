/*
 * Edits one text setting of the enterprise ads, chosen by the "adsContent_type" extra, with the
 * edit box prefilled from the ManagerAdsInfo JSON stored under "manager_adsInfo". For most types
 * the confirm button posts the trimmed text to need/adsmanagement with the stored agent name and
 * password. Type "6" (ringback voice) works differently. The confirm button becomes a delete that
 * sends content "0". An audio picker lets the user choose a wav or mp3 file of at most 2 MiB,
 * which is uploaded with content "1" as the screen closes.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.util.Log;
import com.bralevo.lib.util.ToastUtil;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.ManagerAdsInfo;
import com.jm.jy.utils.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询/修改 广告界面
 *
 */
public class ManagerAdsContentActivity extends NtsBaseActivity {

    private TextView txtDesc;
    private EditText editText;
    /**
     * Also sent unchanged as the type parameter of every request this screen makes; any value
     * outside the listed codes leaves the label and box untouched and confirm goes to
     * uploadContent.
     */
    private String type = "";     //1 应用名称  3 滚动字幕  4 企业详情链接   5回铃名称   6 回铃音频
    /**
     * Stays null when no JSON is stored, and then the edit box starts empty for every type.
     */
    private ManagerAdsInfo adsInfo;
    private NtsApplication ntsApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_adscontent);
        Back_Finsh();

        ntsApplication = NtsApplication.getInstance();

        // Set by ManagerAdsManagActivity.toEdtIntent, which passes "1", "3", "4", "5" or "6".
        type = getIntent().getStringExtra("adsContent_type");
        String infoStr = NtsApplication.getInstance().getSpUtil().getString("manager_adsInfo");
        if (!TextUtils.isEmpty(infoStr)) {
            adsInfo = JSON.parseObject(infoStr, ManagerAdsInfo.class);
        }


        txtDesc = (TextView) findViewById(R.id.manager_adsContent_desc);
        editText = (EditText) findViewById(R.id.manager_adsContent_edt);
        // appname,bulletin,companyurl,customcontacts,callback_tones,shelterimg,dialbanner

        if ("1".equals(type)) {
            type = "1";
            txtDesc.setText("顶部文字");

            if (adsInfo != null) {
                if (!TextUtils.isEmpty(adsInfo.appname)) {
                    editText.setText(adsInfo.appname + "");
                }
            }

        } else if ("3".equals(type)) {
            type = "3";
            txtDesc.setText("滚动字幕");

            if (adsInfo != null) {
                if (!TextUtils.isEmpty(adsInfo.bulletin)) {
                    editText.setText(adsInfo.bulletin + "");
                }
            }
        } else if ("4".equals(type)) {
            type = "4";
            txtDesc.setText("企业详情链接");


            if (adsInfo != null) {
                if (!TextUtils.isEmpty(adsInfo.companyurl)) {
                    editText.setText(adsInfo.companyurl + "");
                }
            }
        } else if ("5".equals(type)) {
            type = "5";
            txtDesc.setText("回铃名称");


            if (adsInfo != null) {
                if (!TextUtils.isEmpty(adsInfo.customcontacts)) {
                    editText.setText(adsInfo.customcontacts + "");
                }
            }
        } else if ("6".equals(type)) {
            type = "6";
            txtDesc.setText("回铃语音");

            if (adsInfo != null) {
                if (!TextUtils.isEmpty(adsInfo.callback_tones)) {
                    editText.setText(adsInfo.callback_tones + "");
                }
            }

            // Only type 6 makes the audio picker visible here and turns the confirm button into a
            // delete.
            findViewById(R.id.manager_adsAudio).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.manager_adsContent_sure)).setText("删除");
        }


        // The listener is set for every type; the request code 1 is not checked again in
        // onActivityResult.
        findViewById(R.id.manager_adsAudio).setOnClickListener(new View.OnClickListener() {//选择音频文件，上传
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("audio/*");
                startActivityForResult(intent, 1);
            }
        });


        findViewById(R.id.manager_adsContent_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 6 the text in the edit box is never sent; the voice is only removed or
                // replaced by upload.
                if ("6".equals(type)) {//删除回铃语音
                    deleteVoice();
                } else {
                    uploadContent();//上传修改内容
                }
            }
        });
    }

    /***
     * 上传（修改）结果
     */
    private void uploadContent() {
        final CustomProgress customProgress = new CustomProgress(this, "正在提交...");
        // Cancelable, so the user can dismiss the dialog while the request runs; the callback
        // still dismisses it and may close the screen.
        customProgress.setCancelable(true);
        customProgress.show();
        Map<String, String> params = new HashMap<>();
        params.put("mzname", ntsApplication.getSpUtil().getString("gent_name"));
        params.put("mzpass", ntsApplication.getSpUtil().getString("agent_password"));
        params.put("type", type);
        // An empty box sends an empty string as content.
        params.put("content", "" + editText.getText().toString().trim());
        NtsHttpRequest.getInstance().post(AppConfig.HOME_URL + "need/adsmanagement", params, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                customProgress.dismiss();
                // errcode 0 closes the screen; any other code shows the server's errmsg and keeps
                // the screen open for another try.
                if (result.errcode == 0) {
                    ToastUtil.show("操作成功");
                    finish();
                } else {
                    ToastUtil.show(result.errmsg);
                }
            }
        }, String.class);
    }

    /***
     * 删除回铃语音
     */
    private void deleteVoice() {
        final CustomProgress customProgress = new CustomProgress(this, "正在提交...");
        customProgress.setCancelable(true);
        customProgress.show();
        Map<String, String> params = new HashMap<>();
        params.put("mzname", ntsApplication.getSpUtil().getString("gent_name"));
        params.put("mzpass", ntsApplication.getSpUtil().getString("agent_password"));
        params.put("type", type);
        // Content "0" asks for removal; uploadVoice sends "1" with the file.
        params.put("content", "0");
        NtsHttpRequest.getInstance().post(AppConfig.HOME_URL + "need/adsmanagement", params, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                customProgress.dismiss();
                if (result.errcode == 0) {
                    ToastUtil.show("删除成功");
                    finish();
                } else {
                    ToastUtil.show(result.errmsg);
                }
            }
        }, String.class);
    }

    /**
     * Keeps the last path found across picks, because doAudio only overwrites it when the query
     * returns a row.
     */
    String audioPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result is handled, whatever the request or result code.
        if (data != null) {
            doAudio(data);
        }
    }

    private void doAudio(Intent data) {
        // The DATA column of MediaStore holds the file path of the chosen item.
        String[] proj = {MediaStore.Audio.Media.DATA};

        // The file path is read from the DATA column of the returned URI. If the query gives no
        // cursor, no DATA column or no row, audioPath keeps its earlier value.
        Cursor cursor = managedQuery(data.getData(), proj, null, null, null);

        if (cursor != null) {

            // getColumnIndex gives -1 when the returned URI has no DATA column, which skips the
            // read.
            int dataColumnIndex = cursor.getColumnIndex(proj[0]);

            if (dataColumnIndex >= 0 && cursor.moveToFirst()) {
                audioPath = cursor.getString(dataColumnIndex);
            }

            // Build.VERSION.SDK is a string, so it is parsed; on API 14 and later this cursor from
            // managedQuery is left to the activity and not closed here.
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        }


        Log.i("audioPath。。。。" + audioPath);
        // The path shows in the box even if the file is refused below.
        editText.setText(audioPath);

        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            // Files over 2 MiB are refused. On refusal the screen stays open.
            long fileSize = file.length();
            // The limit is 2 × 1024 × 1024 = 2097152 bytes: a 2097153-byte file is refused, while
            // exactly 2097152 passes.
            if (fileSize > 2 * 1024 * 1024) {
                ToastUtil.show("语音文件不能超过2MB");
                return;
            }
            // The extension is taken after the last dot and compared case-sensitively. For example
            // "a/song.MP3" gives "MP3" and is refused. A path with no dot gives lastIndexOf -1, so
            // the whole path counts as the extension.
            String extension = audioPath.substring(audioPath.lastIndexOf(".") + 1, audioPath.length());
            if (!"wav".equals(extension) && !"mp3".equals(extension)) {
                ToastUtil.show("语音文件格式错误");
                return;
            } else {
                // The upload runs asynchronously, so finish below runs before its answer arrives.
                uploadVoice(file);
            }
        }
        // Also reached when no path was found, so an empty pick closes the screen without
        // uploading.
        finish();
    }

    /***
     * 上传回铃语音
     *
     * @param file
     */
    private void uploadVoice(File file) {
        Map<String, String> params = new HashMap<>();
        params.put("mzname", ntsApplication.getSpUtil().getString("gent_name"));
        params.put("mzpass", ntsApplication.getSpUtil().getString("agent_password"));
        params.put("type", type);
        // Content "1" marks an upload; the audio goes in the file part.
        params.put("content", "1");

        Map<String, File> files = new HashMap<>();
        // The file part is keyed by the file's own name.
        files.put(file.getName(), file);

        // Uses the second HTTP client with a relative path, unlike the posts above that prefix
        // AppConfig.HOME_URL; success is silent.
        HttpRequest.getSingle().postFile("/need/adsmanagement", params, files, String.class, new com.bralevo.lib.http.HttpCallBackListener() {
            @Override
            public void onBack(com.bralevo.lib.http.HttpResult result) {
                if (result.errcode != 0) {
                    ToastUtil.show(result.errmsg); // the screen has closed: the refusal is told here
                }
            }
        });
    }
}
