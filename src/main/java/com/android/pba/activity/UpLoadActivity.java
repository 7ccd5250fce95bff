/*
 * Runs the screen for writing a share post with a title, content, category, photos, goods and
 * @contacts, which can also reopen a saved draft or an existing share. Photos and goods are picked
 * on other screens into the shared UIApplication.temp and UIApplication.mSelectGoods. They come
 * back through UploadReceiver broadcasts and are copied into mPhotoes and mGoods, which
 * mUploadBean passes to UploadListFactory so that preformData can refill the ListView. Sending
 * hands every field to TipService, opens ShareInfoActivity with a preview ShareInfo built locally,
 * and finishes. Drafts are written to SQLite through DataBaseSQLiteManager, and onDestroy clears
 * the shared selections.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.UploadAdapter;
import com.android.pba.util.AppConfig;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.entity.RelationGood;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.ShareDraftEntity;
import com.android.pba.entity.ShareInfo;
import com.android.pba.entity.UploadEntity;
import com.android.pba.entity.UploadImageEntity;
import com.android.pba.executive.ContactSelectPro;
import com.android.pba.logic.JsonParser;
import com.android.pba.logic.OnPupItemClickListener;
import com.android.pba.logic.PhotoGoodsHolder;
import com.android.pba.logic.UploadListFactory;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.PopupCategoryView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明:发布
 *
 */
