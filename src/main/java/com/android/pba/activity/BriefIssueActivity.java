/*
 * Builds a compose screen with a text box capped at MAX characters, a live remaining-count label,
 * an emoji panel and a grid of attached photos. Photos travel through the static
 * UIApplication.generalPhotoBuff map. It is created or cleared when the photo views are built, and
 * filled by the picker that the add button opens. On onRestart its contents are copied into
 * imageList, and onDestroy clears it again. The emoji fragments call back into the two listener
 * methods, which write into the text box only while it has focus.
 */
package com.android.pba.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.SmallImageAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.Photo;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.SharePopup2;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class BriefIssueActivity extends PBABaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
	EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	public static final String TAG = BriefIssueActivity.class.getSimpleName();
	private UnScrollGridView mGridView;
	private SmallImageAdapter imageAdapter;
	private SharePopup2 mChoiceView;
	private Context mContext = this;
	private String costIntegral;
	
	private ImageView mEmojjChoiceView;
	private LinearLayout mEmojjLayout;
	/**
	 * Character limit read by both text-watcher callbacks; calling setMAX after onCreate leaves
	 * the remaining label stale until the next edit.
	 */
	protected int MAX = 1000;
	protected EmojiconEditText mContentEditText;
	
	protected TextView mRemindTextView;
    protected TextView mPhotoTipTextView;            // 图片提示
    /**
     * Backing list handed to SmallImageAdapter; it is refilled in place with clear and addAll so
     * the adapter keeps the same reference.
     */
    protected List<Photo> imageList = new ArrayList<Photo>();
	/**
	 * 添加图片按钮
	 */
	private ImageView mAddImageView;
	private ImageView mShowImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because emojjAndInputInit and initPhotoView both look up
		// views in it; subclasses can swap the layout by overriding setResourceView.
		setResourceView();
		emojjAndInputInit();
		initPhotoView();
	}
	/*
	 * 布局资源
	 */
	protected void setResourceView() {
		setContentView(R.layout.activity_brief_issue);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// With a null or empty buffer the grid keeps whatever it already shows.
		if (UIApplication.generalPhotoBuff == null || UIApplication.generalPhotoBuff.isEmpty())
			return ;
		imageList.clear();
		// The toast only warns; the list is still filled from getGeneral() below.
		if(UIApplication.generalPhotoBuff.size() > UIApplication.generalNum){
			ToastUtils.showShortToast("超过四张， 超过部分不会上传");
		}
        imageList.addAll(UIApplication.getGeneral());
		imageAdapter.notifyDataSetChanged();
	}
	
	public int getMAX() {
		return MAX;
	}

	public void setMAX(int mAX) {
		MAX = mAX;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static buffer so photos picked here do not carry over to the next
		// screen that uses it.
		UIApplication.generalPhotoBuff.clear();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}
	/**
	 * 图片显示部分
	 */
	protected void initPhotoView() {
		initGridView();
		initImageView();
		// Created lazily as a synchronized map that keeps insertion order.
		if(UIApplication.generalPhotoBuff == null){
			UIApplication.generalPhotoBuff = Collections
					.synchronizedMap(new LinkedHashMap<String, Photo>());
		}
		// Drops any photos left in the shared buffer by an earlier screen, so a new compose starts
		// with none.
		UIApplication.generalPhotoBuff.clear();
	}

	private void initGridView() {
		mGridView = (UnScrollGridView) findViewById(R.id.gridView_icon);
		mPhotoTipTextView = (TextView) findViewById(R.id.txt_photo_tip);
		imageAdapter = new SmallImageAdapter(this, imageList);
		mGridView.setAdapter(imageAdapter);
		// 去掉选中时的背景色
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, PreViewV2Activity.class);
				// The preview screen gets type 1 and the tapped grid position as its starting
				// index.
				intent.putExtra("type", 1);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
	}
	private void initImageView() {
		mAddImageView = (ImageView) findViewById(R.id.image_add);
		mShowImageView = (ImageView) findViewById(R.id.image_show);
		mAddImageView.setVisibility(View.VISIBLE);
		mShowImageView.setVisibility(View.GONE);
		mAddImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // 隐藏输入法
		        InputMethodManager ipt = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        ipt.hideSoftInputFromWindow(v.getWindowToken(),0);
				// With a limit of N, the picker popup opens only while fewer than N photos are
				// buffered; at N the toast is shown instead.
				if (UIApplication.generalPhotoBuff.size() < UIApplication.generalNum) {
					mChoiceView = new SharePopup2(BriefIssueActivity.this, "fromGeneral", "yes",
							findViewById(R.id.main));
					mChoiceView.show();
				} else {
					ToastUtils.showShortToast("超过最多支持图片");
				}
			}
		});
		mShowImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PreViewActivity.class);
				intent.putExtra("fromGeneral", "yes");
				startActivity(intent);
			}
		});
	}
	/**
	 * 表情部分
	 */
	private void emojjAndInputInit(){
		mContentEditText = (EmojiconEditText)findViewById(R.id.upload_content_eidt);
	    mContentEditText.setHint("请填写申请理由，提交后将消耗" + costIntegral + "积分");
	    mRemindTextView = (TextView)findViewById(R.id.remain_textview);
	    mRemindTextView.setText("还剩下" + MAX + "个字");
	    mEmojjChoiceView = (ImageView)findViewById(R.id.emojj_choice);
	    mEmojjLayout = (LinearLayout)findViewById(R.id.emojicons_layout);
	    
		// 点击表情键时的操作
		mEmojjChoiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBordDismiss(mContentEditText);
				// 显示表情容器需要点击后延迟
				mContentEditText.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEmojjLayout.setVisibility(View.VISIBLE);
					}
				}, 200);
			}
		});

		mContentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If the emoji panel is open, a tap on the text box swaps it out for the soft
				// keyboard.
				if (mEmojjLayout.isShown()) {
					mEmojjLayout.setVisibility(View.GONE);
					keyBordShow(mContentEditText);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning false lets the EditText still handle the touch itself, placing the
				// cursor and taking focus.
				return false;
			}
		});
		
		mContentEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null){
					int length = s.length();
					// For example, with MAX 1000 a paste that reaches 1005 characters briefly
					// shows -5. afterTextChanged then trims the text, and the watcher runs again
					// and shows 0.
					mRemindTextView.setText("还剩下" + (MAX - length) + "个字");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Trace with MAX 1000: the text is 1005 characters and the cursor is at 1005. The
				// delete range is max(0, 1005 - 5) = 1000 to 1005, which leaves 1000 characters.
				// If the paste ended at 500 in a 1003-character text, then 497 to 500 is cut
				// instead.
				if (s.length() > MAX) {
					int selectionstart = mContentEditText.getSelectionStart();
					int selectionend = mContentEditText.getSelectionEnd();
					mContentEditText.setSelection(MAX);
					// Removes the characters over MAX just before the selection end; editing s
					// here fires the watcher again.
					s.delete(Math.max(0, selectionend - (s.length() - MAX)), selectionend);
				}
			}
		});
	}
	// 键盘弹出
	private void keyBordShow(EmojiconEditText mEtMessage) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput flips the current keyboard state. It is reached only from the touch
			// branch, after the emoji button has hidden the keyboard, so here it opens it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			mEtMessage.requestFocus();
		}
	}
	// 键盘隐藏
	private void keyBordDismiss(EmojiconEditText mEtMessage) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Emoji keys are ignored unless the text box has focus, so nothing is written into another
		// view.
		if (mContentEditText.isFocused()) {
			EmojiconsFragment.backspace(mContentEditText);
		}
	}
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (mContentEditText.isFocused()) {
			EmojiconsFragment.input(mContentEditText, emojicon);
		}
	}
    /**
     * 空判断
     */
    protected boolean isTextEmpty() {
    	// True when the text box holds no characters.
    	return TextUtils.isEmpty(mContentEditText.getText().toString());
    }
}
