/*
 * Customizes the IM chat screen through one advice object that implements many chatting pointcuts.
 * Most hooks return null, 0 or false and add nothing. The title view does the real work: for a
 * beautician session it reads the advisor record from the application object map and shows a popup
 * card under the header with photo, name, description and star icons, plus a collapse and expand
 * button. The card's rate button opens a satisfaction dialog. Its star choice and text are kept in
 * fields and posted by makeSureSubmit. The fragment, dialog and record fields are shared by the
 * title view, the listeners and the submit callback.
 */
package com.taobao.openimui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomAudioModeAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBackgroundAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBubbleStyleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice2;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomImagePreviewTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageViewWithoutHeadAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnUrlClickChattingAdvice;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWConversation;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.KeFuSatisfactionDialog;
import com.android.pba.entity.AliBabaUser;
import com.android.pba.image.ImageLoader;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves every listed pointcut, so later clicks and submits always use the state left
 * by the most recent getCustomTitleView call.
 */
public class ChattingCustomAdvice extends BaseAdvice implements
        CustomAudioModeAdvice, CustomChattingBackgroundAdvice,
        CustomChattingBubbleStyleAdvice, CustomChattingReplyBarItemAdvice,
        CustomChattingReplyBarItemAdvice2, CustomChattingTitleAdvice,
        CustomImagePreviewTitleAdvice, CustomMessageAdvice,
        CustomMessageClickAdvice, CustomMessageViewWithoutHeadAdvice,
        OnUrlClickChattingAdvice {

    /**
     * Overwritten on every getCustomTitleView call and read by the popup, the back button and the
     * submit callback; null until the title view is first built.
     */
    private Fragment mFragment;
    /**
     * Assigned only in the beautician branch of getCustomTitleView, so it stays null for other
     * sessions.
     */
    private KeFuSatisfactionDialog mDialog;
    /**
     * Taken from the application object map under the key mine_alibaba; when null, no popup is
     * built and the header uses the general label.
     */
    private AliBabaUser mAliBabaUser;

    public ChattingCustomAdvice(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * This hook and the following message-view, click and preview hooks are no-ops that return
     * null, false or nothing.
     */
    @Override
    public View getCustomMessageView(Fragment fragment, YWMessage ywMessage) {
        return null;
    }

    @Override
    public View getCustomMessageViewWithoutHead(Fragment fragment,
                                                YWMessage ywMessage, YWConversation conversation) {
        return null;
    }

    @Override
    public View getCustomGeoMessageView(Fragment fragment, YWMessage ywMessage) {
        return null;
    }

    @Override
    public boolean onMessageClick(Fragment fragment, YWMessage ywMessage) {
        return false;
    }

    @Override
    public void onCustomMessageClick(Fragment fragment, YWMessage ywMessage) {
        return;
    }

    @Override
    public void onGeoMessageClick(Fragment fragment, YWMessage ywMessage) {
        return;
    }

    @Override
    public boolean onMessageLongClick(Fragment fragment, YWMessage ywMessage) {
        return false;
    }

    @Override
    public void onCustomMessageLongClick(Fragment fragment, YWMessage ywMessage) {
        return;
    }

    @Override
    public void onGeoMessageLongClick(Fragment fragment, YWMessage ywMessage) {
        return;
    }

    @Override
    public boolean onImagePreviewTitleButtonClick(Fragment fragment,
                                                  YWMessage ywMessage) {
        return false;
    }

    @Override
    public View getCustomTitleView(final Fragment fragment, Context context,
                                   LayoutInflater inflater, YWConversation conversation) {
        // Stored first because the popup sizing, the back button and the submit callback all read
        // the fragment from this field.
        mFragment = fragment;
        // Inflated with a null parent; the header is returned to the caller to be placed.
        View headerView = inflater.inflate(R.layout.header_layout_kefu, null);
        final TextView headerName = (TextView) headerView.findViewById(R.id.header_name);
        // CustomerServiceLauncher puts this record in the map after fetching account data, with
        // the beautician flag copied from its own launch state.
        mAliBabaUser = (AliBabaUser) UIApplication.getInstance().getObjMap().get("mine_alibaba");
        // Only beautician sessions get the advisor card; any other user gets just the title and
        // the back button.
        if (null != mAliBabaUser && mAliBabaUser.isBeautician()) {
            final LinearLayout headerMain = (LinearLayout) headerView.findViewById(R.id.kefu_header_main);
            //设置popwindow显示效果
            LayoutInflater layoutInflater = mFragment.getActivity().getLayoutInflater();
            View contentView = layoutInflater.inflate(R.layout.pop_kefu_satisfaction, null);
            // Full width and 80 dp tall. The card is a separate window placed under the header,
            // not a child of the header layout.
            final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.FILL_PARENT
                    , ViewUtil.dpToPx(mFragment.getActivity(), 80));
            popupWindow.setAnimationStyle(R.style.anim_popup_kefu);
            // Dismissing when the header detaches keeps the popup from staying on screen after the
            // chat view goes away; a PopupWindow left showing after its anchor's window is gone
            // leaks that window.
            headerMain.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            // Posted so it runs after the header is attached; showAtLocation needs the anchor's
            // window token, which a freshly inflated view does not have.
            headerMain.post(new Runnable() {
                @Override
                public void run() {
                    Rect frame = new Rect();
                    mFragment.getActivity().getWindow();
                    headerMain.getWindowVisibleDisplayFrame(frame);
                    // The top of the visible display frame serves as the status bar height. It is
                    // kept in a field so the open button can reuse it. For example, if dpToPx(48)
                    // gives 144 px and the frame top is 72 px, the card's top sits at y = 216.
                    statusBarHeight = frame.top;
                    //根据layout的位置的top + mainLayout的高度 得到y轴的定位
                    popupWindow.showAtLocation(headerMain, Gravity.TOP, 0,
                            ViewUtil.dpToPx(mFragment.getActivity(), 48) + statusBarHeight);
                }
            });
            //收起展开按钮点击
            final TextView openButton = (TextView) headerView.findViewById(R.id.tv_open);
            // The label starts as the collapse text because the card opens on its own. It switches
            // to the rate text whenever the card is hidden.
            openButton.setText("收起");
            openButton.setTextColor(mFragment.getActivity().getResources().getColor(R.color.pba_color_red));
            openButton.setVisibility(View.VISIBLE);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the card. When shown, it hides the card and shows the rate text.
                    // When hidden, it reshows the card at the same position, built from the stored
                    // status bar height.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        openButton.setText("评价");
                    } else {
                        openButton.setText("收起");
                        popupWindow.showAtLocation(headerMain, Gravity.TOP, 0,
                                ViewUtil.dpToPx(mFragment.getActivity(), 48) + statusBarHeight);
                    }
                }
            });
            ImageView kefuImage = (ImageView) contentView.findViewById(R.id.iv_kefu);
            TextView kefuName = (TextView) contentView.findViewById(R.id.tv_kefu_name);
            TextView kefuDesc = (TextView) contentView.findViewById(R.id.tv_kefu_dec);
            final TextView satisfactionButton = (TextView) contentView.findViewById(R.id.tv_satisfaction);
            LinearLayout satisfactionLayout = (LinearLayout) contentView.findViewById(R.id.ll_satisfaction);
            // The suffix is appended to the stored avatar URL as is; by Java string concatenation
            // a null URL becomes the text null followed by the suffix.
            String kefuHeader = mAliBabaUser.getUrl() + "!appavatar";
            String kefuCallName = mAliBabaUser.getNickname();
            String kefuDec = mAliBabaUser.getDesc();
            double kefuStar = mAliBabaUser.getStar();
            satisfactionButton.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayCircleImage(mFragment.getActivity(), kefuHeader, kefuImage);
            kefuName.setText(kefuCallName);
            kefuDesc.setText(kefuDec);
            // The rating is truncated, not rounded: 4.7 adds four heart icons, and any rating
            // below 1 adds none.
            for (int i = 0; i < (int) kefuStar; i++) {
                ImageView star = new ImageView(mFragment.getActivity());
                star.setImageResource(R.drawable.icon_heart_fuke);
                satisfactionLayout.addView(star);
            }
            //评价按钮点击
            satisfactionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mDialog is assigned a few lines below, synchronously, before any click can
                    // be delivered, so this shows the newest dialog.
                    mDialog.show();
                }
            });
            // Each title-view build replaces the previous dialog. setListener must come after this
            // line because it configures whatever dialog the field holds.
            mDialog = new KeFuSatisfactionDialog(context);
            setListener();
            //向右滑动时收起弹窗
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        x1 = event.getX();
                        y1 = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        x2 = event.getX();
                        y2 = event.getY();
                        if (x2 - x1 > 150 && y1 > y2 || (x2 - x1 > 150) || (x2 - x1 > 150 && y1 < y2)) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                openButton.setText("评价");
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // The professional label needs a record, a non-empty title and the beautician flag. A
        // beautician with an empty title still gets the popup, but with the general label.
        headerName.setText((null != mAliBabaUser &&
                !TextUtils.isEmpty(mAliBabaUser.getTitle()) && mAliBabaUser.isBeautician())
                ? "专业咨询" : "在线咨询");

        // Back finishes the whole hosting activity, not just the chat fragment.
        headerView.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFragment.getActivity().finish();
            }
        });
        return headerView;
    }


    /**
     * 设置是否需要语音聊天
     */
    @Override
    public boolean useInCallMode(Fragment fragment, YWMessage ywMessage) {
        return false;
    }

    /**
     * Star score sent with a review, from 1 to 4. It starts at 4, matching the first radio button.
     * setListener does not reset it, so the last choice carries over to a new dialog.
     */
    private int checkedID = 4;

    private void setListener() {
        // Clearing the text means a new dialog cannot submit text left from an earlier one; only
        // the star choice carries over.
        evaluationContent = null;
        // 设置dialog可点击外部取消
        mDialog.setCanceledOnTouchOutside(true);
        // 设置dialog监听按键
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // 按返回键，关闭dialog
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning false after cancel still lets the dialog's own key handling run.
                    dialog.cancel();
                }
                return false;
            }
        });
        mDialog.setOnCheckedChangeListener(new KeFuSatisfactionDialog.CheckedChangeListener() {
            @Override
            public void onCheckedChanged2(RadioGroup group, int checkedId) {
                // The checkedId argument is ignored and the group is queried instead. radio0 to
                // radio3 map to scores 4, 3, 2 and 1. Any other id is kept exactly as returned.
                checkedID = group.getCheckedRadioButtonId();
                if (checkedID == R.id.radio0) {
                    checkedID = 4;
                } else if (checkedID == R.id.radio1) {
                    checkedID = 3;
                } else if (checkedID == R.id.radio2) {
                    checkedID = 2;
                } else if (checkedID == R.id.radio3) {
                    checkedID = 1;
                }
            }
        });
        mDialog.afterTextChanged(new KeFuSatisfactionDialog.TextChangeListener() {
            @Override
            public void onTextChanged2(Editable s) {
                // Updated on each edit, so a submit always sends the latest text.
                evaluationContent = s.toString();
            }
        });
        mDialog.setOnSureListener(new KeFuSatisfactionDialog.SureClickListener() {
            @Override
            public void onSureClick(View view) {
                makeSureSubmit();
            }
        });
    }

    /**
     * Null until text is typed. It lives on this advice instance and is cleared whenever a new
     * dialog is set up.
     */
    private String evaluationContent;

    /**
     * Posts the review only when some text has been entered; otherwise it shows a prompt and
     * returns. The body holds the advisor id, the score as text such as 3, and the review text.
     */
    protected void makeSureSubmit() {
        // TextUtils.isEmpty treats null and zero-length text alike, so both an untouched dialog
        // and a cleared box stop here.
        if (TextUtils.isEmpty(evaluationContent)) {
            ToastUtils.showShortToast("请先填写评价！");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // The record is non-null here because the dialog only exists in the branch of
            // getCustomTitleView that checked it.
            params.put("advisor_id", mAliBabaUser.getAdvisor_id());
            params.put("star", "" + checkedID);
            params.put("content", "" + evaluationContent);
            VolleyManager.getInstance().post("http://app.beauty.example/api/qa/advisorreview/", params
                    , new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The reply can arrive after the user has left the chat. Returning
                            // when the activity is gone or finishing, or the fragment is detached,
                            // avoids touching a dead UI.
                            if (mFragment.getActivity() == null || mFragment.getActivity().isFinishing() || !mFragment.isAdded()) {
                                return;
                            }
                            // An empty reply does nothing. Only the literal body true counts as
                            // success; any other body is shown after the failure text.
                            if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                                if ("true".equals(response) && mDialog != null) {
                                    ToastUtils.showShortToast("感谢您的评价！");
                                    // Success closes the dialog and the soft keyboard but leaves
                                    // the advisor card open.
                                    mDialog.cancel();
                                    AppUtils.hideSoftInput(mFragment.getActivity());
                                } else {
                                    ToastUtils.showShortToast("抱歉，系统异常，请稍后再评价！" + response);
                                }
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(VolleyError error) {
                            // A network error keeps the dialog open with the failure toast,
                            // then shows the error number and message.
                            if (mDialog != null) {
                                ToastUtils.showShortToast("抱歉，系统异常，请稍后再评价！");
                            }
                            ToastUtils.showShortToast(error.getErrNo() + ": " + error.getErrMsg());
                        }
                    }, null);
        }
    }

    /**
     * 聊天背景图片
     */
    @Override
    public int getChattingBackgroundResId() {
        // Only the background is customized. The bubble, rounding, reply-bar and URL hooks below
        // return 0, false or null.
        return R.color.pba_color_white;
    }

    /**
     * 左边文本消息背景图片资源id
     */
    @Override
    public int getLeftTextMsgBackgroundResId() {
        return 0;
    }

    /**
     * 左边图片背景图片资源id
     */
    @Override
    public int getLeftImageMsgBackgroundResId() {
        return 0;
    }

    /**
     * 右边文本消息背景图片资源id
     */
    @Override
    public int getRightTextMsgBackgroundResId() {
        return 0;
    }

    /**
     * 右边图片背景图片资源id
     */
    @Override
    public int getRightImageMsgBackgroundResId() {
        return 0;
    }

    /**
     * 聊天界面图片消息是否需要圆角处理
     */
    @Override
    public boolean needRoundChattingImage() {
        return false;
    }

    /**
     * 图片圆角半径
     */
    @Override
    public float getRoundRadiusDps() {
        return 0;
    }

    /**
     * 快捷回复按钮资源id
     */
    @Override
    public int getFastReplyResId(YWConversation conversation) {
        return 0;
    }

    /**
     * 录音按钮资源id
     */
    @Override
    public int getRecordResId(YWConversation conversation) {
        return 0;
    }

    /**
     * 按钮点击回调
     */
    @Override
    public boolean onFastReplyClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    @Override
    public boolean onRecordItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    @Override
    public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) {
        return null;
    }

    /**
     * 底部按钮回调
     */
    @Override
    public void onReplyBarItemClick(Fragment fragment, ReplyBarItem replyBarItem, YWConversation conversation) {
        return;
    }

    @Override
    public boolean onUrlClick(Fragment fragment, YWMessage ywmessage, String url, YWConversation conversation) {
        return false;
    }

    /**
     * Written by the posted layout runnable from the visible display frame and reused by the open
     * button; it is 0 until that runnable has run.
     */
    private int statusBarHeight;
    /**
     * Down and up positions of the last touch on the card, read by the swipe listener and kept
     * across gestures.
     */
    float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

}