public class UpLoadActivity extends PBABaseActivity implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	/**
	 * Used as the log tag and also as the Volley request tag for the category list request in
	 * getTypes.
	 */
	private static final String TAG = UpLoadActivity.class.getSimpleName();
	
	/**
	 * Passed to startActivityForResult when ContactActivity is opened; onActivityResult does not
	 * compare it.
	 */
	public static final int REQUEST_CODE = 100;									   //@好友请求码
	
	/**
	 * Filled once by getTypes, from the cached UIApplication.shareCategorys or from the network.
	 * The same list object goes to PopupCategoryView, and setData searches it to turn a draft's
	 * category id back into a category.
	 */
	private List<ShareCategory> category = new ArrayList<ShareCategory>();		 	 //分享的类目

	private EmojiconEditText mTitleEditText, mContentEditText;						//输入框
	private LinearLayout mCategoryLayout, mEmojjLayout;								//布局
	private TextView mCategoryTextView, mImageChoiceView, mShopChoiceView, mEmojjChoiceView, mFansTextView, mRemindTextView;  //图片选择 商品添加 表情 分类
	private View mHeaderView;
	private PopupCategoryView mPopupCategoryView;									    //popupWindow

	private PhotoSelectDialog photoSelectDialog;
	private UpLoadActivity _this;
	private TipDialog mTipDialog;
	private DataBaseSQLiteManager sqliteManager;

	/**
	 * The category id that is sent and saved. It comes from the chosen category, the nailart_id
	 * extra, the edited share, or a draft's type_name.
	 */
	private String category_id;
	private ShareInfo mShareInfo;	
	private TextView mContactTextView;
	private ContactSelectPro mSelectContact;
	
	/**
	 * Number of drafts in the database when the screen opened. save2Draft raises it for the button
	 * label.
	 */
	private int draftNum;
	private Button mKeepDraftBtn, mDraftIntentBtn;
	/**
	 * Empty until this post is first saved. setAnDraftEntity then sets it to the current time in
	 * seconds, and later saves update that row.
	 */
	private String draftId;
	private boolean isDraft;													    //是否是保存在草稿箱的草稿
	private ShareDraftEntity draftData;
	/**
	 * Read from the isAbleSelect extra. When false, initHeader makes the category row unclickable.
	 */
	private boolean isAbleSelect=true;									
	/**
	 * Both actions are registered in initReceiver. UploadReceiver treats any action other than the
	 * photo one as the goods action.
	 */
	public static final String UPLOAD_PHOTO_ACTION = "com.upload_photo.action" ,UPLOAD_GOOD_ACTION = "com.upload_good.action";
	
	/**
	 * Null means no category is chosen, and isSatisfy2Send then refuses to send unless an existing
	 * share is being edited.
	 */
	private ShareCategory mSelectedCategory;
	private Mine mine;
	private String oldString;
	
	/**
	 * Holds references to mPhotoes and mGoods, or null for an empty side, for UploadListFactory to
	 * turn into list rows.
	 */
	private PhotoGoodsHolder mUploadBean;
	private ListView mListView;
	private List<Photo> mPhotoes = new ArrayList<Photo>();
	private List<GoodsList> mGoods = new ArrayList<GoodsList>();
	/**
	 * The same list object the adapter was built with, so preformData refills it in place and does
	 * not replace it.
	 */
	private List<UploadEntity> mUploads = new ArrayList<UploadEntity>();
	private UploadAdapter adapter;												//显示需要上传的内容的适配器
	/**
	 * A new preview built by toShareInfo on each send. mShareInfo, by contrast, is the share
	 * passed in for editing.
	 */
	private ShareInfo shareInfo;
	private UploadReceiver receiver;


	/**
	 * Hides the emoji panel as soon as the list is touched or scrolled. Returning false lets the
	 * ListView still handle the scroll.
	 */
	private View.OnTouchListener mListViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				disEmojjLayout();
				break;
			}
			return false;
		}
	};

	//保存草稿提示框的确定事件
	private View.OnClickListener positiveListener = new View.OnClickListener() {
		// Dismisses the dialog before the draft is written. For a draft that was reopened,
		// updateDraft overwrites it and then goes on to DraftActivity.
		@Override
		public void onClick(View v) {
			mTipDialog.dismiss();
			if (isDraft) {
				updateDraft();//只能更新数据
			} else {
				// A non-empty draftId means this post was already saved once on this screen, so
				// the row is updated instead of a second one being added.
				if (!TextUtils.isEmpty(draftId)) {
					ShareDraftEntity entity = setAnDraftEntity(draftId);
					if (entity != null)
						sqliteManager.updataDraft(entity);
				} else {
					ShareDraftEntity entity = setAnDraftEntity(draftId);
					if (entity != null)
						sqliteManager.addDraft(entity);
				}
				// Runs even when setAnDraftEntity returned null. From the back button that cannot
				// happen, because the dialog only opens when title and content are both filled.
				finish();
			}
		}
	};

	/**
	 * Discards the post without saving and closes the screen.
	 */
	private View.OnClickListener nagativeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTipDialog.dismiss();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		_this = this;
		// May be null. toShareInfo checks for that before copying the member fields.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		mSelectedCategory = (ShareCategory) this.getIntent().getSerializableExtra("category");
		isAbleSelect = this.getIntent().getBooleanExtra("isAbleSelect", true);
		mShareInfo = (ShareInfo) this.getIntent().getSerializableExtra("Upload_ShareInfo_Intent");
		
		sqliteManager = new DataBaseSQLiteManager(this);
		mKeepDraftBtn = (Button) findViewById(R.id.keep_draft);
		mDraftIntentBtn = (Button) findViewById(R.id.draft_intent);

		mDraftIntentBtn.setOnClickListener(this);
		mKeepDraftBtn.setOnClickListener(this);

		initHeader();
		initCategoryPopup();
 
		mUploadBean = new PhotoGoodsHolder();
		mListView = (ListView) findViewById(R.id.upload_listview);
		// The header must be added before setAdapter, because older platform versions reject
		// addHeaderView after an adapter is set.
		mListView.addHeaderView(mHeaderView);
		adapter = new UploadAdapter(this, mUploads);
		
		mListView.setAdapter(adapter);
		mListView.setOnTouchListener(mListViewTouchListener);

		initToolbar("发布分享");
		TextView menu = (TextView) findViewById(R.id.header_menu);
		menu.setText("发送");
		menu.setOnClickListener(this);
		getTypes();
		initReceiver();
		if (mSelectedCategory != null) {
			mCategoryTextView.setText(TextUtils.isEmpty(mSelectedCategory
					.getCategory_name()) ? "请选择分享版块" : mSelectedCategory
					.getCategory_name());
			category_id = mSelectedCategory.getCategory_id();
		}
		initData();
		initDialog();
		getAtlength();

		// Applied after initData, so this extra overrides any category that came from a draft or a
		// share being edited.
		String nailartId = getIntent().getStringExtra("nailart_id");
			if (nailartId!=null&&!nailartId.equals("")) {
				mCategoryTextView.setText("美甲教程");
				Log.i("test", "nailartId = " + nailartId);
				ShareCategory category = new ShareCategory();
				category_id = nailartId;
				category.setCategory_id(category_id);
				category.setCategory_name("美甲教程");
				mSelectedCategory = category;
			}
		// The button label is only changed when at least one draft exists, so it keeps its layout
		// text otherwise.
		List<ShareDraftEntity> query = sqliteManager.queryDraft();
		if (query != null && !query.isEmpty()) {
			draftNum = query.size();
			mDraftIntentBtn.setText(draftNum == 0 ? "草稿箱" : "草稿箱(" + draftNum+ ")");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.logError(TAG, "-----singleTask从草稿箱第二次进来的时候-----");
		// Re-entry from the draft box. Goods selected earlier are cleared before setData so they
		// are not mixed into the draft. The @ contact selection is reset as well.
		// mSelectedCategory and the photos are reset too, so setData looks up the draft's category.
		isDraft = intent.getBooleanExtra("isDraft", false);
		// If the new intent is not a draft, nothing on the screen changes.
		if (isDraft) {
			draftData = (ShareDraftEntity) intent
					.getSerializableExtra("Draft_Intent_Data");
			// Setting draftId here makes every later save overwrite this draft and not create a
			// new one.
			draftId = draftData.getDraft_id();
			mCategoryTextView
					.setText(TextUtils.isEmpty(draftData.getCategory_name()) ? "请选择分享版块"
							: draftData.getCategory_name());

			// 直接在uploadActivity中清空就行了
			UIApplication.mSelectGoods.clear();
			mGoods.clear();
			mSelectedCategory = null;
			UIApplication.temp.clear();
			mPhotoes.clear();
			setData();
			
			mSelectContact = null;
			mContactTextView.setVisibility(View.GONE);
		}
	}
	/**
	 *  获取分享时可@的人数上限
	 */
	private int getAtlength() {
		VolleyManager.getInstance().getSimple("http://app.example/api/memberrank/shareatlimit/", new ResponseListener<String>() {
			
			@Override
			public void onResponse(String response) {
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					try {
						JSONObject object = new JSONObject(response);
						ContactSelectPro.CONTTACT_SELECT_NUM = Integer.valueOf(object.optString("share_at_limit"));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} 
				
			}
		}, null, "UpLoadActivity_getAtlength");
		addVolleyTag("UpLoadActivity_getAtlength");
		return 10;
	}

	/**
	 * Does nothing when the panel is hidden. Otherwise it hides the panel and turns the toggle
	 * back to its emoji icon and text.
	 */
	public void disEmojjLayout() {
		if (mEmojjLayout.isShown()) {
			mEmojjLayout.setVisibility(View.GONE);
			mEmojjChoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
			mEmojjChoiceView.setText("表情");
		}
	}

	/**
	 * Draft data takes precedence over a share passed for editing. setData relies on draftData
	 * being set here first.
	 */
	private void initData() {
		isDraft = getIntent().getBooleanExtra("isDraft", false);
		if (isDraft) {
			draftData = (ShareDraftEntity) getIntent().getSerializableExtra("Draft_Intent_Data");
			draftId = draftData.getDraft_id();
			mCategoryTextView.setText(TextUtils.isEmpty(draftData.getCategory_name()) ? "请选择分享版块" : draftData.getCategory_name());
			setData();
		} else if (mShareInfo != null) {
			setDataByShareInfo();
		}
	}

	/**
	 * Each share_pics entry must hold at least four strings: path, match string, width and height.
	 * For example, ["a.jpg","m","640","480"] becomes a Photo stored in temp under "a.jpg", so
	 * repeated paths collapse into one. The entry list is emptied after it is copied, and goods
	 * are stored in mSelectGoods under their goods_id.
	 */
	private void setDataByShareInfo() {
		mTitleEditText.setText(mShareInfo.getShare_title());
		mContentEditText.setText(mShareInfo.getShare_content());
		category_id = mShareInfo.getCategory_id();
		mCategoryTextView.setText(mShareInfo.getCategory_name());
		if (mShareInfo.getShare_pics() != null) {
			int picSize = mShareInfo.getShare_pics().size();
			if (picSize != 0) {
				for (int i = 0; i < picSize; i++) {
					List<String> pic = mShareInfo.getShare_pics().get(i);
					if (pic != null) {
						Photo photo = new Photo();
						photo.set_data(pic.get(0));
						photo.setMatchStr(pic.get(1));
						photo.setPhotoWidth(pic.get(2));
						photo.setPhotoHeight(pic.get(3));
						UIApplication.temp.put(pic.get(0), photo);
						pic.clear();
					}
				}
			}
		}

		if (mShareInfo.getRelation_goods() != null) {
			int mShareInfoGoodsSize = mShareInfo.getRelation_goods().size();
			if (mShareInfoGoodsSize!=0) {
				for (int i = 0; i < mShareInfoGoodsSize; i++) {
					RelationGood relationGood = mShareInfo.getRelation_goods().get(i);
					if (relationGood!=null) {
						GoodsList goodsList = new GoodsList();
						goodsList.setGoods_id(relationGood.getGoods_id());
						goodsList.setGoods_name(relationGood.getGoods_name());
						goodsList.setShop_price(relationGood.getShop_price());
						goodsList.setSpec(relationGood.getSpec());
						goodsList.setOutside_view(relationGood.getOutside_view());
						goodsList.setComment_count(relationGood.getComment_count());
						goodsList.setList_picture(relationGood.getList_picture());
						UIApplication.mSelectGoods.put(goodsList.getGoods_id(), goodsList);
					}
				}
			}
		}
		//来自分享，刷新界面
		List<Photo> selectPhotos = UIApplication.getTemp();
		if (selectPhotos!=null&&!selectPhotos.isEmpty()) {
			Logger.logWarn(TAG, "----来自分享的图片张数---- " + selectPhotos.size());
			mPhotoes.clear();
			mPhotoes.addAll(selectPhotos);
			mUploadBean.setPhotos(mPhotoes);
		} 
		List<GoodsList> selectGoods = UIApplication.getSelectGoods();
		if (selectGoods!=null&&!selectGoods.isEmpty()) {
			mGoods.clear();
			mGoods.addAll(selectGoods);
	        mUploadBean.setGoods(mGoods);
		} 
        
		// The list is only rebuilt when there is at least one photo or one good.
		if ((selectPhotos!=null&&!selectPhotos.isEmpty())||(selectGoods!=null&&!selectGoods.isEmpty())) {
			preformData();
		}
	}

	/**
	 * 设置草稿的信息
	 */
	private void setData() {
		mTitleEditText.setText(draftData.getTitle());
		mContentEditText.setText(draftData.getContent());
		if (mSelectedCategory == null) {
			category_id = draftData.getType_name();
			if (category != null) {
				for (ShareCategory m : category) {
					if (m.getCategory_id().equals(category_id)) {
						mCategoryTextView.setText(m.getCategory_name());
						mSelectedCategory = m;
						break;
					}
				}
			}
		}
		if (!VolleyManager.getInstance().isEmptyResponse(draftData.getJson())) {
			Type type = new TypeToken<List<Photo>>() {}.getType();
			Gson gson = new Gson();
			List<Photo> photos = (List<Photo>) gson.fromJson(draftData.getJson(), type);
			if (photos != null && !photos.isEmpty()) {
				int size = photos.size();
				for (int i = 0; i < size; i++)
					UIApplication.temp.put("file://" + photos.get(i).get_data(), photos.get(i));
			}
			Logger.logError(TAG, "---保存的图片有" + UIApplication.temp.size() + "张");
		}
		notifyData4ListView();
	}

	/**
	 * Copies the shared photo and good selections into this screen's lists and then clears the
	 * lists that were returned. preformData runs even when both are empty, which leaves the list
	 * with no rows.
	 */
	private void notifyData4ListView() {
		List<Photo> selectPhotos = UIApplication.getTemp();
		Logger.logWarn(TAG, "--the num of photoes size from draft--" + selectPhotos.size());
		if (selectPhotos != null && !selectPhotos.isEmpty()) {
			mPhotoes.clear();
			mPhotoes.addAll(selectPhotos);
			mUploadBean.setPhotos(mPhotoes);
			selectPhotos.clear();
		}

		List<GoodsList> selectGoods = UIApplication.getSelectGoods();
		Logger.logWarn(TAG, "--the num of goods size from draft--" + selectGoods.size());

		if (selectGoods != null && !selectGoods.isEmpty()) {
			mGoods.clear();
			mGoods.addAll(selectGoods);
			mUploadBean.setGoods(mGoods);
			selectGoods.clear();
		}
		
		preformData();
	}

	/**
	 * The receiver is unregistered in onDestroy.
	 */
	private void initReceiver() {
		receiver = new UploadReceiver();
		IntentFilter intentFilter = new IntentFilter(UPLOAD_PHOTO_ACTION);
		intentFilter.addAction(UPLOAD_GOOD_ACTION);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 初始化头部布局
	 */
	private void initHeader() {
		// The emoji panel is taken from the activity layout, while every other view here comes
		// from the inflated header.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.upload_header_layout, null);
		mTitleEditText = (EmojiconEditText) mHeaderView.findViewById(R.id.upload_title_eidt);
		mContentEditText = (EmojiconEditText) mHeaderView.findViewById(R.id.upload_content_eidt);
		mCategoryTextView = (TextView) mHeaderView.findViewById(R.id.category_name);
		mRemindTextView = (TextView) mHeaderView.findViewById(R.id.remain_textview);
		mImageChoiceView = (TextView) mHeaderView.findViewById(R.id.image_choice);
		mShopChoiceView = (TextView) mHeaderView.findViewById(R.id.goods_choice);
		mEmojjChoiceView = (TextView) mHeaderView.findViewById(R.id.emojj_choice);
		mFansTextView = (TextView) mHeaderView.findViewById(R.id.fans_choice);
		mEmojjLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		mCategoryLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_category);
		mContactTextView = (TextView) mHeaderView.findViewById(R.id.upload_contact_num);

		mCategoryLayout.setOnClickListener(this);
		mEmojjChoiceView.setOnClickListener(this);
		mImageChoiceView.setOnClickListener(this);
		mShopChoiceView.setOnClickListener(this);
		mFansTextView.setOnClickListener(this);
		// This comes after setOnClickListener, because setting a click listener makes the view
		// clickable again.
		if(!isAbleSelect){
			mCategoryLayout.setClickable(isAbleSelect);
		}
		// Touching the content field closes the emoji panel and brings back the keyboard. During a
		// move it stops the ListView from taking the gesture, so the field's own text can scroll;
		// on release the ListView may take gestures again.
		mContentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mEmojjLayout.isShown()) {
					mEmojjLayout.setVisibility(View.GONE);
					mEmojjChoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
					mEmojjChoiceView.setText("表情");
					keyBordShow(mContentEditText);
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						mListView.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						mListView.requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});
		mTitleEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mEmojjLayout.isShown()) {
					mEmojjLayout.setVisibility(View.GONE);
					mEmojjChoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
					mEmojjChoiceView.setText("表情");
					keyBordShow(mTitleEditText);
				}
				return false;
			}
		});

		mContentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				if (s == null)
					return;
				int len = s.length();
				// Shows 5000 minus the current length; for example, 120 characters gives 4880. The
				// count can go below zero, while sending cuts the content to 5000 characters.
				mRemindTextView.setText("还剩下" + (5000 - len) + "个字符");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	/**
	 * 初始化 类目选择的 popupWindow
	 */
	private void initCategoryPopup() {
		int marHeight = 0;
		if (UIApplication.densityDpi > 320){
			marHeight = UIApplication.densityDpi * 365 / 240;
		} else if (UIApplication.densityDpi > 240 && UIApplication.densityDpi <= 320){
			marHeight = 485;
		} else{
			marHeight = 365;
		}
		mPopupCategoryView = new PopupCategoryView(this, category, mCategoryTextView, marHeight);
		mPopupCategoryView.setResultListener(listener);
	}

	// 选择分类后的回调
	OnPupItemClickListener listener = new OnPupItemClickListener() {

		@Override
		public void onPupItemClick(ShareCategory cate) {

			if (cate != null) {
				mCategoryTextView.setText(TextUtils.isEmpty(cate.getCategory_name()) ? "请选择分享版块" : cate.getCategory_name());
				category_id = cate.getCategory_id();
				mSelectedCategory = cate;
			}
		}

	};
	
	/**
	 * The tip text is chosen once here, from the value of isDraft at creation time.
	 */
	private void initDialog() {
		mTipDialog = new TipDialog(this);

		if (isDraft) {
			mTipDialog.setTip("当前草稿已存在,是否覆盖它?");
		} else {
			mTipDialog.setTip("是否要保存到草稿箱?");
		}
		mTipDialog.setSureListener(positiveListener);
		mTipDialog.setCancleListener(nagativeListener);
	}

	/**
	 * 加载类目
	 */
	private void getTypes() {
		if (!UIApplication.shareCategorys.isEmpty()) {
			this.category.addAll(UIApplication.shareCategorys);

			mPopupCategoryView.notifyDataChanged(category);

		} else {
			HashMap<String, String> params = new HashMap<String, String>();

			VolleyManager.getInstance().getWithParams("http://app.example/api/sharecategory/list/v/2/", params, new ResponseListener<String>() {
				@Override
				public void onResponse(String response) {
					if (!isFinishing()) {
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {

							List<ShareCategory> result = JsonParser.parseShareCategories(response);

							category.addAll(result);

							mPopupCategoryView.notifyDataChanged(category);

						} else {
							ToastUtils.showToast(_this, "分类列表没有数据");
						}
					}

				}
			}, new ErrorListener() {
				@Override
				public void onError(VolleyError error) {
					if (!isFinishing()) {
						ToastUtils.showToast(_this, "获取分类数据失败");
					}

				}
			}, TAG);

		}
	}


	/***判断主题和标题是否满足弹出框content的条件*/
	private boolean isSatisfy2ShowDialog() {
		// True only when both the title and the content are non-empty.
		return !(TextUtils.isEmpty(mTitleEditText.getText().toString()) || TextUtils
				.isEmpty(mContentEditText.getText().toString()));
	}
	
	@Override
	public void onBackPressed() {
		// The save-to-draft dialog only appears when the title and content are both filled;
		// otherwise the screen closes straight away.
		if (isSatisfy2ShowDialog()) {
			mTipDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_category:
				// The category cannot be changed while an existing share is being edited.
				if(mShareInfo==null){
					mPopupCategoryView.show();
					if (mTitleEditText.isFocused() || mContentEditText.isFocused()) {
						keyBordDismiss(mTitleEditText.isFocused() ? mTitleEditText : mContentEditText);
					}
				}
				break;
			case R.id.emojj_choice:
				// Emoji input needs a target, so the toggle does nothing unless the title or the
				// content field has focus.
				if ((!mTitleEditText.isFocused() && !mContentEditText.isFocused())) {
					return;
				}
				if (mEmojjLayout.isShown()) {
					mEmojjChoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
					mEmojjLayout.setVisibility(View.GONE);
					mEmojjChoiceView.setText("表情");
					keyBordShow(mTitleEditText.isFocused() ? mTitleEditText : mContentEditText);
				} else {
					mEmojjChoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_keyboard_upload, 0, 0, 0);
					mEmojjLayout.setVisibility(View.VISIBLE);
					mEmojjChoiceView.setText("键盘");
					keyBordDismiss(mTitleEditText.isFocused() ? mTitleEditText : mContentEditText);
				}
				break;
			case R.id.keep_draft:
				// On the first save, success is only shown if setAnDraftEntity produced an entity,
				// because that is also when draftId gets set.
				if (TextUtils.isEmpty(draftId)) {
					save2Draft();
					if (!TextUtils.isEmpty(draftId))
						ToastUtils.showShortToast("保存草稿成功");
				} else {
					ShareDraftEntity entity = setAnDraftEntity(draftId);
					if (entity != null) {
						// The draft may have been deleted elsewhere, so it is checked for before
						// choosing between update and insert.
						if (sqliteManager.isHaveDraft(entity)) {
							sqliteManager.updataDraft(entity);
						} else {
							sqliteManager.addDraft(entity);
						}
						ToastUtils.showShortToast("保存草稿成功");
					}
				}
				break;
			case R.id.draft_intent:
				startActivity(new Intent(this, DraftActivity.class));
				break;
			case R.id.goods_choice://商品
				dismissEmojjAndInput();
				Intent intent=new Intent(_this, UploadGoodActivity.class);
				startActivity(intent);
				break;
			case R.id.image_choice:
				dismissEmojjAndInput();
				if (photoSelectDialog == null) {
					photoSelectDialog = new PhotoSelectDialog(this, "fromUpload", "yes");
				}
				photoSelectDialog.show();
				break;
			case R.id.header_menu:
				// The result 301 with Edit_Data is set before the screen finishes, so the caller
				// gets it once this activity closes.
				if (isSatisfy2Send()) {
					
					Intent data = new Intent();
					data.putExtra("Edit_Data", true);
					setResult(301, data);
					shareInfo = new ShareInfo();
					toShareInfo();

					UploadImageEntity imageEntity = new UploadImageEntity();
					if (UIApplication.temp != null && !UIApplication.temp.isEmpty()){
						imageEntity.setImages(UIApplication.temp);
					}

					Intent serviceIntent = new Intent(this, TipService.class);
					if (mShareInfo!=null) {
						serviceIntent.putExtra("shareId", mShareInfo.getShare_id());
						serviceIntent.putExtra("isFromShareInfo", true);
					}
					serviceIntent.putExtra("category_id", category_id);// 分类类目ID
					serviceIntent.putExtra("category_name", mCategoryTextView.getText().toString()); 
					serviceIntent.putExtra("imageEntity", imageEntity);// 图片实体
					String title = mTitleEditText.getText().toString();
					// The title is cut to AppConfig.pageSize characters and the content to 5000,
					// the same limit the remaining-character counter uses.
					serviceIntent.putExtra("title", title.length()> AppConfig.pageSize ? title.substring(0, AppConfig.pageSize) : title); // 标题
					String content = mContentEditText.getText().toString();
					serviceIntent.putExtra("content", content.length() > 5000 ? content.substring(0, 5000) : content);// 内容
					serviceIntent.putExtra("coverid", String.valueOf(0));// 封面ID
					serviceIntent.putExtra("isDraft", isDraft);
					serviceIntent.putExtra("draftId", draftId);
					serviceIntent.putExtra("category_type", (mSelectedCategory != null ? mSelectedCategory.getCategory_type(): ""));
					serviceIntent.putExtra("good_ids", getGoodIds());
					// 有选择联系人@
					if (!TextUtils.isEmpty(getContactMember())) {
						serviceIntent.putExtra("contact_member", getContactMember());
					}

					startService(serviceIntent);

					Intent shareInfoIntent = new Intent(_this, ShareInfoActivity.class);
					shareInfoIntent.putExtra("shareInfo", shareInfo);
					shareInfoIntent.putExtra("is_praise", 0);
					shareInfoIntent.putExtra("point", (mSelectedCategory == null ? "": mSelectedCategory.getCategory_type()));
					startActivity(shareInfoIntent);
					finish();
					Logger.logError(TAG, "----图片在选中的的总量 = " + UIApplication.temp.size());
				}
				break;
			case R.id.fans_choice:
				// The current selection is passed along so the contact screen can open with it
				// already chosen.
				Intent i = new Intent(_this,ContactActivity.class);
				if(mSelectContact!=null)
					i.putExtra("upload_remind_contact", mSelectContact);
				startActivityForResult(i,REQUEST_CODE);
				break;
			default:
				break;
		}
	}

	/**
	 * Joins the member ids of the selected contacts with commas, so ids 12 and 34 give "12,34".
	 * Returns null when there is no selection or it is empty, and the send path then leaves out
	 * the extra.
	 */
	private String getContactMember(){
		if(mSelectContact==null){
			return null;
		}
		List<ContactEntity> contacts = mSelectContact.getSelectList();
		if (contacts == null || contacts.isEmpty()) {
			return null;
		}
		int size = contacts.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			sb.append(contacts.get(i).getMember_id());
			if (i != size - 1) {
				sb.append(",");
			}
		}
		Logger.logError(TAG, "---选中的@人 = " + sb.toString());
		return sb.toString();
		
		
	}

	/**
	 * 判断是否有内容可保存为草稿
	 * */
	private boolean isSatisy2Simple() {
		// True if any one of these is present: a photo, a good, a category, a title or content.
		return !(UIApplication.temp.isEmpty() && UIApplication.mSelectGoods.isEmpty() && mSelectedCategory == null
				&& TextUtils.isEmpty(mTitleEditText.getText().toString()) && TextUtils.isEmpty(mContentEditText.getText().toString()));
	}

	/**
	 * 是否满足发送的条件
	 */
	private boolean isSatisfy2Send() {
		if (TextUtils.isEmpty(mTitleEditText.getText().toString())) {
			ToastUtils.showShortToast("请输入标题");
		} else if (TextUtils.isEmpty(mContentEditText.getText().toString())) {
			ToastUtils.showShortToast("请输入分享内容");
		} else if (mShareInfo==null && mSelectedCategory == null) {
			ToastUtils.showShortToast("请选择分类");
		} else if ((mSelectedCategory != null
				&& !TextUtils.isEmpty(mSelectedCategory.getCategory_type())
				&& mSelectedCategory.getCategory_type().equals("1") || (mSelectedCategory != null && !TextUtils
				.isEmpty(mSelectedCategory.getCategory_id()) && mSelectedCategory.getCategory_id().equals("15")))
				&& UIApplication.temp.isEmpty()) {
			ToastUtils.showToast(_this, "为分享加几张图片吧");
		} else {
			return true;
		}
		return false;
	}

	/** 获取所选商品的 id */
	private String getGoodIds() {

		// An empty goods selection gives an empty string; otherwise the goods ids are joined with
		// commas.
		int len = UIApplication.getSelectGoods().size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(UIApplication.getSelectGoods().get(i).getGoods_id());
			if (i != len - 1) {
				sb.append(",");
			}
		}

		Logger.logWarn(TAG, "==the Goods 4 upload== " + sb.toString());
		return sb.toString();
	}

	/**
	 * Hides the keyboard for the title if it has focus, and otherwise for the content field.
	 */
	private void dismissEmojjAndInput() {
		if (mEmojjLayout.isShown()) {
			mEmojjLayout.setVisibility(View.GONE);
			mEmojjChoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
			mEmojjChoiceView.setText("表情");
		}
		keyBordDismiss(mTitleEditText.isFocused() ? mTitleEditText : mContentEditText);
	}

	private void keyBordDismiss(EmojiconEditText e) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
	}

	/**
	 * toggleSoftInput shows the keyboard when it is hidden, and focus is then moved to the given
	 * field.
	 */
	private void keyBordShow(EmojiconEditText e) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			e.requestFocus();
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Emoji deletes and inserts go to whichever field has focus, and are ignored when neither
		// field does.
		if (mTitleEditText.isFocused() || mContentEditText.isFocused())
			EmojiconsFragment.backspace(mTitleEditText.isFocused() ? mTitleEditText : mContentEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (mTitleEditText.isFocused() || mContentEditText.isFocused())
			EmojiconsFragment.input(mTitleEditText.isFocused() ? mTitleEditText : mContentEditText, emojicon);
	}

	/**
	 * Each broadcast rebuilds both the photos and the goods from the shared selections, then calls
	 * preformData. An empty side is passed to mUploadBean as null, or for photos as an empty list,
	 * so its rows disappear.
	 */
	class UploadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			if (intent.getAction().toString().equals(UPLOAD_PHOTO_ACTION)) {
				int type = intent.getIntExtra("upload_photo", -1);
				Logger.logWarn(TAG, "------回调回来的类型 " + type);
				// A photo broadcast without an int upload_photo extra reads as -1 and is ignored.
				if (type != -1) {
					List<Photo> selectPhotos = UIApplication.getTemp();
					if (selectPhotos!=null && !selectPhotos.isEmpty()) {
						Logger.logWarn(TAG, "--------选了几张图片----- " + selectPhotos.size());
						mPhotoes.clear();
						mPhotoes.addAll(selectPhotos);
						mUploadBean.setPhotos(mPhotoes);
						selectPhotos.clear();
						List<GoodsList> selectGoods = UIApplication.getSelectGoods();
						if (selectGoods != null && !selectGoods.isEmpty()) {
							mGoods.clear();
							mGoods.addAll(selectGoods);
							mUploadBean.setGoods(mGoods);
						} else {
							mUploadBean.setGoods(null);
						}
						selectGoods.clear();

						preformData();
					} else {
						mPhotoes.clear();
						mUploadBean.setPhotos(mPhotoes);
						List<GoodsList> selectGoods = UIApplication.getSelectGoods();
						if (selectGoods != null && !selectGoods.isEmpty()) {
							mGoods.clear();
							mGoods.addAll(selectGoods);
							mUploadBean.setGoods(mGoods);
						} else {
							mUploadBean.setGoods(null);
						}
						selectGoods.clear();
						preformData();
					}
				}

			} else {
				Logger.logWarn(TAG, "---get upload good success---");
				List<GoodsList> selectGoods = UIApplication.getSelectGoods();
				if (selectGoods != null && !selectGoods.isEmpty()) {
					mGoods.clear();
					mGoods.addAll(selectGoods);
					mUploadBean.setGoods(mGoods);
					selectGoods.clear();

					List<Photo> selectPhotos = UIApplication.getTemp();
					if (selectPhotos != null && !selectPhotos.isEmpty()) {
						mPhotoes.clear();
						mPhotoes.addAll(selectPhotos);
						mUploadBean.setPhotos(mPhotoes);
					} else {
						mUploadBean.setPhotos(null);
					}
					selectPhotos.clear();

					preformData();

				} else {
					List<Photo> selectPhotos = UIApplication.getTemp();
					if (selectPhotos != null && !selectPhotos.isEmpty()) {
						mPhotoes.clear();
						mPhotoes.addAll(selectPhotos);
						mUploadBean.setPhotos(mPhotoes);
					} else {
						mUploadBean.setPhotos(null);
					}
					selectPhotos.clear();

					mGoods.clear();

					preformData();
				}

			}
		}

	}

	/**
	 * Refills mUploads in place because the adapter holds that same list. A null or empty factory
	 * result leaves the list empty.
	 */
	private void preformData() {
		List<UploadEntity> data = UploadListFactory.create(mUploadBean);

		mUploads.clear();
		if (data != null && !data.isEmpty())
			mUploads.addAll(data);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the preview shown after sending. Counters start at 0, add_time is in seconds, and
	 * each photo becomes [path, match string, screen width, "600"]. Goods come from mGoods and not
	 * from the shared selection, with outside_view filled from the list picture.
	 */
	private void toShareInfo(){
		shareInfo.setShare_title(mTitleEditText.getText().toString());
		shareInfo.setShare_content(mContentEditText.getText().toString());
		if (mine!=null) {
			shareInfo.setMember_id(mine.getMember_id());
			shareInfo.setMember_figure(mine.getAvatar());
			shareInfo.setMember_nickname(mine.getMember_nickname());
			shareInfo.setFans_count(mine.getFans_count());
			shareInfo.setMember_info(mine);
		}
		
		shareInfo.setFavorite_count(String.valueOf(0));
		shareInfo.setPraise_count(String.valueOf(0));
		shareInfo.setSee_count(String.valueOf(0));
		shareInfo.setComment_count(String.valueOf(0));
		
		if (mShareInfo!=null) {
			shareInfo.setCategory_name(mShareInfo.getCategory_name());
			
		}else {
			shareInfo.setCategory_name(mSelectedCategory!=null ? mSelectedCategory.getCategory_name(): "");
		}
			
		shareInfo.setCategory_id(TextUtils.isEmpty(category_id)?"":category_id);
		
		int selectedPhotoSize = UIApplication.temp.size();
		if (selectedPhotoSize>0) {
			List<List<String>> photoUrls = new ArrayList<List<String>>();
			for (int i = 0; i < selectedPhotoSize; i++) {
				List<String> temp = new ArrayList<String>();
				temp.add(UIApplication.getTemp().get(i).get_data());
				temp.add(1, UIApplication.getTemp().get(i).getMatchStr());
				temp.add(2, String.valueOf(UIApplication.ScreenWidth));
				temp.add(3, String.valueOf(600));

				if (temp!=null) {
					photoUrls.add(temp);
				}
			}
			shareInfo.setShare_pics(photoUrls);
		}
		
		shareInfo.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));
		
		int selectedGoodsSize = mGoods.size();
		if (selectedGoodsSize>0) {
			List<RelationGood> relationGoods = new ArrayList<RelationGood>();
			for (int i = 0; i < selectedGoodsSize; i++) {
				GoodsList goodsList = mGoods.get(i);
				if (goodsList!=null) {
					RelationGood relationGood = new RelationGood();
					relationGood.setGoods_id(goodsList.getGoods_id());
					relationGood.setGoods_name(goodsList.getGoods_name());
					relationGood.setShop_price(goodsList.getShop_price());
					relationGood.setSpec(goodsList.getSpec());
					relationGood.setOutside_view(goodsList.getList_picture());
					relationGood.setList_picture(goodsList.getList_picture());
					relationGood.setComment_count(goodsList.getComment_count());
					relationGoods.add(relationGood);
				}
			}
			if (!relationGoods.isEmpty()) {
				shareInfo.setRelation_goods(relationGoods);
			}
		}
		
	}

	/**
	 * Returns null with a toast when the category id, title, content and photos are all empty;
	 * goods are not checked. The draft id comes from the draftId field, which is set to the
	 * current time in seconds on first use. The parameter is not read.
	 */
	private ShareDraftEntity setAnDraftEntity(String id) {
		if (TextUtils.isEmpty(category_id) && TextUtils.isEmpty(mTitleEditText.getText().toString())
				&& TextUtils.isEmpty(mContentEditText.getText().toString()) && mPhotoes.isEmpty()) {
			ToastUtils.showShortToast("你还没写入任何数据");
			return null;
		}
		ShareDraftEntity draft = new ShareDraftEntity();
		if (TextUtils.isEmpty(draftId)) {
			draftId = String.valueOf(System.currentTimeMillis() / 1000);
			draft.setDraft_id(draftId);
		} else {
			draft.setDraft_id(draftId);
		}
		draft.setTitle(TextUtils.isEmpty(mTitleEditText.getText().toString()) ? "" : mTitleEditText.getText().toString());
		draft.setContent(TextUtils.isEmpty(mContentEditText.getText().toString()) ? "" : mContentEditText.getText().toString());
		draft.setType_name(TextUtils.isEmpty(category_id) ? "" : category_id);
		draft.setCategory_name(TextUtils.isEmpty(mCategoryTextView.getText().toString()) ? "" : mCategoryTextView.getText()
				.toString());
		Gson gson = new Gson();
		// An empty photo list is written as "[]"; setData reads this back into temp.
		String json = gson.toJson(mPhotoes);
		if (!VolleyManager.getInstance().isEmptyResponse(json)) {
			draft.setJson(json);
		}
		Logger.logError(TAG, "----JSON--- " + json);

		return draft;
	}

	/**
	 * 第一次保存草稿
	 */
	private void save2Draft() {
		// Always inserts a new row, so callers only use it while draftId is still empty.
		ShareDraftEntity entity = setAnDraftEntity(draftId);
		if (entity != null) {
			sqliteManager.addDraft(entity);
			draftNum++;
			mDraftIntentBtn.setText(draftNum == 0 ? "草稿箱" : "草稿箱(" + draftNum + ")");
		}
	}

	/**
	 * Opens DraftActivity and finishes even when nothing could be saved.
	 */
	private void updateDraft() {
		ShareDraftEntity entity = setAnDraftEntity(draftId);
		if (entity != null) {
			sqliteManager.updataDraft(entity);
		}
		Intent i = new Intent(this, DraftActivity.class);
		startActivity(i);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data replaces the contact selection; requestCode is not checked. The
		// badge shows the count, or is hidden when no contact is selected.
		if(data!=null){
			mSelectContact = (ContactSelectPro)data.getSerializableExtra("contact_retrun_resutl");
				if(mSelectContact!=null){
					// A non-empty selection shows its count in the badge.
					int size = mSelectContact.getSelected().size();
					Logger.logError(TAG, "---select num = "+size);
					if(size>0)
						setContactNum(size);
					else
						mContactTextView.setVisibility(View.GONE);
				}
			
		}
	}

	private void setContactNum(int num) {
		mContactTextView.setText(String.valueOf(num));
		mContactTextView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (sqliteManager != null) {
			sqliteManager.colos();
		}

		sqliteManager = null;
		UIApplication.mSelectGoods.clear();
		UIApplication.temp.clear();
		UIApplication.mSelectGoods.clear();
	}

	/**
	 * Saves the draft the same way as the keep-draft button: it inserts on the first save, and
	 * later updates or re-inserts depending on whether the row still exists.
	 */
	public void crash() {
		if (TextUtils.isEmpty(draftId)) {
			save2Draft();
			if (!TextUtils.isEmpty(draftId))
				ToastUtils.showShortToast("保存草稿成功");
		} else {
			ShareDraftEntity entity = setAnDraftEntity(draftId);
			if (entity != null) {
				if (sqliteManager.isHaveDraft(entity)) {
					sqliteManager.updataDraft(entity);
				}else {
					sqliteManager.addDraft(entity);
				}
				ToastUtils.showShortToast("保存草稿成功");
			}
			
		}
	}
	
}
