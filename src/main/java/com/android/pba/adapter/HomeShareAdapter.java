/*
 * Binds share posts to list rows, showing each title with inline status icons followed by the
 * author, view count and comment count. Views are fetched with ViewFinder.findViewCached on each
 * bind instead of through a holder class. Tapping a row opens ShareInfoActivity with the share id
 * and its top and essence flags.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.util.HtmlImageGetter;
import com.android.pba.util.ViewFinder;
import com.android.pba.entity.HomeShareEntity;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class HomeShareAdapter extends BaseAdapter {
	private List<HomeShareEntity> shareEntityList;
	private HtmlImageGetter mTextImageGetter;
	private Context mContext;

	public HomeShareAdapter(Context context, List<HomeShareEntity> HomeShareEntityList) {
		this.mContext = context;
		this.shareEntityList = HomeShareEntityList;
		mTextImageGetter = new HtmlImageGetter(context);
	}

	@Override
	public int getCount() {
		return shareEntityList.size();
	}

	@Override
	public HomeShareEntity getItem(int position) {
		return shareEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_share_content, null);
		}
		EmojiconTextView titleText = (EmojiconTextView) ViewFinder.findViewCached(convertView, R.id.title_name);
		TextView userNameText = (TextView) ViewFinder.findViewCached(convertView, R.id.user_name);
		TextView seeCountText = (TextView) ViewFinder.findViewCached(convertView, R.id.txt_see_count);
		TextView commentNumsText = (TextView) ViewFinder.findViewCached(convertView, R.id.comment_nums);

		final HomeShareEntity shareEntity = getItem(position);
		setImageText(shareEntity, titleText);
		userNameText.setText(shareEntity.getMember_nickname());
		// Appending "" turns each value into a String, so the CharSequence overload of setText is
		// used whatever type the getter returns.
		seeCountText.setText(shareEntity.getSee_count() + "");
		commentNumsText.setText(shareEntity.getComment_count() + "");

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareInfoActivity.class);
				intent.putExtra("Boolean_From_PlateDetail", true);
				// A null or empty share id is sent as "".
				intent.putExtra("share_id", TextUtils.isEmpty(shareEntity.getShare_id()) ? "" : shareEntity.getShare_id());
				intent.putExtra("is_top", shareEntity.getIs_top());
				// The essence flag is passed under the key "is_cream".
				intent.putExtra("is_cream", shareEntity.getIs_essence());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Icons come in a fixed order: picture, hot, new, top, essence, then the title. For example, a
	 * post with a picture that is also on top yields "<img src='icon_is_has_pic'/> <img
	 * src='top_icon'/> Title". The title is HTML-encoded so characters such as < show as text and
	 * are not read as tags. The src names are resolved by HtmlImageGetter.parseHtml.
	 */
	private void setImageText(HomeShareEntity content, EmojiconTextView titleText) {
		StringBuilder builder = new StringBuilder();
		if (content.getIs_pic() == 1) {// 是否有图(1,有图片）
			builder.append("<img src='icon_is_has_pic'/> ");
		}
		String hot = (content.getIs_hot() == 1) ? "<img src='icon_hot'/> " : "";
		String newShare = (content.getIs_today() == 1) ? "<img src='icon_new'/> " : "";
		String top = (content.getIs_top() == 1) ? "<img src='top_icon'/> " : "";
		String small = (content.getIs_essence() == 1) ? "<img src='recommend_icon'/>" : "";
		builder.append(hot).append(newShare).append(top).append(small).append(TextUtils.htmlEncode(content.getShare_title()));
		titleText.setText(mTextImageGetter.parseHtml(builder.toString()));
	}

}
