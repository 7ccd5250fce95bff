/*
 * Runs the compose screen for a share post: title, content, category, photos, related goods and
 * mentioned contacts. Photos and goods live in the static UIApplication.sharePhotos and
 * UIApplication.selectedGoods collections, which other screens fill and then announce by
 * broadcast. UploadReceiver copies them into the local lists, hands those to UploadData, and
 * refreshUploadList rebuilds the adapter rows through UploadEntityBuilder. A post starts blank,
 * from a draft, or from an existing ShareInfo being edited. Drafts are stored through
 * DataBaseSQLiteManager with photos serialized by Gson. Submitting starts TipService with the post
 * as extras, opens a ShareInfoActivity preview and finishes.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import com.android.pba.adapter.UploadAdapter;
import com.android.pba.contact.ContactSelection;
import com.android.pba.logic.CategorySelectListener;
import com.android.pba.logic.JsonParser;
import com.android.pba.logic.UploadData;
import com.android.pba.logic.UploadEntityBuilder;
import com.android.pba.dialog.ConfirmDialog3;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.db.DataBaseSQLiteManager;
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
import com.android.pba.util.ToastUtil;
import com.android.pba.util.Constants;
import com.android.pba.util.DraftController;
import com.android.pba.util.LogUtil;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.CategoryPopup;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadActivity extends BaseFragmentActivity_ implements View.OnClickListener,DraftController.DraftListener,EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	
	private final static String TAG = UpLoadActivity.class.getSimpleName();
	private ListView listView;
	private EmojiconEditText titleEdit,contentEdit;
	private TextView remainText,imageChoiceText,goodsChoiceText,emojiChoiceText,fansChoiceText,categoryText,contactNumText;
	private View headerView;
	private LinearLayout emojiconsLayout,categoryLayout;
	private Button keepDraftButton,draftIntentButton;;
	private GuidePopup guideView;
	private CategoryPopup categoryPopup;
	/**
	 * Set from the intent extra, a nailart id, the category popup or a draft lookup. validateInput
	 * requires it unless an existing share is being edited.
	 */
	private ShareCategory selectedCategory;
	/**
	 * Category id sent to TipService. It is also stored as a draft's type_name, which fillDraft
	 * reads back as the id.
	 */
	private String categoryId;
	private Mine mine;
	private RequestQueue requestQueue;
	/**
	 * Only categories whose authority is "2". loadCategories fills it, the popup shows it, and
	 * fillDraft searches it.
	 */
	private List<ShareCategory> categories = new ArrayList<ShareCategory>();
	/**
	 * Local copy of the shared photo collection. It is handed to UploadData and serialized into
	 * drafts.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private List<GoodsList> goodsList = new ArrayList<GoodsList>();
	/**
	 * Backing list owned by uploadAdapter. refreshUploadList refills this same instance so the
	 * adapter keeps seeing it.
	 */
	private List<UploadEntity> uploadEntities = new ArrayList<UploadEntity>();
	private UploadData uploadData;
	private UploadReceiver uploadReceiver;
	private UploadAdapter uploadAdapter;
	private ShareInfo shareInfo;
	private ShareDraftEntity draftEntity;
	private DataBaseSQLiteManager draftDb;
	private ConfirmDialog3 confirmDialog;
	private ShareInfo editShareInfo;
	private DraftController draftController;
	/**
	 * Empty until a draft is loaded or first built. buildDraft then assigns epoch seconds, and a
	 * non-empty id switches saving from insert to update.
	 */
	private String draftId;
	/**
	 * Number of stored drafts, shown on the draft-box button label.
	 */
	private int draftCount;
	private boolean isDraft,isAbleSelect=true;
	private UpLoadActivity activity;
	/**
	 * Contacts returned by ContactActivity. It is passed back when the picker reopens and dropped
	 * when a new draft is loaded.
	 */
	private ContactSelection contactSelection;
	
	@Override
	protected void onCreate(Bundle arg0) {
		// Order matters here. Header views must exist before initPopups, because the popup writes
		// to categoryText. The popup must exist before loadCategories calls setCategories.
		// Categories should be loaded before initFromIntent so fillDraft can match a cached
		// category. initDialog runs last because its message depends on isDraft.
		super.onCreate(arg0);
		setContentView(R.layout.activity_upload);
		activity=this;
		requestQueue = RequestManager.getRequestQueue();
		// Logged-in member. It may be null, which fillShareInfo guards against.
		this.mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
		
		this.selectedCategory = (ShareCategory) getIntent().getSerializableExtra("category");
		this.isAbleSelect = getIntent().getBooleanExtra("isAbleSelect", true);
		this.editShareInfo = (ShareInfo) getIntent().getSerializableExtra("Upload_ShareInfo_Intent");
		this.draftDb = new DataBaseSQLiteManager(this);
		
		this.keepDraftButton = (Button) this.findViewById(R.id.keep_draft);
		this.draftIntentButton = (Button) this.findViewById(R.id.draft_intent);
		
		this.draftIntentButton.setOnClickListener(this);
		this.keepDraftButton.setOnClickListener(this);
		
		initHeaderViews();
		initPopups();
		
		this.uploadData = new UploadData();
		this.listView = (ListView) this.findViewById(R.id.upload_listview);
		// The header is added before setAdapter, because older ListView versions reject headers
		// added afterwards.
		this.listView.addHeaderView(this.headerView);
		this.uploadAdapter = new UploadAdapter(this, this.uploadEntities);
		this.listView.setAdapter(this.uploadAdapter);
		this.listView.setOnTouchListener(this.onTouchListener);
		
		findViewById(R.id.sure_text).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.sure_text)).setTextColor(Color.parseColor("#ff498c"));
		
		loadCategories();
		registerUploadReceiver();
		
		// An intent-supplied category sets the label and id. A nailart id further down overrides
		// it.
		if(selectedCategory!=null){
			this.categoryText.setText(TextUtils.isEmpty(selectedCategory.getCategory_name())?"请选择分享版块":selectedCategory.getCategory_name());
			this.categoryId = selectedCategory.getCategory_id();
		}
		initFromIntent();
		initDialog();
		
		// The returned value is ignored. The limit arrives asynchronously into
		// ContactSelection.selectLimit.
		this.requestShareLimit();
		
		//指定美甲教程分类
		String nailartId = getIntent().getStringExtra("nailart_id");
		// Runs after initFromIntent, so a nailart id replaces any category taken from a draft or
		// an edited share.
		if(nailartId!=null && !nailartId.equals("")){
			this.categoryText.setText("美甲教程");
			Log.i("test", "nailartId = "+nailartId);
			ShareCategory shareCagegory = new ShareCategory();
			this.categoryId = nailartId;
			shareCagegory.setCategory_id(categoryId);
			shareCagegory.setCategory_name("美甲教程");
			this.selectedCategory = shareCagegory;
		}
		
		// The button label changes only when drafts exist. Otherwise the layout's default text
		// stays.
		List<ShareDraftEntity>  draftsList = draftDb.queryDraft();
		if (draftsList != null && !draftsList.isEmpty()) {
			this.draftCount = draftsList.size();
			this.draftIntentButton.setText(this.draftCount == 0? "草稿箱" : "草稿箱("+this.draftCount+")");
		}
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.i(TAG, "-----"+"singleTask从草稿箱第二次进来的时候"+"-----");
		this.isDraft = intent.getBooleanExtra("isDraft", false);
		if (this.isDraft) {
			draftEntity = (ShareDraftEntity) intent.getSerializableExtra("Draft_Intent_Data");
			this.draftId=draftEntity.getDraft_id();
			this.categoryText.setText(TextUtils.isEmpty(draftEntity.getCategory_name())?"请选择分享版块":draftEntity.getCategory_name());
			this.selectedCategory = null;
			UIApplication.selectedGoods.clear();
			this.goodsList.clear();
			UIApplication.sharePhotos.clear();
			this.photos.clear();
			fillDraft();
			contactSelection = null;
			contactNumText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 请求@好友的人数上限
	 */
	private int requestShareLimit() {
		// Sets the contact-selection limit asynchronously and returns 10 at once, before any
		// response arrives.
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.example/api/memberrank/shareatlimit/");

		StringRequest getInfoData = new StringRequest(request.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						if (!ApiRequest.isEmpty(data)) {
							try {
								JSONObject json = new JSONObject(data);
								String limit= json.optString("share_at_limit");
								// optString returns an empty string when the field is missing.
								// Integer.valueOf then throws NumberFormatException, which is
								// caught, so the previous limit stays in place.
								ContactSelection.selectLimit=Integer.valueOf(limit);
								LogUtil.v("dev", "limit :  " + limit+"ContactSelectPro.CONTTACT_SELECT_NUM:  "+ContactSelection.selectLimit);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "getInfoData error:--");
					}

				});
		RequestManager.getRequestQueue().add(getInfoData);

		return 10;
	}
	
	/**
	 * Touching or scrolling the list closes the emoji panel. Returning false lets the list still
	 * scroll and handle clicks.
	 */
	private View.OnTouchListener onTouchListener =new View.OnTouchListener(){
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			switch(arg1.getAction()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				hideEmojiPanel();
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return false;
		}
	};
	
	/**
	 * 隐藏EmojiPanel
	 */
	public void hideEmojiPanel(){
		// isShown is also false when an ancestor is hidden. The panel icon and label are reset
		// together so the toggle in onClick stays consistent.
		if(emojiconsLayout.isShown()){
			emojiconsLayout.setVisibility(View.GONE);
			emojiChoiceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
			emojiChoiceText.setText("表情");
		}
	}
	
	private void initFromIntent() {
		// A draft takes precedence over an edited share. When isDraft is true, Draft_Intent_Data
		// must be present, because its id is read without a null check.
		this.isDraft = getIntent().getBooleanExtra("isDraft", false);
		if (this.isDraft) {
			draftEntity = (ShareDraftEntity) getIntent().getSerializableExtra("Draft_Intent_Data");
			this.draftId=draftEntity.getDraft_id();
			this.categoryText.setText(TextUtils.isEmpty(draftEntity.getCategory_name())?"请选择分享版块":draftEntity.getCategory_name());
			fillDraft();
		}else if(editShareInfo!=null){
			//编辑分享,填充各控件
			fillSharePost();
		}
	}
	/**
	 *  编辑分享时，将值填充到各个控件
	 */
	private void fillSharePost() {
		// Also sets categoryId from the share, and onClick keeps the category popup closed while
		// editing.
		this.titleEdit.setText(editShareInfo.getShare_title());
		this.contentEdit.setText(editShareInfo.getShare_content());
		this.categoryId=editShareInfo.getCategory_id();
		this.categoryText.setText(editShareInfo.getCategory_name());
		
		//将分享中的图片信息添加到UIApplication.sharePhotos集合
		if(editShareInfo.getShare_pics()!=null ){
			int sharePicsSize=editShareInfo.getShare_pics().size();
			if(sharePicsSize!=0 ){
				for(int i=0;i<sharePicsSize;i++){
					// Each picture entry must hold at least four strings: path, matchStr, width
					// and height. It is keyed by path, so duplicate paths collapse into one photo.
					// The entry list inside editShareInfo is emptied after copying.
					List<String> picsDatas=editShareInfo.getShare_pics().get(i);
					if(picsDatas!=null){
						Photo p=new Photo();
						p.set_data(picsDatas.get(0));
						p.setMatchStr(picsDatas.get(1));
						p.setPhotoWidth(picsDatas.get(2));
						p.setPhotoHeight(picsDatas.get(3));
						UIApplication.sharePhotos.put(picsDatas.get(0),p);
						picsDatas.clear();
					}
				}
			}
		}
		//将分享中的关联商品的信息添加到 UIApplication.selectedGoods集合
		if(editShareInfo.getRelation_goods()!=null){
			int goodsird=editShareInfo.getRelation_goods().size();
			if(goodsird!=0){
				for(int i=0;i<goodsird;i++){
					RelationGood good=editShareInfo.getRelation_goods().get(i);
					if(good!=null){
						GoodsList goodsList= new GoodsList();
						goodsList.setGoods_id(good.getGoods_id());
						goodsList.setGoods_name(good.getGoods_name());
						goodsList.setShop_price(good.getShop_price());
						goodsList.setSpec(good.getSpec());
						goodsList.setOutside_view(good.getOutside_view());
						goodsList.setComment_count(good.getComment_count());
						goodsList.setList_picture(good.getList_picture());
						// Keyed by goods id, so a good listed twice appears once.
						UIApplication.selectedGoods.put(goodsList.getGoods_id(), goodsList);
					}
				}
			}
		}
		
		List<Photo> sharePhotos = UIApplication.getSharePhotos();
		if (sharePhotos!=null && !sharePhotos.isEmpty() ) {
			LogUtil.e(TAG, "----来自分享的图片张数----"+" "+sharePhotos.size());
			this.photos.clear();
			this.photos.addAll(sharePhotos);
			this.uploadData.setPhotos(this.photos);
		}
		List<GoodsList> mselectedGoods =UIApplication.getSelectedGoods();
		if(mselectedGoods!=null && !mselectedGoods.isEmpty()){
			this.goodsList.clear();
			this.goodsList.addAll(mselectedGoods);
			this.uploadData.setGoods(this.goodsList);
		}
		// The rows are rebuilt only when at least one photo or good was restored.
		if((sharePhotos!=null && !sharePhotos.isEmpty()) || (mselectedGoods!=null && !mselectedGoods.isEmpty())){
			refreshUploadList();
		}
		
	}

	private void fillDraft() {
		this.titleEdit.setText(draftEntity.getTitle());
		this.contentEdit.setText(draftEntity.getContent());
		if (this.selectedCategory == null) {
			// buildDraft saved categoryId as type_name. The label switches to the live category
			// name only if the category list is already loaded, which happens synchronously only
			// when the shared cache was populated; otherwise the draft's stored category name
			// stays.
			this.categoryId = draftEntity.getType_name();
			if (this.categories != null) {
				for (ShareCategory category : this.categories) {
					if (category.getCategory_id().equals(this.categoryId)) {
						this.categoryText.setText(category.getCategory_name());
						this.selectedCategory = category;
						break;
					}
				}
			}
		}
		
		String json=draftEntity.getJson();
		if(!ApiRequest.isEmpty(json)){
		Type type=new TypeToken<List<Photo>>() {}.getType();
			List<Photo> photos=new Gson().fromJson(draftEntity.getJson(), type);
			if(photos!=null&&!photos.isEmpty()){
				int size2=photos.size();
				for(int i=0;i<size2;i++){
					UIApplication.sharePhotos.put("file://"+photos.get(i).get_data(),photos.get(i));
				}
			}
			LogUtil.i(TAG, "---保存的图片有"+UIApplication.sharePhotos.size()+"张");
		}
		
		restoreDraftPhotos();
	}
	
	private void restoreDraftPhotos() {
		// Copies restored photos and goods into the local lists and UploadData, clearing each
		// returned list afterwards. The refresh runs even when both are empty, so stale rows are
		// dropped.
		List<Photo> drafts = UIApplication.getSharePhotos();
		LogUtil.e(TAG, "--the num of photoes size from draft--" + drafts.size());
		if (drafts != null && !drafts.isEmpty()) {
			this.photos.clear();
			this.photos.addAll(drafts);
			this.uploadData.setPhotos(this.photos);
			drafts.clear();
		}

		List<GoodsList> goods = UIApplication.getSelectedGoods();
		LogUtil.e(TAG, "--the num of goods size from draft--" + goods.size());
		if (goods != null && !goods.isEmpty()) {
			this.goodsList.clear();
			this.goodsList.addAll(goods);
			this.uploadData.setGoods(this.goodsList);
			goods.clear();
		}
		refreshUploadList();
	}

	private void registerUploadReceiver() {
		this.uploadReceiver = new UploadReceiver();
		// The photo picker and the goods picker each send one of these two actions. onDestroy
		// unregisters the receiver.
		IntentFilter filter = new IntentFilter("com.upload_photo.action");
		filter.addAction("com.upload_good.action");
		registerReceiver(uploadReceiver, filter);
	}

	private void initHeaderViews() {
		headerView = LayoutInflater.from(this).inflate(R.layout.upload_header_layout, null);
		titleEdit = (EmojiconEditText)headerView.findViewById(R.id.upload_title_eidt);
		contentEdit = (EmojiconEditText)headerView.findViewById(R.id.upload_content_eidt);
		categoryText=(TextView)headerView.findViewById(R.id.category_name);
		remainText = (TextView)headerView.findViewById(R.id.remain_textview);
		imageChoiceText=(TextView)headerView.findViewById(R.id.image_choice);
		goodsChoiceText=(TextView)headerView.findViewById(R.id.goods_choice);
		emojiChoiceText=(TextView)headerView.findViewById(R.id.emojj_choice);
		fansChoiceText=(TextView)headerView.findViewById(R.id.fans_choice);
		// The emoji panel is looked up in the activity layout, not in the header, because it sits
		// outside the list.
		emojiconsLayout = (LinearLayout)this.findViewById(R.id.emojicons_layout);
		categoryLayout = (LinearLayout)this.headerView.findViewById(R.id.category_layout);
		contactNumText = (TextView)this.headerView.findViewById(R.id.upload_contact_num);

		categoryLayout.setOnClickListener(this);
		emojiChoiceText.setOnClickListener(this);
		imageChoiceText.setOnClickListener(this);
		goodsChoiceText.setOnClickListener(this);
		fansChoiceText.setOnClickListener(this);
		if(!isAbleSelect){
			// This must come after setOnClickListener, which makes the view clickable again.
			// Reversing the two would leave the category selectable.
			categoryLayout.setClickable(isAbleSelect);
		}
		
		// 触摸输入框时收起表情面板
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(emojiconsLayout.isShown()){
					emojiconsLayout.setVisibility(View.GONE);
					emojiChoiceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
					emojiChoiceText.setText("表情");
					showKeyboard(contentEdit);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					listView.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					// While dragging inside the content box, the ListView is told not to
					// intercept, so the box scrolls its own text. The claim is released on
					// ACTION_UP.
					listView.requestDisallowInterceptTouchEvent(true);
					break;
				}
				return false;
			}
		});
		
		titleEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(emojiconsLayout.isShown()){
					emojiconsLayout.setVisibility(View.GONE);
					emojiChoiceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
					emojiChoiceText.setText("表情");
					showKeyboard(titleEdit);
				}
				return false;
			}
		});
		
		contentEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				if(arg0!=null){
					int length=arg0.length();
				// Counts down from 1500. For example, 1480 characters shows 20. The count goes
				// negative past 1500, and submitting truncates to Constants.CONTENT_MAX_LENGTH
				// instead.
				remainText.setText("还剩下"+(1500-length)+"个字符");
				}
			}});
	}

	private void initPopups() {
		
		// Popup height comes from density. Above 320 it is density*365/240 with integer division,
		// so 480 gives 730. At 240 or below it is 365, and from 241 to 320 it stays at 485.
		int localCateHeight = 485;
		if (UIApplication.screenDensity > 320) {
			localCateHeight = UIApplication.screenDensity * 365 / 240;
		}else if(UIApplication.screenDensity <= 240){
			localCateHeight = 365;
		}
		this.categoryPopup = new CategoryPopup(this, this.categories, this.categoryText,localCateHeight);
		this.categoryPopup.setOnCategorySelectListener(categorySelectListener);
		
		// GuidePopup is anchored to the main view and is shown by the image-choice button.
		this.guideView = new GuidePopup(this, "fromUpload","yes",this.findViewById(R.id.main));
	}

	private void initDialog() {
		this.confirmDialog = new ConfirmDialog3(this);
		// The message is chosen once, from isDraft as it stands at this point.
		if (isDraft) {
			this.confirmDialog.setMessage("当前草稿已存在,是否覆盖它?");
		} else {
			this.confirmDialog.setMessage("是否要保存到草稿箱?");
		}
		this.confirmDialog.setOnConfirmListener(this.confirmListener);
		this.confirmDialog.setOnCancelListener(this.cancelListener);
	}

	private void loadCategories() {
		// Uses the application-wide cache synchronously when it is filled. Otherwise it fetches
		// the list and filters the response the same way once it arrives.
		if (!UIApplication.shareCategories.isEmpty()) {
			int categorySize = UIApplication.shareCategories.size();
			for (int i = 0; i < categorySize; i++) {
				if (UIApplication.shareCategories.get(i).getCategory_authority().equals("2")) {
					this.categories.add(UIApplication.shareCategories.get(i));
				}
			}
			this.categoryPopup.setCategories(this.categories);
			return;
		}

		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.example/api/sharecategory/list/v/2/");

		StringRequest getInfoData = new StringRequest(Request.Method.GET, request.getUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String data) {
				if (!ApiRequest.isEmpty(data)) {
					List<ShareCategory> categories = JsonParser.parseShareCategories(data);
					int categorySize = categories.size();
					for (int i = 0; i < categorySize; i++) {
						if (categories.get(i).getCategory_authority().equals("2")) {
							// Appends to the existing list and only then passes it to the popup.
							// This method runs once per onCreate.
							UpLoadActivity.this.categories.add(categories.get(i));
						}
					}
					UpLoadActivity.this.categoryPopup.setCategories(UpLoadActivity.this.categories);
				} else {
					ToastUtil.show(activity, "分类列表没有数据");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(activity, "获取分类数据失败");
			}

		});
		requestQueue.add(getInfoData);
	}
	
	@Override
	public void onBackPressed() {
		// The save-to-drafts prompt appears only when both title and content are filled. Otherwise
		// the screen closes without saving.
		if(!TextUtils.isEmpty(titleEdit.getText().toString()) && !TextUtils.isEmpty(contentEdit.getText().toString())){
			confirmDialog.show();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// These back controls finish immediately, without the draft prompt that system back shows.
		case R.id.back_btn:
		case R.id.back_layout:
			finish();
			break;
		case R.id.emojj_choice:
			// Does nothing unless one of the two inputs has focus. The panel and the soft keyboard
			// swap places, and the button shows the opposite mode.
			if(titleEdit.isFocused()||contentEdit.isFocused()){
			//切换表情与键盘
			if(emojiconsLayout.isShown()){
				this.emojiChoiceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
				this.emojiconsLayout.setVisibility(View.GONE);
				emojiChoiceText.setText("表情");
				showKeyboard(titleEdit.isFocused()?titleEdit:contentEdit);
			}else{
				this.emojiChoiceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_keyboard_upload, 0, 0, 0);
				this.emojiconsLayout.setVisibility(View.VISIBLE);
				emojiChoiceText.setText("键盘");
				hideKeyboard(titleEdit.isFocused()?titleEdit:contentEdit);
			}
			}
			break;
		case R.id.sure_text:
			// Result code 301 with Edit_Data is set before finish so the launching screen receives
			// it. The ShareInfo preview is built from the untruncated text, while the service gets
			// truncated copies.
			if(validateInput()){
				Intent intent=new Intent();
				intent.putExtra("Edit_Data",true);
				setResult(301,intent);
				this.shareInfo = new ShareInfo();
				fillShareInfo();
				UploadImageEntity entity = new UploadImageEntity();
				entity.setImages(UIApplication.sharePhotos);
				Intent i = new Intent(this, TipService.class);
				
				if(editShareInfo!=null){
					i.putExtra("shareId", editShareInfo.getShare_id());
					i.putExtra("isFromShareInfo", true);
				}

				i.putExtra("category_id", categoryId);
				i.putExtra("category_name", categoryText.getText().toString());
				i.putExtra("imageEntity", entity);
				
				//  标题和内容的长度限制
				String title = titleEdit.getText().toString();
				// A title longer than Constants.TITLE_MAX_LENGTH is cut to its first
				// TITLE_MAX_LENGTH characters. The content below is cut the same way against
				// CONTENT_MAX_LENGTH.
				i.putExtra("title", title.length()>Constants.TITLE_MAX_LENGTH ? title.substring(0, Constants.TITLE_MAX_LENGTH) : title);
				String content = contentEdit.getText().toString().length()>Constants.CONTENT_MAX_LENGTH ? contentEdit.getText().toString().substring(0, Constants.CONTENT_MAX_LENGTH) : contentEdit.getText().toString();
				i.putExtra("content",content);
				
				i.putExtra("coverid", String.valueOf(0));
				i.putExtra("isDraft", this.isDraft);
				i.putExtra("draftId", draftId);
				i.putExtra("category_type", selectedCategory != null? selectedCategory.getCategory_type() : "");
				i.putExtra("good_ids", getGoodIds());

				// contact_member is added only when at least one contact was picked, because
				// getContactIds returns null otherwise.
				if(!TextUtils.isEmpty(getContactIds())){
					i.putExtra("contact_member",getContactIds());
				}
				startService(i);
				Intent intent2 = new Intent(activity,ShareInfoActivity.class);
				intent2.putExtra("shareInfo", this.shareInfo);
				intent2.putExtra("is_praise", 0);
				intent2.putExtra("point", selectedCategory != null? selectedCategory.getCategory_type() : "");
				this.startActivity(intent2);
				finish();
				
				LogUtil.i(TAG, "----图片在选中的的总量 = "+UIApplication.sharePhotos.size());
			}
			
			break;
		case R.id.keep_draft:
			// Same logic as saveDraft. On a first save buildDraft assigns draftId, so the toast
			// appears only if a draft was actually built. Later saves update the row, or insert it
			// if the database no longer has it.
			if(TextUtils.isEmpty(draftId)){
				saveNewDraft();
				if(!TextUtils.isEmpty(draftId)){
					ToastUtil.show("保存草稿成功");
				}
			}else{
				ShareDraftEntity draft=buildDraft(draftId);
				if(draft!=null){
					if(draftDb.isHaveDraft(draft)){
						draftDb.updataDraft(draft);
					}else{
						draftDb.addDraft(draft);
					}
					ToastUtil.show("保存草稿成功");
				}
			}
			break;
		case R.id.draft_intent:
			this.startActivity(new Intent(this,DraftActivity.class));
			break;
		case R.id.category_layout:
			// The category is locked while an existing share is being edited.
			if(editShareInfo==null){
				this.categoryPopup.show();
				if(titleEdit.isFocused()||contentEdit.isFocused()){
					this.hideKeyboard(titleEdit.isFocused()?titleEdit:contentEdit);
				}
			}
			break;
		case R.id.image_choice:
			hideEmojiAndKeyboard();
			// Chosen photos return through the com.upload_photo.action broadcast, not through an
			// activity result.
			this.guideView.show();
			break;
		case R.id.goods_choice:
			hideEmojiAndKeyboard();
			Intent intent=new Intent(activity,UploadGoodActivity.class);
			this.startActivity(intent);
			break;
		case R.id.fans_choice:
			//@好友,携带已选的联系人
			Intent contactIt=new Intent(activity,ContactActivity.class);
			if(contactSelection!= null){
				contactIt.putExtra("upload_remind_contact", contactSelection);
			}
			// The result, under request code 100, is read in onActivityResult.
			startActivityForResult(contactIt, 100);
			break;
		default:
			break;
		}
	}

	private String getContactIds() {
		// Joins member ids with commas, so three contacts a, b and c give "a,b,c". Returns null
		// when nothing is selected.
		if(contactSelection!=null){
			List<ContactEntity> ids = contactSelection.getContactList();
			if(ids!=null&&!ids.isEmpty()){
				int size=ids.size();
				StringBuilder idstr=new StringBuilder();
				for(int i=0;i<size;i++){
					idstr.append(ids.get(i).getMember_id());
					if(i!=size-1){
						idstr.append(",");
					}
				}
				LogUtil.i(TAG,"---选中的@人 = "+idstr.toString());
				return idstr.toString();
			}
		}
		return null;
	}
	private boolean validateInput(){
		boolean result=false;
		String title=this.titleEdit.getText().toString();
		String content=this.contentEdit.getText().toString();
		// Checks run in this order: title, content, category (skipped when editing), then photos.
		// Only the first failure is shown.
		if(TextUtils.isEmpty(title))
			ToastUtil.show("请输入标题");
		else if(TextUtils.isEmpty(content))
			ToastUtil.show("请输入分享内容");
		else if(editShareInfo == null && selectedCategory == null){
			ToastUtil.show("请选择分类");
		}else if(((selectedCategory!=null && !TextUtils.isEmpty(selectedCategory.getCategory_type()) && selectedCategory.getCategory_type().equals("1")) || (selectedCategory!=null && !TextUtils.isEmpty(selectedCategory.getCategory_id()) && selectedCategory.getCategory_id().equals("15"))) && UIApplication.sharePhotos.isEmpty()){
			ToastUtil.show(activity, "为分享加几张图片吧");
		}else{
			result=true;
		}
		return result;
	}
	private String getGoodIds() {
		// Reads the shared selectedGoods, not the local goodsList, and returns an empty string
		// when it is empty.
		int size = UIApplication.getSelectedGoods().size();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < size; i++) {
			builder.append(UIApplication.getSelectedGoods().get(i).getGoods_id());
			if (i != size - 1) {
				builder.append(",");
			}
		}
		LogUtil.e(TAG, "==the Goods 4 upload== " + builder.toString());
		return builder.toString();
	}
	
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			confirmDialog.dismiss();
			// When editing a draft, the draft is overwritten and the draft box opens. Otherwise an
			// existing id is updated and a new one is inserted. The screen finishes either way,
			// even if buildDraft returned null.
			if (isDraft) {
				saveDraftAndOpenBox();
			}else{
				if (!TextUtils.isEmpty(draftId)) {
					ShareDraftEntity updateDraft = buildDraft(draftId);
					if (updateDraft != null) {
						draftDb.updataDraft(updateDraft);
					}

				} else {
					ShareDraftEntity insertDraft = buildDraft(draftId);
					if (insertDraft != null) {
						draftDb.addDraft(insertDraft);
					}
				}
				finish();
			}
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Declining the save discards the input and leaves.
			confirmDialog.dismiss();
			finish();
		}
	};
	/**
	 * 隐藏键盘、表情
	 */
	private void hideEmojiAndKeyboard(){
		if (emojiconsLayout.isShown()) {
			emojiconsLayout.setVisibility(View.GONE);
			emojiChoiceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_expres_upload, 0, 0, 0);
			emojiChoiceText.setText("表情");
		}
		// Falls back to contentEdit when neither field has focus. The keyboard is hidden using
		// that view's window token.
		hideKeyboard(titleEdit.isFocused() ? titleEdit : contentEdit);
	}

	private void hideKeyboard(EmojiconEditText editText){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void showKeyboard(EmojiconEditText editText){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null){
			// toggleSoftInput flips the current state, so callers invoke it only after closing the
			// emoji panel, while the keyboard is down.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			editText.requestFocus();
		}
	}
	
	class UploadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A photo broadcast is ignored unless it carries an upload_photo value. Both branches
			// copy shared photos and goods into local state, or reset them, then clear the
			// returned lists and rebuild the rows.
			if (intent.getAction().toString().equals("com.upload_photo.action")) {
				int upload_type = intent.getIntExtra("upload_photo", -1);
				LogUtil.e(TAG, "------回调回来的类型 " + upload_type);
				if(upload_type != -1){
					List<Photo> temp = UIApplication.getSharePhotos();
					if(temp != null && !temp.isEmpty()){
						LogUtil.e(TAG, "--------选了几张图片----- "+ temp.size());
						photos.clear();
						photos.addAll(temp);
						uploadData.setPhotos(photos);
						temp.clear();
						
						List<GoodsList> selectedGoods = UIApplication.getSelectedGoods();
						if (selectedGoods != null && !selectedGoods.isEmpty()) {
							goodsList.clear();
							goodsList.addAll(selectedGoods);
							uploadData.setGoods(goodsList);
						} else {
							// With no goods selected, UploadData drops goods rather than keeping a
							// stale list.
							uploadData.setGoods(null);
						}
						selectedGoods.clear();
						refreshUploadList();
					}else{
						photos.clear();
						uploadData.setPhotos(photos);
						List<GoodsList> selectedGoods = UIApplication.getSelectedGoods();
						if (selectedGoods != null && !selectedGoods.isEmpty()) {
							goodsList.clear();
							goodsList.addAll(selectedGoods);
							uploadData.setGoods(goodsList);
						} else {
							uploadData.setGoods(null);
						}
						selectedGoods.clear();
						refreshUploadList();
					}
				}
			} else {
				// Any other action is treated as the goods broadcast, the only other action
				// registered. Goods are copied or cleared, photos are resynced, and the rows are
				// rebuilt.
				LogUtil.e(TAG, "---get upload good success---");
				List<GoodsList> selected = UIApplication.getSelectedGoods();
				if (selected != null && !selected.isEmpty()) {
					goodsList.clear();
					goodsList.addAll(selected);
					uploadData.setGoods(goodsList);
					selected.clear();
					List<Photo> sharePhotos = UIApplication.getSharePhotos();
					if (sharePhotos != null && !sharePhotos.isEmpty()) {
						photos.clear();
						photos.addAll(sharePhotos);
						uploadData.setPhotos(photos);
					} else {
						uploadData.setPhotos(null);
					}
					sharePhotos.clear();
					refreshUploadList();
				} else {
					List<Photo> sharePhotos = UIApplication.getSharePhotos();
					if (sharePhotos != null && !sharePhotos.isEmpty()) {
						photos.clear();
						photos.addAll(sharePhotos);
						uploadData.setPhotos(photos);
					} else {
						uploadData.setPhotos(null);
					}
					sharePhotos.clear();
					goodsList.clear();
					refreshUploadList();
				}
			}
		}
	}
	
	private void refreshUploadList(){
		// Clears and refills the adapter's own list instead of replacing it, so
		// notifyDataSetChanged sees the new rows.
		List<UploadEntity> result = UploadEntityBuilder.build(this.uploadData);
		this.uploadEntities.clear();
		if(result!=null && !result.isEmpty()){
			this.uploadEntities.addAll(result);
		}
		this.uploadAdapter.notifyDataSetChanged();
	}

	/**
	 * 填充数据到ShareInfo对象
	 */
	private void fillShareInfo() {
		// Builds the local preview for ShareInfoActivity. Counters start at "0", and add_time is
		// the current epoch seconds.
		this.shareInfo.setShare_title(this.titleEdit.getText().toString());
		this.shareInfo.setShare_content(this.contentEdit.getText().toString());
		if (mine != null) {
			this.shareInfo.setMember_id(this.mine.getMember_id());
			this.shareInfo.setMember_figure(this.mine.getAvatar());
			this.shareInfo.setMember_nickname(this.mine.getMember_nickname());
			this.shareInfo.setFans_count(this.mine.getFans_count());
			this.shareInfo.setMember_info(this.mine);
			}
		this.shareInfo.setFavorite_count(String.valueOf(0));
		this.shareInfo.setPraise_count(String.valueOf(0));
		this.shareInfo.setSee_count(String.valueOf(0));
		this.shareInfo.setComment_count(String.valueOf(0));
		
		if(editShareInfo!=null){
			// An edited share keeps its original category name. A new share uses the selected
			// category, or an empty string.
			this.shareInfo.setCategory_name(editShareInfo.getCategory_name());
		}else{
			this.shareInfo.setCategory_name(selectedCategory != null? selectedCategory.getCategory_name() : "");
		}
		this.shareInfo.setCategory_id(TextUtils.isEmpty(this.categoryId) ? "" : this.categoryId);
		int sharePhotoSize = UIApplication.sharePhotos.size();
		if (sharePhotoSize > 0) {
			List<List<String>> pics = new ArrayList<List<String>>();
			for (int i = 0; i < sharePhotoSize; i++) {
				List<String> photoInfo = new ArrayList<String>();
				// Each picture becomes the list path, matchStr, screen width and a fixed 600,
				// matching the four-entry layout fillSharePost reads.
				photoInfo.add(UIApplication.getSharePhotos().get(i).get_data());
				photoInfo.add(1, UIApplication.getSharePhotos().get(i).getMatchStr());
				photoInfo.add(2, String.valueOf(UIApplication.screenWidth));
				photoInfo.add(3, String.valueOf(600));
				if (photoInfo != null) {
					pics.add(photoInfo);
				}
			}
			this.shareInfo.setShare_pics(pics);
		}
		shareInfo.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));
		int goodsSize = goodsList.size();
		if (goodsSize > 0) {
			List<RelationGood> relationGoods = new ArrayList<RelationGood>();
			for (int i = 0; i < goodsSize; i++) {
				GoodsList goods = goodsList.get(i);
				if (goods != null) {
					RelationGood goodValues = new RelationGood();
					goodValues.setGoods_id(goods.getGoods_id());
					goodValues.setGoods_name(goods.getGoods_name());
					goodValues.setShop_price(goods.getShop_price());
					goodValues.setSpec(goods.getSpec());
					// outside_view is filled from the good's list picture, the same value as
					// list_picture.
					goodValues.setOutside_view(goods.getList_picture());
					goodValues.setList_picture(goods.getList_picture());
					goodValues.setComment_count(goods.getComment_count());
					relationGoods.add(goodValues);
				}
			}
			if(!relationGoods.isEmpty()){
				shareInfo.setRelation_goods(relationGoods);
			}
		}
	}
	
	private ShareDraftEntity buildDraft(String draftId){
		// Returns null and warns only when category, title, content and photos are all empty; any
		// one of them is enough to build a draft. The body reads the field this.draftId, not the
		// parameter.
		if(TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(titleEdit.getText().toString()) && TextUtils.isEmpty(contentEdit.getText().toString()) && photos.isEmpty()){
			ToastUtil.show("你还没写入任何数据");
			return null;
		}else{
			ShareDraftEntity entity = new ShareDraftEntity();
			if(TextUtils.isEmpty(this.draftId)){
				// The first build assigns an id from the current epoch seconds and stores it in
				// the field, so later saves update this same draft.
				this.draftId=String.valueOf(System.currentTimeMillis() / 1000);
				entity.setDraft_id(this.draftId);
			}else{
				entity.setDraft_id(this.draftId);
			}
			entity.setTitle(TextUtils.isEmpty(titleEdit.getText().toString()) ? "" : titleEdit.getText().toString());
			entity.setContent(TextUtils.isEmpty(contentEdit.getText().toString()) ? "" : contentEdit.getText().toString());
			entity.setType_name(TextUtils.isEmpty(categoryId) ? "" : categoryId);
			// Stores the label text, which may be the placeholder prompt when no category was
			// chosen.
			entity.setCategory_name(TextUtils.isEmpty(categoryText.getText().toString()) ? "" : categoryText.getText().toString());
			String json=new Gson().toJson(photos);
			if (!ApiRequest.isEmpty(json)) {
				entity.setJson(json);
			}
			LogUtil.i(TAG, "----JSON--- " + json);
			return entity;
		}
	}
	
	/**
	 * 插入草稿箱
	 */
	private void saveNewDraft(){
		ShareDraftEntity entity=buildDraft(this.draftId);
		if(entity!=null){
			draftDb.addDraft(entity);
			// The count and button label change only when a draft was actually built and inserted.
			this.draftCount++;
			this.draftIntentButton.setText(this.draftCount==0?"草稿箱":"草稿箱("+this.draftCount+")");
		}
	}
	
	private void saveDraftAndOpenBox() {
		// Overwrites the loaded draft, then opens the draft box and finishes. The box opens even
		// when buildDraft returned null.
		ShareDraftEntity entity=buildDraft(this.draftId);
		if(entity!=null){
			draftDb.updataDraft(entity);
		}
		this.startActivity(new Intent(this,DraftActivity.class));
		finish();
	}
	
	CategorySelectListener categorySelectListener=new CategorySelectListener(){
		@Override
		public void onCategorySelected(ShareCategory category) {
			// A null category is ignored. Label, id and selection are updated together so
			// validateInput and the submit extras agree.
			if(category!=null){
			categoryText.setText(TextUtils.isEmpty(category.getCategory_name()) ? "请选择分享版块" : category.getCategory_name());
			categoryId = category.getCategory_id();
			selectedCategory=category;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads any returned data regardless of request or result code. A missing extra leaves
		// contactSelection null and the badge unchanged.
		if(data!=null){
			contactSelection = (ContactSelection) data.getSerializableExtra("contact_retrun_resutl");
			if(contactSelection!=null){
				// A count of zero hides the badge.
				int selectNum=contactSelection.getSelectedList().size();
				LogUtil.i(TAG,"---select num = "+selectNum);
				if(selectNum>0){
					showContactCount(selectNum);
				}else{
					contactNumText.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void showContactCount(int num){
		contactNumText.setText(String.valueOf(num));
		contactNumText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uploadReceiver != null) {
			unregisterReceiver(uploadReceiver);
			uploadReceiver = null;
		}
		if(draftDb != null) {
			draftDb.colos();
		}
		draftDb=null;
		draftController=null;
		UIApplication.selectedGoods.clear();
		UIApplication.sharePhotos.clear();
		UIApplication.selectedGoods.clear();
		System.gc();
	}
	
	@Override
	public void saveDraft() {
		if(TextUtils.isEmpty(draftId)){
			saveNewDraft();
			if(!TextUtils.isEmpty(draftId)){
				ToastUtil.show("保存草稿成功");
			}
		}else{
			ShareDraftEntity draft=buildDraft(draftId);
			if(draft!=null){
				if(draftDb.isHaveDraft(draft)){
					draftDb.updataDraft(draft);
				}else{
					draftDb.addDraft(draft);
				}
				ToastUtil.show("保存草稿成功");
			}
		}
	}

	@Override
	public void onEmojiconBackspaceClicked() {
		if(titleEdit.isFocused()||contentEdit.isFocused()){
			EmojiconsFragment.backspace(titleEdit.isFocused() ? titleEdit : contentEdit);
		}
		
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the emoji into the focused field, preferring the title. Clicks are dropped when
		// neither field has focus.
		if(titleEdit.isFocused()||contentEdit.isFocused()){
			EmojiconsFragment.input(titleEdit.isFocused() ? titleEdit : contentEdit, emojicon);
		}
	}
}
