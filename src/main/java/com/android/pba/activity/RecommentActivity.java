/*
 * Runs the invite-friends screen, with a header holding a banner image, an invite button and an
 * invite-count link, a list of awards, and an optional footer tip. After the views are built,
 * InviteController is asked for the invite index, the award list, the banner and the footer, and
 * each reply comes back through an InviteCallback method that updates its part of the screen. The
 * invite button either opens the share popup or a dialog for entering an invite name. A name that
 * is saved successfully reloads the index with type 1, which opens the share popup once the data
 * is back. mIndexEntity, set from the index reply, supplies the content of every share and decides
 * which path the invite button takes.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.InviteAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.RecommandDialog;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.InviteEntity;
import com.android.pba.entity.InviteList;
import com.android.pba.entity.MineListEntity;
import com.android.pba.executive.InviteCallback;
import com.android.pba.executive.InviteController;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.share.ShareManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ShareDialog;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友
 */
public class RecommentActivity extends PBABaseActivity implements View.OnClickListener,
        RecommandDialog.OnInputClickListener, InviteCallback, LoadMoreListView.OnRefreshListener {

    /**
     * Icons for the four share targets. Index i pairs with the label at plats index i added in
     * initShowPlatm, and the same index is the position later passed to onShareTypeSelected.
     */
    private final int[] platformUrls = new int[]{R.drawable.more_weixin,
            R.drawable.more_circlefriends,
            R.drawable.more_weibo,
            R.drawable.more_zone
    };
    private Button inviteButton;
    private LoadMoreListView mListView;
    private InviteAdapter adapter;
    private InviteController dao;
    private View headerView;
    private View footerView;
    private TextView mfootTextView;
    private TextView mInviteTextView;
    private LinearLayout mLoadLayout;
    private LinearLayout mProfileLayout;
    private LinearLayout mfooterLayout;
    private ImageView mAdImageView;

    /**
     * Backing list handed to the adapter. It is cleared and refilled in place so the adapter keeps
     * seeing the same list object.
     */
    private List<InviteEntity> awards = new ArrayList<InviteEntity>();
    private final List<String> plats = new ArrayList<String>();
    private ShareDialog mPopupWindow;
    private RecommandDialog mRecommendDialog;
    private LoadDialog mDialog;
    /**
     * Latest invite index reply. While it is null, every share option shows an error toast and the
     * invite button opens the name dialog.
     */
    private InviteEntity mIndexEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // The header is inflated first because initView adds headerView to the list. All views
        // exist before the controller starts loading, since the callbacks write to them.
        initHeaderView();
        initView();
        initFooterView();
        dao = new InviteController(this);
        // Type 0 only loads the data. Type 1, used after a name is saved, also opens the share
        // popup when the reply arrives.
        dao.loadInviteIndex(0);
        dao.loadAwardList();
        dao.loadBanner("210020");
        dao.loadFooter("210010");
        initShowPlatm();
    }

    /**
     * 初始化平台
     */
    private void initShowPlatm() {
        plats.add("微信好友");
        plats.add("朋友圈");
        plats.add("新浪微博");
        plats.add("QQ空间");

        List<MineListEntity> mList = new ArrayList<MineListEntity>();
        mList.clear();
        int len = platformUrls.length;
        // Builds one entry per icon, with the index as id. For example, i = 2 gives id "2", label
        // 新浪微博 and icon more_weibo.
        for (int i = 0; i < len; i++) {
            MineListEntity bean = new MineListEntity();
            bean.setId(i + "");
            bean.setName(plats.get(i));
            bean.setUrl(platformUrls[i]);
            if (bean != null) {
                mList.add(bean);
            }
        }
        mPopupWindow = new ShareDialog(this, mList);
        mPopupWindow.setShareTypeListener(new ShareDialog.ShareTypeListener() {

            @Override
            public void onShareTypeSelected(int position) {
                // Positions 0 and 1 both use the default pic, title and desc with shareWechat,
                // passing false for a friend chat and true for moments. Positions 2 and 3 use the
                // _wb and _qzone variants. The invite url is the same for all four.
                switch (position) {
                    case 0:// 微信好友
                        if (mIndexEntity != null) {
                            // The share data is set on the popup before the helper is created from
                            // it.
                            mPopupWindow.setShareData(mIndexEntity.getInvite_pic(), mIndexEntity.getInvite_title(), mIndexEntity.getInvite_desc(), mIndexEntity.getInvite_url());
                            ShareManager mIShareHelper = mPopupWindow.createShareHelper();
                            if (mIShareHelper != null) {
                                mIShareHelper.shareWechat(false);
                            } else {
                                ToastUtils.showShortToast("微信分享错误");
                            }
                        } else {
                            ToastUtils.showShortToast("分享数据错误");
                        }
                        break;
                    case 1:// 朋友圈
                        if (mIndexEntity != null) {
                            mPopupWindow.setShareData(mIndexEntity.getInvite_pic(), mIndexEntity.getInvite_title(), mIndexEntity.getInvite_desc(), mIndexEntity.getInvite_url());
                            ShareManager mIShareHelper = mPopupWindow.createShareHelper();
                            if (mIShareHelper != null) {
                                mIShareHelper.shareWechat(true);
                            } else {
                                ToastUtils.showShortToast("微信分享错误");
                            }
                        } else {
                            ToastUtils.showShortToast("分享数据错误");
                        }
                        break;
                    case 2:// 新浪微博
                        if (mIndexEntity != null) {
                            mPopupWindow.setShareData(mIndexEntity.getInvite_pic_wb(), mIndexEntity.getInvite_title_wb(), mIndexEntity.getInvite_desc_wb(), mIndexEntity.getInvite_url());
                            ShareManager mIShareHelper = mPopupWindow.createShareHelper();
                            if (mIShareHelper != null) {
                                mIShareHelper.shareWeibo();
                            } else {
                                ToastUtils.showShortToast("微博分享错误");
                            }
                        } else {
                            ToastUtils.showShortToast("分享数据错误");
                        }
                        break;
                    case 3:// QQ空间
                        if (mIndexEntity != null) {
                            mPopupWindow.setShareData(mIndexEntity.getInvite_pic_qzone(), mIndexEntity.getInvite_title_qzone(), mIndexEntity.getInvite_desc_qzone(), mIndexEntity.getInvite_url());
                            ShareManager mIShareHelper = mPopupWindow.createShareHelper();
                            if (mIShareHelper != null) {
                                mIShareHelper.shareQzone();
                            } else {
                                ToastUtils.showShortToast("QQ空间分享错误");
                            }
                        } else {
                            ToastUtils.showShortToast("分享数据错误");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {
        initToolbar("邀请好友");
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mListView = (LoadMoreListView) findViewById(R.id.include_listview);
        mListView.addHeaderView(headerView);
        // Stays hidden, with the loading layout showing, until the first successful index reply
        // makes it visible in inviteIndex.
        mListView.setVisibility(View.GONE);
        // Only pull-to-refresh is enabled; onRefresh reloads the index and the award list.
        mListView.setCanRefresh(true);
        mListView.setOnRefreshListener(this);
        adapter = new InviteAdapter(this, awards);
        mListView.setAdapter(adapter);
        mRecommendDialog = new RecommandDialog(this);
        mRecommendDialog.setClicstenerListener(this);
        mDialog = new LoadDialog(this);
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.header_recommend, null);
        mAdImageView = (ImageView) headerView.findViewById(R.id.recommend_image);
        inviteButton = (Button) headerView.findViewById(R.id.invite_btn);
        mInviteTextView = (TextView) headerView.findViewById(R.id.set_invite_name_tv);
        mProfileLayout = (LinearLayout) headerView.findViewById(R.id.layout_tip_);
        // Both stay hidden until data arrives: the count text is shown by setTextContent and the
        // tip layout by doGetAwardList.
        mInviteTextView.setVisibility(View.GONE);
        mProfileLayout.setVisibility(View.GONE);
        inviteButton.setOnClickListener(this);
        mInviteTextView.setOnClickListener(this);
    }

    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_recommend, null);
        mfooterLayout = (LinearLayout) footerView.findViewById(R.id.layout_tip_footer);
        mfootTextView = (TextView) footerView.findViewById(R.id.footer_name);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_btn:
                // When the index reply has setname 1, the share popup opens directly. Otherwise
                // the name dialog is shown, and this includes the case where no index has loaded
                // yet.
                if (mIndexEntity != null && mIndexEntity.getSetname() == 1) {
                    mPopupWindow.showDimmedPopup(findViewById(R.id.main));
                } else {
                    mRecommendDialog.show();
                }
                break;
            case R.id.set_invite_name_tv:
                startActivity(new Intent(this, RecommentMineActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 领取奖励
     */
    public void toGetReceiveAward(int index, String automaticId) {
        // The list index travels with the request so that doReceiveAward can update that row when
        // the reply comes back.
        dao.receiveAward(index, automaticId);
    }

    /**
     * 设置TextView上的文本内容
     */
    private void setTextContent(String msg) {
        // A null or empty count leaves the text hidden. For example, msg "3" renders a grey
        // "您当前已邀请 3 人" followed by a pink " 点击查看 >".
        if (!TextUtils.isEmpty(msg)) {
            String content = "<font color='#b9b9b9'>您当前已邀请 " + msg + " 人</font><font color='#ff498c'>"
                    + " 点击查看 >" + "</font>";
            mInviteTextView.setText(Html.fromHtml(content));
            mInviteTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void inviteIndex(int type, InviteEntity indexEntity, VolleyError mError) {
        // Both the loading layout and the refresh indicator are cleared before the outcome is
        // checked, so neither is left spinning after an error.
        mLoadLayout.setVisibility(View.GONE);
        mListView.onRefreshComplete();
        if (mError != null) {
            ToastUtils.showShortToast(TextUtils.isEmpty(mError.getErrMsg()) ? "您的网络不给力" : mError.getErrMsg());
        } else {
            mListView.setVisibility(View.VISIBLE);
            mIndexEntity = indexEntity;
            if (mIndexEntity != null) {
                // The total is converted to text, so it is shown even when it is zero.
                setTextContent(String.valueOf(mIndexEntity.getInvite_total()));
            }
            // type echoes the argument given to loadInviteIndex. It is 1 only after setinvitename
            // succeeds, so the share popup opens right after the name is saved.
            if (type == 1) {
                mPopupWindow.showDimmedPopup(findViewById(R.id.main));
            }
        }
    }

    @Override
    public void setinvitename(boolean isOk, VolleyError mError) {
        // Closes the loading dialog that inputClick showed, whatever the result.
        mDialog.dismiss();
        if (mError != null) {
            ToastUtils.showShortToast(TextUtils.isEmpty(mError.getErrMsg()) ? "您的网络不给力" : mError.getErrMsg());
        } else {
            // A successful save reloads the index with type 1, so the new name is picked up and
            // the share popup opens.
            if (isOk) {
                // 刷新邀请好友的数据
                dao.loadInviteIndex(1);
            }
        }
    }

    @Override
    public void doGetAwardList(InviteList mEntity, VolleyError mError) {
        mListView.onRefreshComplete();
        if (mError != null) {
            ToastUtils.showShortToast(TextUtils.isEmpty(mError.getErrMsg()) ? "您的网络不给力" : mError.getErrMsg());
        } else {
            if (mEntity != null) {
                mProfileLayout.setVisibility(View.VISIBLE);
                // Clearing and adding keep the adapter's list reference unchanged.
                awards.clear();
                awards.addAll(mEntity.getAward_list());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void inputClick(String inviteName) {
        // A blank name keeps the dialog open and sends no request.
        if (!TextUtils.isEmpty(inviteName)) {
            mRecommendDialog.dismiss();
            mDialog.show();
            dao.setInviteName(inviteName);
        }
    }

    @Override
    public void doReceiveAward(int index, int status, VolleyError mError) {
        if (mError != null) {
            ToastUtils.showShortToast(TextUtils.isEmpty(mError.getErrMsg()) ? "您的网络不给力" : mError.getErrMsg());
        } else {
            // Only status 1 updates a row, and only when index is a valid position in the current
            // list; -1 and out-of-range values are ignored. The row is then marked with receive
            // status 2.
            if (status == 1 && index != -1 && index < awards.size()) {
                awards.get(index).setReceive_status(2);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void doGetBanner(Advertiste mSystem) {
        if (mSystem != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAdImageView
                    .getLayoutParams();
            // The banner fills the screen width and keeps the server image's proportions. With a
            // screen 1080 wide and a 750x300 image, the height is 1080*300/750 = 432. Multiplying
            // before dividing keeps integer precision.
            lp.width = UIApplication.ScreenWidth;
            lp.height = UIApplication.ScreenWidth
                    * mSystem.getHeight()
                    / mSystem.getWidth();
            mAdImageView.setLayoutParams(lp);
            mAdImageView.requestLayout();
            Logger.logError(TAG, "server_width = " + mSystem.getWidth());
            Logger.logError(TAG, "server_height = " + mSystem.getHeight());
            Logger.logError(TAG, "param_height = " + lp.height);
            ImageLoader.getInstance().displayImage(this, mSystem.getImage_url(), mAdImageView);
        }
    }

    @Override
    public void doGetFooter(Advertiste mSystem) {
        if (mSystem != null) {
            mfooterLayout.setVisibility(View.VISIBLE);
            mfootTextView.setText(mSystem.getContent());
            // The footer view is added only when a footer reply arrives, so the list never gets an
            // empty footer.
            mListView.addFooterView(footerView);
        }
    }

    @Override
    public void onRefresh() {
        // Type 0 keeps a refresh from opening the share popup. The banner and footer are not
        // reloaded.
        dao.loadInviteIndex(0);
        dao.loadAwardList();
    }
}
