/*
 * Shows the screen after an order is placed: it displays the award text from the order data in the
 * intent and offers sharing or going on to the order. initShareNames fills the share labels and
 * then builds the share dialog, whose items map by position to the names and icons. A chosen item
 * sets isCircleShare, which onShareTargetChosen passes to the dialog's share callback.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pba.share.ShareCallback;
import com.android.pba.entity.DivideEntity;
import com.android.pba.entity.MineListEntity;
import com.android.pba.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class DivideActivity extends BaseFragmentActivity_ implements
		View.OnClickListener {
	private DivideEntity divideInfo;
	private ShareDialog shareDialog;
	/**
	 * Names and icons are paired by index; initShareDialog loops over shareIcons.length and reads
	 * shareNames at the same index, so both need the same order and length.
	 */
	private final List<String> shareNames = new ArrayList<String>();
	private final int[] shareIcons = { R.drawable.more_weixin,
			R.drawable.more_circlefriends };
	private boolean isCircleShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_divite);
		divideInfo = (DivideEntity) getIntent().getSerializableExtra(
				"DivideEntity_Data");
		initViews();
	}

	private void initViews() {

		findViewById(R.id.sure_text).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("下单成功");

		TextView divideTip = (TextView) findViewById(R.id.divide_tip);

		findViewById(R.id.divide_weixin).setOnClickListener(this);
		findViewById(R.id.divide_order).setOnClickListener(this);

		divideTip.setText(divideInfo.getAward_desc());
		
		initShareNames();
	}

	private void initShareNames() {
		shareNames.add("微信好友");
		shareNames.add("朋友圈");
		// The dialog is built only after the names are added, since its loop reads them by index.
		initShareDialog();
	}

	private void initShareDialog() {
		List<MineListEntity> mMineEntities = new ArrayList<MineListEntity>();
		mMineEntities.clear();
		for (int i = 0, total = shareIcons.length; i < total; i++) {
			MineListEntity mineEntity = new MineListEntity();
			mineEntity.setId(String.valueOf(i));
			mineEntity.setName(shareNames.get(i));
			mineEntity.setUrl(shareIcons[i]);
			if (mineEntity != null) {
				mMineEntities.add(mineEntity);
			}
		}
		shareDialog = new ShareDialog(this, mMineEntities);
		shareDialog.setShareType(2);
		shareDialog.setShareContent(divideInfo.getShare_pic(),
				divideInfo.getShare_title(), divideInfo.getShare_desc(),
				divideInfo.getShare_url());
		shareDialog.setOnShareItemListener(new ShareDialog.ShareItemListener() {
			@Override
			public void onItemClick(int position) {
				// 点击分享
				switch (position) {
				case 0:// 点击微信好友
					isCircleShare = false;
					break;
				case 1:// 朋友圈
					isCircleShare = true;
					break;
				}
				onShareTargetChosen();
			}
		});
	}

	private void onShareTargetChosen() {
		ShareCallback shareCallback = shareDialog.getShareCallback();
		if (shareCallback != null) {
			shareCallback.share(isCircleShare);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.divide_weixin:
			shareDialog.show(findViewById(R.id.main));
			break;
		case R.id.divide_order:
			// An isPresll value of 3 just closes this screen; any other value opens the order
			// details with the order number, that value and the state, then closes this screen so
			// Back does not return here.
			if (divideInfo.isPresll() == 3) {
				finish();
			} else {
				Intent intent = new Intent(this, AccountInfoActivity.class);
				intent.putExtra("order_no", divideInfo.getOrder_id());
				intent.putExtra("is_presell", divideInfo.isPresll());
				intent.putExtra("order_state", divideInfo.getState());
				startActivity(intent);
				finish();
			}
			break;
		}

	}
}
