/*
 * Runs the invite-friends screen: a refreshable award list whose header holds an ad image, the
 * invite button and the invite count, plus an optional footer ad. InviteController does the
 * requests and answers through the InviteCallback methods, which fill inviteEntity, the award list
 * and the ads. Pressing invite opens the share panel when the loaded entity has a name set;
 * otherwise it asks for a name first. A successful name submission reloads the invite info with
 * code 1, and a reply with retCode 1 opens the panel. Each share choice copies that channel's
 * picture, title and description from the entity into ShareDialog before calling its callback.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.dialog.InviteNameDialog;
import com.android.pba.adapter.AwardListAdapter;
import com.android.pba.controller.InviteController;
import com.android.pba.controller.InviteCallback;
import com.android.pba.share.ShareCallback;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.InviteEntity;
import com.android.pba.entity.InviteList;
import com.android.pba.entity.MineListEntity;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageOptions;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ShareDialog;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐好友
 * 
 */
public class RecommentActivity extends BaseFragmentActivity_ implements OnClickListener, InviteNameDialog.OnSubmitListener, InviteCallback,  LoadMoreListView.OnRefreshListener2 {
	// 布局
	private LoadMoreListView listView;
	/**
	 * Hidden by the first invite-info reply, whether that reply failed or not.
	 */
	private LinearLayout loadingLayout;
	private LinearLayout tipLayout;// 列表头部说明布局
	// 列表头部
	private View headerView;
	private ImageView headerImage;// 头部广告图片
	private Button inviteButton;// 邀请好友按钮
	private TextView inviteNameText;// 邀请人姓名
	// 列表底部
	private LinearLayout footerTipLayout;// 列表底部广告布局
	private View footerView;// 列表底部
	private TextView footerName;// 列表底部广告名

