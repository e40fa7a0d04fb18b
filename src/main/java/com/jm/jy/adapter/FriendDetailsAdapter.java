/*
 * Binds one comment to each row of a friend's post detail list. getView casts every list item to
 * LoadQzoneDataBean.comment whatever T is, loads the avatar through ImageLoader and fills the text
 * fields, showing missing strings as empty text.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.customview.CircleImageView;
import com.jm.jy.R;
import com.jm.jy.bean.LoadQzoneDataBean;
import com.jm.jy.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The comments under a friend's post. Each row keeps its author's nickname and user id in
 * comment_nickname and comment_targeuser_id, which a tap reads to reply to that author.
 */
public class FriendDetailsAdapter<T> extends MyBaseAdapter<T> {

    public FriendDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.details_listview_item, parent, false);
        }
        // The list must hold only LoadQzoneDataBean.comment objects, or this cast throws
        // ClassCastException.
        LoadQzoneDataBean.comment comment = (LoadQzoneDataBean.comment) list.get(position);

        CircleImageView avatar = ViewHolder.getViewID(convertView, R.id.details_circle_imageview);
        TextView nickname = ViewHolder.getViewID(convertView, R.id.comment_nickname);
        TextView target = ViewHolder.getViewID(convertView, R.id.comment_target_nickname);
        TextView msg = ViewHolder.getViewID(convertView, R.id.comment_msg);
        TextView created = ViewHolder.getViewID(convertView, R.id.comment_create);
        TextView authorId = ViewHolder.getViewID(convertView, R.id.comment_targeuser_id);

        ImageLoader.getInstance().displayImage(comment.head_ico, avatar);
        nickname.setText(comment.comment_nickname == null ? "" : comment.comment_nickname);
        // The reply prefix appears only when the comment targets another user; otherwise the field
        // is left blank.
        target.setText(TextUtils.isEmpty(comment.comment_target_nickname) ? ""
                : "回复 " + comment.comment_target_nickname);
        msg.setText(comment.msg == null ? "" : comment.msg);
        created.setText(DateUtils.getTime(comment.created));
        // Empty text here means the comment carries no user id to reply to.
        authorId.setText(comment.comment_user_id == null ? "" : comment.comment_user_id);
        return convertView;
    }
}
