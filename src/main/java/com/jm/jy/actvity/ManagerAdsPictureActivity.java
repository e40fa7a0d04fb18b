/*
 * Shows and edits ad images in a grid: type "7" is the single call-waiting image (shelterimg), and
 * "scrollImg" is the list of dial banners with weight and url. Cells come from the ManagerAdsInfo
 * kept on NtsApplication. Each PhotoModel's mediaType holds a banner's server id, or the marker
 * "shelterimg". A picked photo is added to the grid first, then compressed and uploaded. If
 * compression or the server fails, the grid goes back to what it showed before. A long press
 * deletes an image through need/deldialimg, sending its mediaType as the id.
 */
package com.jm.jy.actvity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.util.BitmapUtil;
import com.bralevo.lib.util.Log;
import com.bralevo.lib.util.ToastUtil;
import com.jm.jy.R;
import com.jm.jy.adapter.ManagerAdsPhotoAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.ManagerAdsInfo;
import com.jm.jy.utils.AppConfig;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 广告图片编辑界面
 *
 */
public class ManagerAdsPictureActivity extends NtsBaseActivity {

    private TextView txtDesc;
    private EditText edtWeight, edtUrl;
    /**
     * Also sent as the type parameter when uploading the call-waiting image.
     */
    private String type = "";                // 7 呼叫等待界面图片Id   scrollImg 滚动图片
    /**
     * Request code for SelectPicActivity; onActivityResult ignores other codes.
     */
    private static final int REQUEST_PHOTO = 0x01;
    private GridView gridView;
    private ManagerAdsInfo adsInfo;
    private MyBaseAdapter<PhotoModel> adapter;
    private NtsApplication ntsApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_adspic);
        Back_Finsh();

        ntsApplication = NtsApplication.getInstance();

        type = getIntent().getStringExtra("adsPic_type");
        // May be null if the settings were never fetched; then nothing is added to the grid.
        adsInfo = ntsApplication.getManagerAdsInfo();
        Log.i("adsInfo=======" + adsInfo);
        initView();

    }

    private void initView() {
        txtDesc = (TextView) findViewById(R.id.manager_adsPic_desc);
        edtWeight = (EditText) findViewById(R.id.manager_adsPic_edtWeight);
        edtUrl = (EditText) findViewById(R.id.manager_adsPic_edtUrl);
        gridView = (GridView) findViewById(R.id.manager_adsPic_gridview);

        adapter = new ManagerAdsPhotoAdapter<>(this);

        gridView.setAdapter(adapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the picker when the tapped position equals the photo count, i.e. the cell
                // past the last photo. It also opens when the first photo is the call-waiting
                // image, so tapping it replaces it. Example: with 3 banners, position 3 opens the
                // picker and position 1 does nothing. With an empty list, position 0 equals size
                // 0, so get(0) is never reached.
                if (position == adapter.getList().size() || "shelterimg".equals(adapter.getList().get(0).getMediaType())) {//增加图片
                    Intent intent = new Intent(ManagerAdsPictureActivity.this, SelectPicActivity.class);
                    startActivityForResult(intent, REQUEST_PHOTO);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the cell past the end does nothing
                // and no click follows.
                if (position != adapter.getList().size()) {
                    deleteDialog(position);//删除
                }
                return true;
            }
        });

        // Weight and url are hidden because only banner uploads send them.
        if ("7".equals(type)) {
            type = "7";
            txtDesc.setText("呼叫等待图片");
            edtWeight.setVisibility(View.GONE);
            edtUrl.setVisibility(View.GONE);
            //shelterimg
            if (adsInfo != null) {
                if (!TextUtils.isEmpty(adsInfo.shelterimg)) {
                    // The "shelterimg" marker is what the click handler checks to let a tap
                    // replace this image.
                    adapter.add(new PhotoModel(adsInfo.shelterimg, "shelterimg")); //mediaType 最好放 mediaId shelterimg
                }
            }
        } else if ("scrollImg".equals(type)) {
            txtDesc.setText("滚动图片");
            edtWeight.setVisibility(View.VISIBLE);
            edtUrl.setVisibility(View.VISIBLE);
            //dialbanner
            if (adsInfo != null) {
                List<ManagerAdsInfo.Dialbanner> dialbanners = adsInfo.dialbanner;
                if (dialbanners != null && dialbanners.size() > 0) {
                    List<PhotoModel> list = new ArrayList<>();
                    for (ManagerAdsInfo.Dialbanner dialbanner : dialbanners) { //mediaType 最好放 mediaId   ico-->id
                        // The banner id becomes mediaType so requestDelete can send it as the id.
                        list.add(new PhotoModel(dialbanner.ico, dialbanner.id)); //mediaType 最好放 mediaId   ico-->id
                    }

                    adapter.setList(list);
                }
            }
        }
    }

    /***
     * 删除图片(长按时用)
     *
     * @param position
     */
    private void deleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该张图片吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position is captured when the dialog is built and reused after the server
                // answers.
                requestDelete(position);      //发请求删除服务器接口
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /***
     * 删除滚动广告图片接口
     * @param position
     */
    private void requestDelete(final int position) {
        final CustomProgress customProgress = new CustomProgress(this, "正在删除...");

        customProgress.setCancelable(true);
        customProgress.show();
        Map<String, String> params = new HashMap<>();
        params.put("mzname", ntsApplication.getSpUtil().getString("gent_name"));
        params.put("mzpass", ntsApplication.getSpUtil().getString("agent_password"));
        // For a banner this is its server id; for the call-waiting image it is the marker
        // "shelterimg".
        params.put("id", "" + adapter.getList().get(position).getMediaType());
        NtsHttpRequest.getInstance().post(AppConfig.HOME_URL + "/need/deldialimg", params, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                customProgress.dismiss();
                if (result.errcode == 0) {
                    ToastUtil.show("删除成功");
                    // The cell is removed only after the server confirms; on failure the grid is
                    // unchanged.
                    adapter.remove(position);
                } else {
                    ToastUtil.show(result.errmsg);
                }
            }

        }, String.class);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results with data are handled; a cancelled picker changes nothing.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {

            // SelectPicActivity returns the chosen path in the "photo_path" extra; an empty path
            // is ignored.
            String photoPath = data.getStringExtra("photo_path");       //需要上传
            if (!TextUtils.isEmpty(photoPath)) {

                if ("7".equals(type)) {
                    // The copy is taken before clearing, so a failed upload can show the old image
                    // again.
                    List<PhotoModel> shown = new ArrayList<>(adapter.getList());
                    adapter.getList().clear();
                    adapter.notifyDataSetChanged();

                    // The grid shows the new photo before any upload, replacing the old one.
                    adapter.add(new PhotoModel(photoPath, "shelterimg")); //mediaType 最好放 mediaId shelterimg
                    uploadCallBackPic(photoPath, shown);
                } else if ("scrollImg".equals(type)) {
                    PhotoModel photo = new PhotoModel(photoPath);
                    // Added without an id; uploadScrollPic fills it in when the server answers.
                    adapter.add(photo);                //mediaType                 不放value  需要mediaId服务器给返回
                    // Weight and url are read at pick time; empty fields send empty strings.
                    uploadScrollPic(edtWeight.getText().toString().trim(), edtUrl.getText().toString().trim(), photo);
                }

            }
        }
    }


    /***
     * 增加回铃图片
     *
     * @param photoPath
     * @param shown the images the grid showed before, shown again when the server refuses
     */
    private void uploadCallBackPic(String photoPath, final List<PhotoModel> shown) {
        // The grid already shows the photo. If compression yields no path, nothing is uploaded and
        // the grid shows again what it showed.
        String bitmapPath = BitmapUtil.getSingle().compressPicFile(photoPath, 800, 600, 200);
        // clear then setList puts the snapshot back in place of the new photo.
        if (TextUtils.isEmpty(bitmapPath)) {
            adapter.getList().clear();
            adapter.setList(shown);
            return;
        }

        File file = new File(bitmapPath);

        Map<String, String> params = new HashMap<>();
        params.put("mzname", ntsApplication.getSpUtil().getString("gent_name"));
        params.put("mzpass", ntsApplication.getSpUtil().getString("agent_password"));
        // Type "7" with empty content; the image itself travels as the file part.
        params.put("type", type);
        params.put("content", "");

        Map<String, File> files = new HashMap<>();
        // The part name is the current millisecond time plus ".jpg", so two uploads differ only by
        // time.
        files.put(System.currentTimeMillis() + ".jpg", file);

        HttpRequest.getSingle().postFile("/need/adsmanagement", params, files, String.class, new com.bralevo.lib.http.HttpCallBackListener() {
            @Override
            public void onBack(com.bralevo.lib.http.HttpResult result) {
                // On success the grid already shows the new photo, so only a refusal changes it.
                if (result.errcode != 0) {
                    ToastUtil.show(result.errmsg);
                    adapter.getList().clear();
                    adapter.setList(shown);
                }
            }
        });
    }

    /***
     * 增加滚动图片
     *
     * @param photo the grid's new cell: it takes the id the server gives, or leaves the grid
     */
    private void uploadScrollPic(String weight, String url, final PhotoModel photo) {
        String bitmapPath = BitmapUtil.getSingle().compressPicFile(photo.getOriginalPath(), 800, 600, 200);
        if (TextUtils.isEmpty(bitmapPath)) { // nothing to upload: the photo leaves the grid
            // Removes this exact PhotoModel, which stays correct even if other cells were added
            // meanwhile.
            adapter.getList().remove(photo);
            adapter.notifyDataSetChanged();
            return;
        }

        File file = new File(bitmapPath);

        Map<String, String> params = new HashMap<>();
        params.put("mzname", ntsApplication.getSpUtil().getString("gent_name"));
        params.put("mzpass", ntsApplication.getSpUtil().getString("agent_password"));
        params.put("weight", "" + weight);
        params.put("url", "" + url);

        Map<String, File> files = new HashMap<>();
        files.put(System.currentTimeMillis() + ".jpg", file);

        // Scroll images go to their own endpoint and send weight and url instead of type and
        // content. The answer is the new banner, whose id a later delete sends.
        HttpRequest.getSingle().postFile("/need/updialimg", params, files, ManagerAdsInfo.Dialbanner.class, new com.bralevo.lib.http.HttpCallBackListener() {
            @Override
            public void onBack(com.bralevo.lib.http.HttpResult result) {
                if (result.errcode == 0) {
                    // The server's id replaces the empty mediaType, so a later long press can
                    // delete this banner.
                    photo.setMediaType(((ManagerAdsInfo.Dialbanner) result.data).id);
                } else {
                    ToastUtil.show(result.errmsg);
                    // On refusal the optimistic cell is removed and the grid redrawn.
                    adapter.getList().remove(photo);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