	private InviteController inviteController;// 邀请好友接口控制器
	/**
	 * The same list instance is held by the adapter; it is cleared and refilled in place so the
	 * adapter sees the changes.
	 */
	private List<InviteEntity> awardList = new ArrayList<InviteEntity>();// 奖励列表
	private AwardListAdapter adapter;// 奖励列表适配器
	private final List<String> shareNames = new ArrayList<String>();// 分享
	/** 分享图标 */
	private final int[] shareIcons = { R.drawable.more_weixin,
			R.drawable.more_circlefriends, R.drawable.more_weibo,
			R.drawable.more_zone };
	/**
	 * Null until invite info loads without error; the invite button and every share action check
	 * it first.
	 */
	private InviteEntity inviteEntity;// 邀请好友数据
	private InviteNameDialog inputDialog;
	private LoadingDialog progressDialog;
	private ShareDialog sharePanel;
	private ImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invite);
		// The header must be inflated before initListView adds it to the list; the footer is
		// attached only later, when a footer ad arrives.
		initHeaderView();
		initListView();
		initFooterView();

		inviteController = new InviteController(this);
		// Each of these requests reports back through its own callback method on this activity.
		inviteController.requestInviteInfo(0);
		inviteController.requestAwardList();
		inviteController.requestHeaderAd("210020");// 获取头部广告
		inviteController.requestFooterAd("210010");// 获取底部广告

		displayOptions = new ImageOptions();

		initSharePanel();
	}

	/**
	 * Makes one MineListEntity per icon and pairs names with icons by index, so shareNames and
	 * shareIcons must keep the same length and order; the clicked position then picks the channel
	 * in the switch below.
	 */
	private void initSharePanel() {
		shareNames.add("微信好友");
		shareNames.add("朋友圈");
		shareNames.add("新浪微博");
		shareNames.add("QQ空间");
		List<MineListEntity> list = new ArrayList<MineListEntity>();
		list.clear();
		MineListEntity entity = null;
		for (int i = 0, length = shareIcons.length; i < length; i++) {
			entity = new MineListEntity();
			entity.setId(String.valueOf(i));
			entity.setName(shareNames.get(i));
			entity.setUrl(shareIcons[i]);
			if (entity != null) {
				list.add(entity);
			}
		}
		sharePanel = new ShareDialog(this, list);
		sharePanel.setShareItemListener(new ShareDialog.ShareItemListener() {
			@Override
			public void onItemClick(final int position) {
				// Positions follow shareNames: 0 and 1 both call shareToWeixin, with false for a
				// friend and true for the timeline; 2 and 3 use the entity's weibo and qzone
				// fields; all four share the same invite URL.
				switch (position) {
				// 分享给微信好友
				case 0:
					if (inviteEntity != null) {
						sharePanel.setShareContent(inviteEntity.getInvite_pic(),inviteEntity.getInvite_title(),inviteEntity.getInvite_desc(),inviteEntity.getInvite_url());
						ShareCallback shareCallback = sharePanel.getShareCallback();
						if(shareCallback != null){
							shareCallback.shareToWeixin(false);
						}else{
							ToastUtil.show("微信分享错误");
						}
					} else {
						ToastUtil.show("分享数据错误");
					}
					break;
				// 分享到朋友圈
				case 1:
					if (inviteEntity != null) {
						sharePanel.setShareContent(inviteEntity.getInvite_pic(),inviteEntity.getInvite_title(),inviteEntity.getInvite_desc(),inviteEntity.getInvite_url());
						ShareCallback shareCallback = sharePanel.getShareCallback();
						if(shareCallback != null){
							shareCallback.shareToWeixin(true);
						}else{
							ToastUtil.show("微信分享错误");
						}
					} else {
						ToastUtil.show("分享数据错误");
					}
					break;
				// 分享给新浪微博
				case 2:
					if (inviteEntity != null) {
						sharePanel.setShareContent(inviteEntity.getInvite_pic_wb(),inviteEntity.getInvite_title_wb(),inviteEntity.getInvite_desc_wb(),inviteEntity.getInvite_url());
						ShareCallback shareCallback = sharePanel.getShareCallback();
						if(shareCallback != null){
							shareCallback.shareToWeibo();
						}else{
							ToastUtil.show("微博分享错误");
						}
					} else {
						ToastUtil.show("分享数据错误");
					}
					break;
				// 分享到QQ空间
				case 3:
					if (inviteEntity != null) {
						sharePanel.setShareContent(inviteEntity.getInvite_pic_qzone(),inviteEntity.getInvite_title_qzone(),inviteEntity.getInvite_desc_qzone(),inviteEntity.getInvite_url());
						ShareCallback shareCallback = sharePanel.getShareCallback();
						if(shareCallback != null){
							shareCallback.shareToQzone();
						}else{
							ToastUtil.show("QQ空间分享错误");
						}
					} else {
						ToastUtil.show("分享数据错误");
					}
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		View sureTextView = this.findViewById(R.id.sure_text);
		sureTextView.setVisibility(View.GONE);
		TextView titleTextView = (TextView) this.findViewById(R.id.header_name);
		titleTextView.setText("邀请好友");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) this.findViewById(R.id.include_listview);
		// Needs headerView from initHeaderView, which onCreate calls before this.
		listView.addHeaderView(headerView);
		listView.setVisibility(View.GONE);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		adapter = new AwardListAdapter(this, awardList);
		listView.setAdapter(adapter);

		inputDialog = new InviteNameDialog(this);
		inputDialog.setOnSubmitListener(this);

		progressDialog = new LoadingDialog(this);
	}

	/**
	 * 初始化头部视图
	 */
	private void initHeaderView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.header_recommend, null);
		headerImage = (ImageView) headerView.findViewById(R.id.recommend_image);
		inviteButton = (Button) headerView.findViewById(R.id.invite_btn);
		inviteNameText = (TextView) headerView.findViewById(R.id.set_invite_name_tv);
		tipLayout = (LinearLayout) headerView.findViewById(R.id.layout_tip_);
		inviteNameText.setVisibility(View.GONE);
		tipLayout.setVisibility(View.GONE);
		inviteButton.setOnClickListener(this);
		inviteNameText.setOnClickListener(this);
	}

	/**
	 * 初始化底部视图
	 */
	private void initFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_recommend, null);
		footerTipLayout = (LinearLayout) footerView.findViewById(R.id.layout_tip_footer);
		footerName = (TextView) footerView.findViewById(R.id.footer_name);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 邀请好友
		case R.id.invite_btn:
			// A setname of 1 means a name is already set, so the panel opens directly; any other
			// case, including info that has not loaded yet, shows the name dialog.
			if (inviteEntity != null && inviteEntity.getSetname() == 1) {
				sharePanel.showAt(findViewById(R.id.main));
			} else {
				inputDialog.show();
			}
			break;
		// 邀请名字
		case R.id.set_invite_name_tv:
			intent = new Intent(this, RecommentMineActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 数据加载工作
	 */
	public void requestInviteList(int type, String talkId) {
		inviteController.requestInviteList(type, talkId);
	}

	/**
	 * 显示邀请好友数量
	 */
	private void showInviteTotal(String num) {
		// A null or empty count leaves the text hidden; for example "5" shows a grey line with the
		// invited count followed by a pink "view" prompt.
		if(!TextUtils.isEmpty(num)){
			StringBuilder builder = new StringBuilder()
			.append("<font color='#b9b9b9'>").append("您当前已邀请 ")
			.append(num).append(" 人</font>")
			.append("<font color='#ff498c'> ").append("点击查看 ></font>");
			String temp = builder.toString();
			inviteNameText.setText(Html.fromHtml(temp));
			inviteNameText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onInviteInfoLoaded(int retCode, InviteEntity eInviteEntity, VolleyError errorMsg) {
		loadingLayout.setVisibility(View.GONE);
		listView.onRefreshComplete();
		if (errorMsg != null) {
			String msg = TextUtils.isEmpty(errorMsg.b()) ? "您的网络不给力" : errorMsg.b();
			ToastUtil.show(msg);
		} else {
			listView.setVisibility(View.VISIBLE);
			inviteEntity = eInviteEntity;
			if(inviteEntity != null){
				showInviteTotal(String.valueOf(inviteEntity.getInvite_total()));
			}

			// 用户设定了姓名
			if (retCode == 1) {
				sharePanel.showAt(findViewById(R.id.main));
			}
		}

	}

	@Override
	public void onSetNameResult(boolean isSuccess, VolleyError errorMsg) {
		progressDialog.dismiss();
		if (errorMsg != null) {
			String msg = TextUtils.isEmpty(errorMsg.b()) ? "您的网络不给力" : errorMsg.b();
			ToastUtil.show(msg);
		} else if (isSuccess) {
			// 打开分享面板
			inviteController.requestInviteInfo(1);
		}
	}

	@Override
	public void onAwardListLoaded(InviteList awardListEntity, final VolleyError errorMsg) {
		listView.onRefreshComplete();
		// On error the old entries stay; on success the whole list is replaced and the header tip
		// is shown.
		if (errorMsg != null) {
			String msg = TextUtils.isEmpty(errorMsg.b()) ? "您的网络不给力" : errorMsg.b();
			ToastUtil.show(msg);
		} else if (awardListEntity != null) {
			tipLayout.setVisibility(View.VISIBLE);
			awardList.clear();
			awardList.addAll(awardListEntity.getAward_list());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onInviteNameSubmitted(final String inviteName) {
		// 设置名字
		if (!TextUtils.isEmpty(inviteName)) {
			inputDialog.dismiss();
			progressDialog.show();
			inviteController.submitInviteName(inviteName);
		}
	}

	@Override
	public void onAwardReceived(int position, int retCode, VolleyError errorMsg) {
		// A position of -1 or past the end of the list is ignored. With retCode 1 the entry's
		// receive status is set to 2 locally, without reloading from the server.
		if (errorMsg != null) {
			String msg = TextUtils.isEmpty(errorMsg.b()) ? "您的网络不给力" : errorMsg.b();
			ToastUtil.show(msg);
		} else if (retCode == 1 && position != -1
				&& position < awardList.size()) {
			// 领取奖励成功,设置为已领取状态
			awardList.get(position).setReceive_status(2);
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * 加载头部广告
	 */
	@Override
	public void showHeaderAd(Advertiste advertise) {
		// Scales the image to the screen width and keeps the ad's aspect ratio: a 750x300 ad on a
		// 1080-wide screen gets height 1080*300/750 = 432, with integer division truncating. An ad
		// width of 0 throws ArithmeticException. The cast needs the image's parent to be a
		// LinearLayout.
		if (advertise != null) {
			// 计算图片的宽高
			LayoutParams param = (LayoutParams) headerImage.getLayoutParams();
			param.width = UIApplication.screenWidth;
			param.height = (UIApplication.screenWidth * advertise.getHeight())
					/ advertise.getWidth();
			headerImage.setLayoutParams(param);
			headerImage.requestLayout();
			int server_width = advertise.getWidth();
			int server_height = advertise.getHeight();
			int param_height = param.height;
			LogUtil.info("BaseFragmentActivity_", "server_width = "+server_width);
			LogUtil.info("BaseFragmentActivity_", "server_height = "+server_height);
			LogUtil.info("BaseFragmentActivity_", "param_height = "+param_height);
			UIApplication.imageLoader.displayImage(advertise.getImage_url(), headerImage,
					UIApplication.cornerDisplayOptions, displayOptions);
		}
	}

	@Override
	public void showFooterAd(Advertiste advertise) {
		// The footer is attached only when an ad arrives, so with no ad the list has no footer.
		if (advertise != null) {
			footerTipLayout.setVisibility(View.VISIBLE);
			footerName.setText(advertise.getContent());
			listView.addFooterView(footerView);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		System.gc();
	}

	@Override
	public void onRefresh() {
		inviteController.requestInviteInfo(0);
		inviteController.requestAwardList();
	}
}
