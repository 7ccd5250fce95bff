/*
 * Shows one question with its details in a list header and its answers as a paged list below, and
 * lets the user post a new answer or reply to an existing one. The question id comes from the
 * launching intent. The detail request fills the header, while the answer-list request fills lists
 * ten at a time, using the same type codes as the refresh and load-more callbacks. The fields
 * index, replyIndex and isReply hold the current reply target: sendComment sets them, touching the
 * list resets them, and doSendComment reads them to pick the parent id and to place the new entry
 * locally once the server accepts it.
 */
package com.android.pba.module.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.QuestionListAdapter;
import com.android.pba.adapter.QuestionPhotoAdapter;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Mine;
import com.android.pba.entity.QuestionHead;
import com.android.pba.entity.QuestionList;
import com.android.pba.entity.ShareInfo_Pic;
import com.android.pba.logic.JsonParser;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollListView;
import com.android.pba.util.InputMethodHelper;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:在线咨询
 */
public class HotQuestionActivity extends BaseActivity implements
    LoadMoreListView.OnRefreshListener,
    LoadMoreListView.OnLoadMoreListener2,
    EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

  private static final String COUNT = "10";

  /**
   * One-based answer page; load-more bumps it first and a failed load-more rolls it back.
   */
  private int page = 1;

  private LoadMoreListView mListView;

  /**
   * Answers shown by listAdapter; posted answers are inserted at the front, while replies go into
   * an answer's own reply list.
   */
  private List<QuestionList> lists = new ArrayList<QuestionList>();

  private QuestionListAdapter listAdapter;

  private String question_id;

  private View mHeadView;

  /**
   * Created on the first send and reused afterwards, so its back-key handler is installed only
   * once.
   */
  private LoadDialog mLoadDialog;

  private EmojiconEditText mCommentEditText;

  private ImageView mEmojiImageView;

  private LinearLayout mEmojiLayout;

  private LinearLayout mCommentLayout;

  private LinearLayout mLoadLayout;

  private TextView mSendTextView;

  /**
   * Position in lists of the answer being replied to; it is only read when isReply is true.
   */
  private int index = 0;

  private QuestionHead mQuestionHead;

  private LinearLayout mHeadLinearLayout;

  private TextView mCategoryTextView;

  private QuestionPhotoAdapter mQestionPhotoAdapter;

  private List<ShareInfo_Pic> mPictures = new ArrayList<ShareInfo_Pic>();

  private com.android.pba.view.ImageView mHeadImageView;

  private TextView mNameTextView;

  private TextView mTimeTextView;

  private TextView mContentTextView;

  private TextView mTypeTextView;

  /**
   * Position inside that answer's reply list, or -1 when the target is the answer itself.
   */
  private int replyIndex = -1;

  /**
   * True when the next post is a reply to an entry in lists rather than a new answer to the
   * question.
   */
  private boolean isReply;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_question_hot);
    question_id = getIntent().getStringExtra("intent_question_hot");
    initHeadView();
    initView();
    doGetHeadData();
    doGetListData(-1);
  }

  private void initView() {
    TextView headName = (TextView) findViewById(R.id.header_name);
    headName.setText("热门话题");
    View sure = findViewById(R.id.sure_text);
    sure.setVisibility(View.GONE);
    mListView = (LoadMoreListView) findViewById(R.id.red_lv);
    mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
    // The header is added before setAdapter, the order ListView has required for header views on
    // older Android releases.
    mListView.addHeaderView(mHeadView);
    listAdapter = new QuestionListAdapter(this, lists);
    mListView.setAdapter(listAdapter);
    mListView.setCanRefresh(true);
    mListView.setAutoLoadMore(true);
    mListView.setCanLoadMore(true);
    mListView.setOnLoadListener(this);
    mListView.setOnRefreshListener(this);
    mEmojiImageView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
    mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
    mCommentLayout = (LinearLayout) findViewById(R.id.bottom_comment_layout);
    mCommentEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
    mSendTextView = (TextView) findViewById(R.id.comment_send_btn);
    mSendTextView.setOnClickListener(mSendClickListener);
    mListView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list drops a pending reply target, so the next send is a plain answer
        // to the question; returning false lets the list still scroll and take clicks.
        mCommentEditText.setHint("在这输入评论");
        index = 0;
        replyIndex = -1;
        isReply = false;
        return false;
      }
    });
    mEmojiImageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The emoji panel flips visibility on each tap of the icon, starting from whatever state
        // it currently has.
        if (mEmojiLayout.isShown()) {
          mEmojiLayout.setVisibility(View.GONE);
        } else {
          mEmojiLayout.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  private void initHeadView() {
    // Inflated with no parent so it can be handed to the list view as a header in initView, which
    // is why onCreate runs this method first.
    mHeadView = LayoutInflater.from(this).inflate(R.layout.header_question_hot, null);
    mHeadImageView = (com.android.pba.view.ImageView) mHeadView.findViewById(R.id.question_header_image);
    mNameTextView = (TextView) mHeadView.findViewById(R.id.question_user_name);
    mTimeTextView = (TextView) mHeadView.findViewById(R.id.question_header_time);
    mContentTextView = (TextView) mHeadView.findViewById(R.id.question_content_text);
    mHeadLinearLayout = (LinearLayout) mHeadView.findViewById(R.id.question_head_main);
    mCategoryTextView = (TextView) mHeadView.findViewById(R.id.tv_name);
    mTypeTextView = (TextView) mHeadView.findViewById(R.id.tv_type);
    UnScrollListView questionListView = (UnScrollListView) mHeadView.findViewById(R.id.lv_question);
    mQestionPhotoAdapter = new QuestionPhotoAdapter(this, mPictures);
    questionListView.setAdapter(mQestionPhotoAdapter);
  }

  private void doGetHeadData() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("question_id", question_id);
    VolleyManager.getInstance().post("http://api.service.example/api/qa/questiondetail", params,
        new ResponseListener<String>() {
          @Override public void onResponse(String response) {
            if (!isFinishing()) {
              if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                // A non-empty body fills the header and its photos; an empty body or a network
                // error hides the header block instead.
                mQuestionHead = JsonParser.parseQuestionHead(response);
                setQuestHeadData();
                setQuestionPhoto();
              } else {
                mHeadLinearLayout.setVisibility(View.GONE);
              }
            }
          }
        }, new ErrorListener() {
          @Override public void onError(VolleyError error) {
            if (!isFinishing()) {
              mHeadLinearLayout.setVisibility(View.GONE);
            }
          }
        }, TAG);
  }

  private void setQuestionPhoto() {
    // Each picture arrives as a list of strings ordered picture, info, width, height, so every
    // inner list needs at least four entries. mPictures is cleared and refilled, and the photo
    // adapter that shares it is notified.
    List<List<String>> comment_pic = mQuestionHead.getComment_pic();
    int size = comment_pic.size();
    mPictures.clear();
    for (int i = 0; i < size; i++) {
      List<String> list = comment_pic.get(i);
      ShareInfo_Pic pic = new ShareInfo_Pic();
      pic.setPic(list.get(0));
      pic.setInfo(list.get(1));
      pic.setWidth(list.get(2));
      pic.setHeight(list.get(3));
      mPictures.add(pic);
    }
    mQestionPhotoAdapter.notifyDataSetChanged();
  }

  private void setQuestHeadData() {
    mHeadImageView.setOptionType(3);
    ImageLoader.getInstance().displayImage(this, mQuestionHead.getUser_avatar() + "!appavatar",
        mHeadImageView);
    mNameTextView.setText(mQuestionHead.getUser_nickname());
    mTimeTextView.setText(TimeFormatUtil.formatRelativeTime(mQuestionHead.getAdd_time()));
    mContentTextView.setText(mQuestionHead.getQuestion_content());
    // Tag 1 feeds the category label and tag 0 the type label, so the tags list needs at least two
    // entries.
    setTextData(mCategoryTextView, 1);
    setTextData(mTypeTextView, 0);
  }

  private void setTextData(final TextView textView, int index) {
    // Skin tags get a fixed shape and a suffix after the name; any other tag is coloured by its
    // name through getCategoryBg.
    if ("skin".equals(mQuestionHead.getTags().get(index).getType())) {
      textView.setText("#" + mQuestionHead.getTags().get(index).getName() + "肌肤");
      textView.setBackgroundResource(R.drawable.circle_question_tag_shape);
    } else {
      textView.setText("#" + mQuestionHead.getTags().get(index).getName());
      textView.setBackgroundResource(getCategoryBg(mQuestionHead.getTags().get(index).getName()));
    }
  }

  private int getCategoryBg(String name) {
    // Green is both the default and the first match, so a name not listed below still gets a green
    // background.
    int resId = R.drawable.circle_question_tag_green_shape;
    if ("护肤问题".equals(name)) {
      resId = R.drawable.circle_question_tag_green_shape;
    } else if ("彩妆问题".equals(name)) {
      resId = R.drawable.circle_question_tag_hotpink_shape;
    } else if ("身体问题".equals(name)) {
      resId = R.drawable.circle_question_tag_yellow_shape;
    } else if ("其他问题".equals(name)) {
      resId = R.drawable.circle_question_tag_other_shape;
    }
    return resId;
  }

  /**
   * type: -1 first load, 0 load more, 1 refresh
   */
  private void doGetListData(final int type) {
    // The type code is captured by the callbacks so each response is routed to the right
    // completion step; paging uses the same page/count scheme as the consultation history list.
    Map<String, String> params = new HashMap<String, String>();
    params.put("question_id", question_id);
    params.put("page", String.valueOf(page));
    params.put("count", COUNT);
    VolleyManager.getInstance().post("http://api.service.example/api/qa/answerlist", params,
        new ResponseListener<String>() {
          @Override public void onResponse(String response) {
            if (!isFinishing()) {
              mLoadLayout.setVisibility(View.GONE);
              if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                getDataSuccess(type, response);
              } else {
                // An empty body is handled like a failure, so a load-more that returns nothing
                // rolls page back.
                getDataFailed(type, "无更多数据");
              }
            }
          }
        }, new ErrorListener() {
          @Override public void onError(VolleyError error) {
            if (!isFinishing()) {
              mLoadLayout.setVisibility(View.GONE);
              String errStr = (error == null || TextUtils.isEmpty(error.getErrMsg())) ? "网络不给力"
                  : error.getErrMsg();
              getDataFailed(type, errStr);
            }
          }
        }, TAG);
  }

  private void getDataSuccess(int type, String response) {
    List<QuestionList> listdata = JsonParser.parseQuestionList(response);
    // Ten items (COUNT) leave load-more on; fewer switch it off and drop the footer. E.g. a second
    // page of 4 answers ends paging.
    if (listdata != null && listdata.size() >= 10) {
      mListView.setCanRefresh(true);
      mListView.setCanLoadMore(true);
      mListView.setAutoLoadMore(true);
    } else {
      mListView.setCanLoadMore(false);
      mListView.setAutoLoadMore(false);
      mListView.removeFooterView();
    }
    if (listdata != null && !listdata.isEmpty()) {
      // Only a non-empty refresh clears the old answers; an empty one keeps them.
      if (type == 1) {
        lists.clear();
      }
      lists.addAll(listdata);
      listAdapter.notifyDataSetChanged();
    }
    switch (type) {
      case -1:
        // A successful first load makes the list visible; a failed first load hides it instead in
        // getDataFailed.
        mListView.setVisibility(View.VISIBLE);
        break;
      case 0:
        mListView.onLoadMoreComplete();
        break;
      case 1:
        mListView.onRefreshComplete();
        break;
    }
  }

  private void getDataFailed(int type, String failStr) {
    // Every failure, including an empty page, shows a toast before the type-specific handling.
    ToastUtils.showShortToast(failStr);
    switch (type) {
      case -1:
        mListView.setVisibility(View.GONE);
        break;
      case 0:
        page--;
        mListView.onLoadMoreComplete();
        break;
      case 1:
        mListView.onRefreshComplete();
        break;
    }

  }

  @Override public void onLoadMore() {
    page++;
    doGetListData(0);
  }

  @Override public void onRefresh() {
    page = 1;
    doGetListData(1);
  }

  /**
   * 评论
   */
  public void sendComment(int index, int replyIndex, boolean isReply) {
    // A negative index is ignored. The hint names the author of the reply at replyIndex when that
    // is non-negative, and otherwise the author of the answer itself. The three values are stored
    // so the send button posts to this target.
    if (index >= 0) {
      String nameString = lists.get(index).getUser_nickname();
      String toNameString;
      if (replyIndex >= 0) {
        toNameString = lists.get(index).getReply_list().get(replyIndex).getUser_nickname();
      } else {
        toNameString = nameString;
      }
      mCommentEditText.setHint(toNameString + "：");
      mCommentLayout.setVisibility(View.VISIBLE);
      this.index = index;
      this.replyIndex = replyIndex;
      this.isReply = isReply;
      InputMethodManager imm =
          (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        // Focus is cleared and requested again around the soft-input toggle so the comment box
        // holds focus as the keyboard appears.
        mCommentEditText.clearFocus();
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        mCommentEditText.requestFocus();
      }
    }
  }

  private View.OnClickListener mSendClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // The emoji panel and keyboard are closed before validation, so they close even when the
      // text is empty and nothing is sent.
      mEmojiLayout.setVisibility(View.GONE);
      new InputMethodHelper(HotQuestionActivity.this).hideSoftInput(mCommentEditText);
      if (TextUtils.isEmpty(mCommentEditText.getText().toString())) {
        ToastUtils.showShortToast("请输入内容");
      } else {
        if (mLoadDialog == null) {
          mLoadDialog = new LoadDialog(HotQuestionActivity.this);
          mLoadDialog.show();
          mLoadDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
              boolean isConsume = false;
              // While the dialog is up, the first back press is consumed and answered with a
              // toast, so the user cannot dismiss it mid-submit; repeats of a held key are not
              // consumed here.
              if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                isConsume = true;
                ToastUtils.showShortToast("正在提交评论信息，请稍等！");
              }
              return isConsume;
            }
          });
        } else {
          mLoadDialog.show();
        }
        doSendComment();
      }
    }
  };

  private void doSendComment() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("question_id", question_id);
    params.put("answer_content", mCommentEditText.getText().toString());
    // Without isReply no parent_id is sent. For a reply to a nested reply, that entry's own
    // parent_id is reused, so the new post lands under the same top-level answer. For a reply to
    // an answer, that answer's id is the parent.
    if (isReply) {//只有回复评论的时候才特殊处理，主要是id相关
      if (replyIndex >= 0) {
        //二级评论
        params.put("parent_id", lists.get(index).getReply_list().get(replyIndex).getParent_id());
      } else {
        //一级评论
        params.put("parent_id", lists.get(index).getAnswer_id());
      }
    }
    VolleyManager.getInstance().post("http://api.service.example/api/qa/answeradd/",
        params, new ResponseListener<String>() {
          @Override public void onResponse(String response) {
            if (!isFinishing()) {
              if (mLoadDialog != null) {
                mLoadDialog.cancel();
              }
              if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                // The new entry is built locally from the signed-in profile stored in the
                // application's object map under "mine". When that profile is absent the list is
                // not updated, but the input state is still reset below.
                Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
                if (mine != null) {
                  QuestionList list = new QuestionList();
                  list.setUser_avatar(mine.getAvatar());
                  list.setUser_nickname(mine.getMember_nickname());
                  list.setAnswer_content(mCommentEditText.getText().toString());
                  // add_time is stored in whole seconds, e.g. 12,345 ms becomes 12.
                  list.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));
                  // The response body itself is stored as the new entry's id; a top-level answer
                  // is its own parent, while a reply takes the target answer's id.
                  list.setAnswer_id(response);
                  list.setParent_id(isReply ? lists.get(index).getAnswer_id() : response);
                  if (isReply && replyIndex >= 0) {
                    list.setReply_to_user_nickname(lists.get(index).getReply_list().get(replyIndex).getUser_nickname());
                  } else {
                    // With no reply target, or an empty list, the reply-to name is the question
                    // author shown in the header; otherwise it is the target answer's author.
                    if (!isReply || lists.isEmpty()) {
                      list.setReply_to_user_nickname(mNameTextView.getText().toString());
                    } else {
                      list.setReply_to_user_nickname(lists.get(index).getUser_nickname());
                    }
                  }
                  if (isReply) {
                    // Replies go to the front of the target answer's reply list and new answers to
                    // the front of lists, so the newest entry shows first.
                    lists.get(index).getReply_list().add(0, list);
                  } else {
                    lists.add(0, list);
                  }
                  listAdapter.notifyDataSetChanged();
                  mListView.setVisibility(View.VISIBLE);
                }
                // The reply target is cleared after every accepted post, so the next send is a
                // plain answer again.
                isReply = false;
                mCommentEditText.setText("");
                index = 0;
                replyIndex = -1;
                mCommentEditText.setHint("在这输入内容");
              }
            }
          }
        }, new ErrorListener() {
          @Override public void onError(VolleyError error) {
            if (!isFinishing()) {
              // The dialog is closed on failure too; the typed text and reply target are kept so
              // the user can resend.
              if (mLoadDialog != null) {
                mLoadDialog.cancel();
              }
              String errMsgString = (error == null || TextUtils.isEmpty(error.getErrMsg()))
                  ? "网络不给力" : error.getErrMsg();
              ToastUtils.showShortToast(errMsgString);
            }
          }
        }, TAG);
  }

  @Override public void onEmojiconBackspaceClicked(View v) {
    // Both emoji callbacks act on the comment box, removing a character or inserting the chosen
    // emoji there.
    EmojiconsFragment.backspace(mCommentEditText);
  }

  @Override public void onEmojiconClicked(Emojicon emojicon) {
    EmojiconsFragment.input(mCommentEditText, emojicon);
  }
}
