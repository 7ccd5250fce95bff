/*
 * Lists ContactEntity rows under pinyin section headers, each with an avatar, a nickname and a
 * checkbox. The hosting context must be a ContactActivity, because getView casts it to read the
 * current selection. In private mode, set through setIsFromPrivate(true), choosing a contact opens
 * PrivateSendActivity with that contact and finishes the current activity. Otherwise checking or
 * unchecking calls ContactActivity's add2Selecet or removeFromSeleceted, and isContentFull() caps
 * how many contacts can be picked.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ContactActivity;
import com.android.pba.activity.PrivateSendActivity;
import com.android.pba.entity.ContactEntity;
import com.android.pba.executive.ContactSelectPro;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ToastUtils;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private Context context;
	private List<ContactEntity> datas;
	/**
	 * Defaults to false, so unless setIsFromPrivate is called the adapter works in multi-select
	 * mode.
	 */
	private boolean isFromPrivate;

	public void setIsFromPrivate(boolean isFromPrivate) {
		this.isFromPrivate = isFromPrivate;
	}

	public ContactAdapter(Context context, List<ContactEntity> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_contact_item, null);

			holder.titleText = (TextView) convertView
					.findViewById(R.id.contact_title);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.contact_check);
			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.contact_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.lineDown = convertView.findViewById(R.id.line_down);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ContactEntity entity = datas.get(position);
		
		// A header shows on row 0 and wherever the pinyin differs from the row above, so only
		// adjacent rows share a header. For example, pinyins A, A, B put headers on rows 0 and 2.
		// getPinyin() must be non-null for every row after the first.
		if (position == 0) {
			holder.titleText.setText(entity.getPinyin());
			holder.titleText.setVisibility(View.VISIBLE);
			holder.lineDown.setVisibility(View.VISIBLE);
		} else {
			if (datas.get(position - 1).getPinyin().equals(entity.getPinyin())) {
				holder.titleText.setVisibility(View.GONE);
				holder.lineDown.setVisibility(View.GONE);
			} else {
				holder.titleText.setText(entity.getPinyin());
				holder.titleText.setVisibility(View.VISIBLE);
				holder.lineDown.setVisibility(View.VISIBLE);
			}
		}
		holder.nameText.setText(entity.getMember_nickname());
		ImageLoader.getInstance().displayCircleImage(context,
				entity.getMember_figure(), holder.avatarImage);
		// The checked state is rebuilt from the activity's selection on every bind, so a recycled
		// checkbox never carries the state of another contact.
		holder.checkBox.setChecked(((ContactActivity) context)
				.getContactSelect().isContentContact(entity.getMember_id()));

		final CheckBox checkBox = holder.checkBox;

		// A CheckBox toggles itself before its click listener runs, so isChecked() here already
		// gives the new state.
		holder.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					if (isFromPrivate) {
						Intent intent = new Intent(context,
								PrivateSendActivity.class);
						intent.putExtra("private_send_contact", entity);
						context.startActivity(intent);
						((Activity) context).finish();

					} else {
						if (((ContactActivity) context).getContactSelect()
								.isContentFull()) {
							ToastUtils.showShortToast("最多可以添加"
									+ ContactSelectPro.CONTTACT_SELECT_NUM
									+ "个联系人");
							// When the selection is full, the toggle the user just made is undone,
							// so the box stays unchecked.
							checkBox.setChecked(false);
						} else {
							((ContactActivity) context).add2Selecet(
									entity.getMember_id(), entity);
						}
					}

				} else {
					// In private mode, unchecking needs no action, because checking there leaves
					// the screen at once.
					if (!isFromPrivate) {
						((ContactActivity) context).removeFromSeleceted(entity
								.getMember_id());
					}
				}

			}
		});

		// A row tap reads the state before any change and then toggles the checkbox by hand. In
		// private mode, tapping a checked row does nothing.
		holder.itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					if (!isFromPrivate) {
						checkBox.setChecked(false);
						((ContactActivity) context)
								.removeFromSeleceted(entity.getMember_id());
					}

				} else {
					if (isFromPrivate) {
						Intent intent = new Intent(context,
								PrivateSendActivity.class);
						intent.putExtra("private_send_contact", entity);
						context.startActivity(intent);
						((Activity) context).finish();
					} else {
						if (((ContactActivity) context).getContactSelect()
								.isContentFull()) {
							checkBox.setChecked(false);
							ToastUtils.showShortToast("最多可以添加"
									+ ContactSelectPro.CONTTACT_SELECT_NUM
									+ "个联系人");
						} else {
							// The box is checked before the contact is added, so it matches the
							// selection the next bind will read back.
							checkBox.setChecked(true);
							((ContactActivity) context).add2Selecet(
									entity.getMember_id(), entity);
						}

					}

				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView titleText;
		CheckBox checkBox;
		ImageView avatarImage;
		TextView nameText;
		LinearLayout itemLayout;
		View lineDown;
	}
}
