/*
 * Collects the text and media for one post and hands them back to the caller as an activity
 * result. The extra mediaType sets the mode once in onCreate: "1" means video, and anything else,
 * including a missing extra, means pictures. The picture button launches SelectPicActivity.pick.
 * onActivityResult turns the returned Uri into a file path through SelectPicActivity.getPath and
 * stores it. The right title button runs publish, which packs the collected lists into the result
 * and finishes.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * Writes a post for ManagerAdsPublishActivity: text plus pictures (extra "mediaType" "0", up to
 * nine) or one video ("1"). Returns RESULT_OK with content, imgnum, videonum (counts as text) and
 * img_path, video_path (ArrayList of PhotoModel).
 */
public class ManagerWriteDynamicActivity extends NtsBaseActivity implements View.OnClickListener {

    /**
     * Request code shared by picture and video picks; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int REQUEST_MEDIA = 1;
    private static final int MAX_PICTURES = 9;

    private EditText edit_content;
    private TextView tv_files;
    private boolean isVideo;
    /**
     * Only one of the two lists is ever filled, chosen by isVideo. lstVideo holds at most one
     * entry because each new video pick clears it first.
     */
    private ArrayList<PhotoModel> lstPhoto = new ArrayList<>();
    private ArrayList<PhotoModel> lstVideo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writedynamic);
        Back_Finsh();
        isVideo = "1".equals(getIntent().getStringExtra("mediaType"));
        SetMidTitle(isVideo ? "发布视频" : "发布图片");
        SetRightTitle("发布");
        findViewById(R.id.base_right).setOnClickListener(this);
        edit_content = (EditText) findViewById(R.id.edit_content);
        tv_files = (TextView) findViewById(R.id.tv_text);
        Button btn_picture = (Button) findViewById(R.id.btn_picture);
        btn_picture.setText(isVideo ? "选择视频" : "添加图片");
        btn_picture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_picture:
                if (isVideo) {
                    SelectPicActivity.pick(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", REQUEST_MEDIA);
                } else if (lstPhoto.size() >= MAX_PICTURES) {
                    MyToast.showShort(this, "最多选择" + MAX_PICTURES + "张图片");
                } else {
                    SelectPicActivity.pick(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", REQUEST_MEDIA);
                }
                break;
            case R.id.base_right:
                publish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEDIA || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The jpg or mp4 extension is used only when getPath has to copy the file and can't get an
        // extension from its MIME type.
        String path = SelectPicActivity.getPath(this, data.getData(), isVideo ? "mp4" : "jpg");
        if (TextUtils.isEmpty(path)) {
            MyToast.showShort(this, "无法读取该文件");
            return;
        }
        if (isVideo) {
            // One video per post: a new choice replaces the old one.
            lstVideo.clear();
            lstVideo.add(new PhotoModel(path));
        } else {
            lstPhoto.add(new PhotoModel(path));
        }
        // Rebuilds the whole text from the active list on every pick, one path per line, rather
        // than appending to what is shown.
        StringBuilder names = new StringBuilder();
        for (PhotoModel pm : isVideo ? lstVideo : lstPhoto) {
            names.append(pm.getOriginalPath()).append('\n');
        }
        tv_files.setText(names.toString());
    }

    private void publish() {
        // Trimming means text of only spaces counts as empty.
        String content = edit_content.getText().toString().trim();
        // A post needs text or at least one picture or video, so a post of media alone is accepted
        // with empty content.
        if (TextUtils.isEmpty(content) && lstPhoto.isEmpty() && lstVideo.isEmpty()) {
            MyToast.showShort(this, "请输入内容");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("content", content);
        // Counts go out as strings, e.g. three pictures and no video give imgnum "3" and videonum
        // "0".
        intent.putExtra("imgnum", String.valueOf(lstPhoto.size()));
        intent.putExtra("videonum", String.valueOf(lstVideo.size()));
        intent.putExtra("img_path", lstPhoto);
        intent.putExtra("video_path", lstVideo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
