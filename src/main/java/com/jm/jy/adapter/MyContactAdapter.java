/*
 * Lists phone contacts with a letter header above the first contact of each sort letter and an
 * icon for friend status. getView asks getSectionForPosition for the row's letter code and
 * getPositionForSection for that letter's first row, and shows the header only when the two match,
 * so the list should arrive grouped by sort letter. Friend status comes from the application's
 * phone map and the "match_friend" preference, both read on each bind. updateListView swaps the
 * list and redraws.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.packagelib.customview.CircleImageView;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.ContactInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class MyContactAdapter extends BaseAdapter implements SectionIndexer {
	private List<ContactInfo> list = null;
	private Context mContext;
	private int isfriend=-1;

	private NtsApplication ntsApplication;

	public MyContactAdapter(Context mContext, List<ContactInfo> list) {
		this.mContext = mContext;
		this.list = list;

		ntsApplication= NtsApplication.getInstance();
	}

	/**
	 * <br>
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param list
	 */
	public void updateListView(List<ContactInfo> list) {
		// The list is replaced by reference, not copied, so later changes to it show on the next
		// redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ContactInfo contact = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent; the holder caches the looked-up views through setTag so
			// recycled rows skip findViewById.
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_listitem, null);
			viewHolder.tvcontactname = (TextView) view
					.findViewById(R.id.contact_name);
			viewHolder.tvcontactphone = (TextView) view
					.findViewById(R.id.contact_phone);
			viewHolder.tvLetter = (TextView) view
					.findViewById(R.id.catalog);
			viewHolder.image_HxOrFriend = (ImageView) view.findViewById(R.id.ishx_or_isfriends);

			viewHolder.mycontact_circleimage= (CircleImageView) view.findViewById(R.id.mycontact_circleimage);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(contact.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		String phone = list.get(position).getPhone();

		// Three states. A phone in the hx map gets the friend icon and that contact's avatar. A
		// phone in the comma-separated "match_friend" preference gets the add icon and a
		// placeholder avatar. Any other phone gets a placeholder and a white background on the
		// icon view. A recycled row's icon and background are cleared first.
		viewHolder.image_HxOrFriend.setImageDrawable(null);
		viewHolder.image_HxOrFriend.setBackgroundResource(0);
		// The friend avatar is the head_ico of the map entry keyed by this phone.
		if (ntsApplication.getPhone_hximinfo().containsKey(list.get(position).getPhone())){
			viewHolder.image_HxOrFriend.setImageResource(R.drawable.contact_friend);
			ImageLoader.getInstance().displayImage(ntsApplication.getPhone_hximinfo().get(list.get(position).getPhone()).head_ico,viewHolder.mycontact_circleimage);
			 viewHolder.tvcontactname.setText(list.get(position).getName());
		}else {
			// The preference string is split on commas on every bind, and the phone must equal one
			// entry exactly.
			if (Arrays.asList(ntsApplication.getSpUtil().getString("match_friend").split(",")).contains(list.get(position).getPhone())){
				viewHolder.image_HxOrFriend.setImageResource(R.drawable.contact_add_press);
				viewHolder.mycontact_circleimage.setImageResource(R.drawable.empty_photo);
				viewHolder.tvcontactname.setText(list.get(position).getName());
			}else{

				viewHolder.mycontact_circleimage.setImageResource(R.drawable.empty_photo);
				viewHolder.image_HxOrFriend.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				viewHolder.tvcontactname.setText(list.get(position).getName());
			}
		}


		viewHolder.tvcontactphone.setText(phone);

		return view;

	}

	final static class ViewHolder {
		ImageView image_HxOrFriend;

		TextView tvLetter;
		TextView tvcontactname;
		TextView tvcontactphone;


		CircleImageView mycontact_circleimage;


	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter, e.g. 65 for "A", taking the letter as it
		// is with no case change.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top, so each header check can cost one pass over the list; -1 means
		// no row has that letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 *
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Takes the first non-blank character, upper-cased; a Latin letter is returned and
		// anything else becomes "#", so " bob" gives "B" and "3com" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();

		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
