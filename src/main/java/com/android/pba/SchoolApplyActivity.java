/*
 * Collects a school-promotion application made of text fields, two picked dates, three sets of
 * photos and an agreement tick, then uploads the photos and posts the form. Photo selection runs
 * through the global UIApplication.photoMapG. Tapping an add button or a grid item points that map
 * at one category's map and records photoType, and onResume copies the global map back into the
 * matching list and adapter. Submitting validates the form, then uploads categories 1, 2 and 3 in
 * turn, each upload callback starting the next, and the last one calling submitApply. Unsubmitted
 * text input is saved as JSON under "schoolinfo" in onDestroy and restored in initViews.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.PhotoGridAdapter3;
import com.android.pba.picker.BirthdayPicker;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Photo;
import com.android.pba.entity.SchoolInputEntity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.AppPaths;
import com.android.pba.util.LogUtil;
import com.android.pba.util.NumberUtils;
import com.android.pba.util.PhotoListUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.GuidePopup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolApplyActivity extends BaseFragmentActivity_ implements View.OnClickListener, AdapterView.OnItemClickListener, BirthdayPicker.BirthdayPickerListener {
	private BirthdayPicker datePicker;
	private EditText nameEdit, cityEdit, qqEdit, weixinEdit, cardEdit, phoneEdit,
						bornYearEdit, bornMonthEdit, bornDayEdit, entranceYearEdit, entranceMonthEdit, 
						entranceDayEdit, schoolEdit, professionEdit, promoteNameEdit, adviceEdit;
	/**
	 * Hold the picker's date strings exactly as onDateSelected receives them. Both stay null until
	 * a date is picked, and validateForm rejects an empty value.
	 */
	private String birthday, entranceDate;
	/**
	 * photoType marks which category (1 person, 2 ID card, 3 student card) the global photo map
	 * was last pointed at, so onResume knows which list to refresh. At 0, no case in onResume
	 * matches and nothing is refreshed.
	 */
	private int pickerType = 0, photoType = 0;//pickerType 1:出生日期,2:入学日期
	/**
	 * Starts true to match the ticked image set in initViews; apply_select flips it.
	 */
	private boolean agreeChecked = true;
	private ImageView personPhotoView, shenfenPhotoView, stuPhotoView, selectView;
	private UnScrollGridView photoGrid;
	private Button submitButton; 
	private TextView secretView, promoteView;
	private GuidePopup photoPickerDialog;
	private PhotoGridAdapter3 personPhotoAdapter, shenfenPhotoAdapter, stuPhotoAdapter;
	/**
	 * Back the three grid adapters. onResume replaces their contents, and validateForm requires
	 * each to be non-empty.
	 */
	protected List<Photo> personPhotoList = new ArrayList<Photo>();
	protected List<Photo> stuPhotoList = new ArrayList<Photo>();
	protected List<Photo> shenfenPhotoList = new ArrayList<Photo>();
	/**
	 * After onResume assigns one of these from UIApplication.photoMapG, the field and the global
	 * map are the same object, so later changes through either one show in both.
	 */
	private Map<String, Photo> personPhotos, shenfenPhotos, stuPhotos;//第一张为personPhoto, 第二张为shenfenPhoto, 第三张为stuPhoto
	/**
	 * Set by the upload callbacks, one per category, and sent as member_pics, card_pics and
	 * hand_card_pics.
	 */
	private String personPicString, shenfenPicString, stuPicString;
	private String promoteName;
	private LoadingDialog loadingDialog;
	private ScrollView scrollView;
	/**
	 * Set only on a successful server response, so onDestroy keeps the draft after any failed or
	 * abandoned submit.
	 */
	private boolean submitted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_apply);
		// Global value; uploadPhotos later passes the same value to PhotoListUtil.toPicString.
		UIApplication.maxTabs = 3;
		loadingDialog = new LoadingDialog(this);
		// Linked maps keep insertion order. The synchronized wrappers match the type used for the
		// global map in resetPhotoCache.
		personPhotos = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
		shenfenPhotos = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
		stuPhotos = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
		// A non-empty "name" extra fills the nickname field and locks it, and it takes precedence
		// over a restored draft.
		promoteName = getIntent().getStringExtra("name");
		initViews();
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("资料提交");
		
		nameEdit = (EditText) findViewById(R.id.apply_name);
		cityEdit = (EditText) findViewById(R.id.apply_city);
		qqEdit = (EditText) findViewById(R.id.apply_qq);
		weixinEdit = (EditText) findViewById(R.id.apply_weixin);
		cardEdit = (EditText) findViewById(R.id.apply_shenfen);
		phoneEdit = (EditText) findViewById(R.id.apply_phone_num);
		bornYearEdit = (EditText) findViewById(R.id.apply_born_year);
		bornMonthEdit = (EditText) findViewById(R.id.apply_born_month);
		bornDayEdit = (EditText) findViewById(R.id.apply_born_day);
		entranceYearEdit = (EditText) findViewById(R.id.apply_entrance_year);
		entranceMonthEdit = (EditText) findViewById(R.id.apply_entrance_month);
		entranceDayEdit = (EditText) findViewById(R.id.apply_entrance_day);
		schoolEdit = (EditText) findViewById(R.id.apply_school_name);
		professionEdit = (EditText) findViewById(R.id.apply_profess);
		promoteNameEdit = (EditText) findViewById(R.id.apply_promote_name);
		if(promoteName != null && !promoteName.equals("")){
			promoteNameEdit.setText(promoteName);
			// Not focusable, so the passed-in nickname cannot be edited.
			promoteNameEdit.setFocusable(false);
		}
		
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		adviceEdit = (EditText) findViewById(R.id.apply_advice);
		// On press, the ScrollView is told not to intercept, so a drag scrolls the advice text
		// instead of the page; release hands scrolling back. Returning false lets the EditText
		// still handle the touch.
		adviceEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
	                scrollView.requestDisallowInterceptTouchEvent(true);
	            }else if(event.getAction() == MotionEvent.ACTION_UP){
	                scrollView.requestDisallowInterceptTouchEvent(false);
	            }
				return false;
			}
		});
		personPhotoView = (ImageView) findViewById(R.id.add_person_photo);
		shenfenPhotoView = (ImageView) findViewById(R.id.add_shenfen_photo);
		stuPhotoView = (ImageView) findViewById(R.id.add_students_photo);
		selectView = (ImageView) findViewById(R.id.apply_select);
		selectView.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.apply_sure);
		submitButton.setOnClickListener(this);
		secretView = (TextView) findViewById(R.id.apply_secret);
		promoteView = (TextView) findViewById(R.id.apply_promote);
		
		TextView promoteView2 = (TextView) findViewById(R.id.apply_promote2);
		promoteView2.setOnClickListener(this);
		// Screens narrower than 720 px show the alternate promote link instead; onClick handles
		// both ids the same way.
		if(UIApplication.screenWidth < 720){
			promoteView2.setVisibility(View.VISIBLE);
			promoteView.setVisibility(View.GONE);
		}else{
			promoteView2.setVisibility(View.GONE);
			promoteView.setVisibility(View.VISIBLE);
		}
		
		secretView.setOnClickListener(this);
		promoteView.setOnClickListener(this);
		bornYearEdit.setOnClickListener(this);
		bornMonthEdit.setOnClickListener(this);
		bornDayEdit.setOnClickListener(this);
		entranceYearEdit.setOnClickListener(this);
		entranceMonthEdit.setOnClickListener(this);
		entranceDayEdit.setOnClickListener(this);
		personPhotoView.setOnClickListener(this);
		shenfenPhotoView.setOnClickListener(this);
		stuPhotoView.setOnClickListener(this);
		// Shows the ticked state to match agreeChecked starting as true.
		selectView.setImageResource(R.drawable.school_select_p);
		
		// Runs after the intent's promoter name is applied; a saved nickname is restored only when
		// no name was passed. Only text fields are restored; dates and photos must be chosen again.
		restoreSavedInfo();
		
		// The picker has to exist before any date field is clicked, because onClick calls
		// datePicker directly.
		initDatePicker();
		// Builds the grids and empties the global photo map, so no earlier selection shows up in
		// this form.
		resetPhotoCache();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press on the area outside the input fields dismisses the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideKeyboard();
		}
		return super.onTouchEvent(event);
	}
	
	private void restoreSavedInfo(){
		String json = UIApplication.utils.getString("schoolinfo");
		// A missing or empty draft leaves every field as laid out.
		if(!TextUtils.isEmpty(json)){
			Gson gson = new Gson();
			SchoolInputEntity entity = gson.fromJson(json, SchoolInputEntity.class);
			nameEdit.setText(entity.getSchoolUserName());
			cityEdit.setText(entity.getSchoolCity());
			qqEdit.setText(entity.getSchoolQq());
			weixinEdit.setText(entity.getSchoolWeixin());
			cardEdit.setText(entity.getSchoolCard());
			phoneEdit.setText(entity.getSchoolPhone());
			schoolEdit.setText(entity.getSchoolName());
			professionEdit.setText(entity.getSchoolZhuanye());
			// Restores the saved nickname only when no name came with the intent, so the intent
			// value wins.
			if(promoteName == null || promoteName.equals(""))
				promoteNameEdit.setText(entity.getSchoolNecheng());
			adviceEdit.setText(entity.getSchoolContent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A successful submit skips saving; every other destroy overwrites the stored draft.
		if(!submitted){
			saveInfo();
		}
	}
	
	private void saveInfo(){
		SchoolInputEntity entity = new SchoolInputEntity();
		entity.setSchoolUserName(nameEdit.getText().toString());
		entity.setSchoolCity(cityEdit.getText().toString());
		entity.setSchoolQq(qqEdit.getText().toString());
		entity.setSchoolWeixin(weixinEdit.getText().toString());
		entity.setSchoolCard(cardEdit.getText().toString());
		entity.setSchoolPhone(phoneEdit.getText().toString());
		entity.setSchoolName(schoolEdit.getText().toString());
		entity.setSchoolZhuanye(professionEdit.getText().toString());
		entity.setSchoolNecheng(promoteNameEdit.getText().toString());
		entity.setSchoolContent(adviceEdit.getText().toString());
		Gson gson = new Gson();
		String json = gson.toJson(entity);
		// Uses the same key restoreSavedInfo reads. Dates and photos are not part of the draft.
		UIApplication.utils.putString("schoolinfo", json);
	}

	private void initDatePicker() {
		// Creates and initialises the picker once, with this activity as the listener that
		// receives onDateSelected.
		datePicker = BirthdayPicker.create(this);
		datePicker.setCancelable(true);
		datePicker.init();
		datePicker.setListener(this);
	}

	protected void resetPhotoCache() {
		initGrids();
		// Creates the global map on first use, then clears it either way.
		if (UIApplication.photoMapG == null) {
			UIApplication.photoMapG = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
			
		}
		UIApplication.photoMapG.clear();
	}

	private void initGrids() {
		photoGrid = (UnScrollGridView) findViewById(R.id.gridView_icon);
		// Each grid has its own list and adapter, but all three share this activity as item
		// listener, and onItemClick tells them apart by the parent's id.
		personPhotoAdapter = new PhotoGridAdapter3(this, personPhotoList);
	
		photoGrid.setAdapter(personPhotoAdapter);
		// A colour of 0 is fully transparent, which hides the default press highlight.
		photoGrid.setSelector(new ColorDrawable(0));
		photoGrid.setOnItemClickListener(this);
		
		UnScrollGridView photoGrid2 = (UnScrollGridView) findViewById(R.id.gridView_icon_shenfen);
		shenfenPhotoAdapter = new PhotoGridAdapter3(this, shenfenPhotoList);
		photoGrid2.setAdapter(shenfenPhotoAdapter);
		photoGrid2.setSelector(new ColorDrawable(0));
		photoGrid2.setOnItemClickListener(this);
		
		UnScrollGridView photoGrid3 = (UnScrollGridView) findViewById(R.id.gridView_icon_stu);
		stuPhotoAdapter = new PhotoGridAdapter3(this, stuPhotoList);
		photoGrid3.setAdapter(stuPhotoAdapter);
		photoGrid3.setSelector(new ColorDrawable(0));
		photoGrid3.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Copies the global map into whichever category was last selected. For example, after
		// tapping add_shenfen_photo (photoType 2), a non-empty map replaces shenfenPhotoList and
		// becomes shenfenPhotos, while an empty map clears both the list and shenfenPhotos.
		switch(photoType){
		case 1:
			if (UIApplication.photoMapG != null && !UIApplication.photoMapG.isEmpty()) {
				personPhotoList.clear();
				Log.i("test", "size = " + UIApplication.getPhotoMapGList().size());
				personPhotoList.addAll(UIApplication.getPhotoMapGList());
				personPhotoAdapter.notifyDataSetChanged();
				// Shares the global map object rather than copying it, keeping the category map
				// and UIApplication.photoMapG as one.
				personPhotos = UIApplication.photoMapG;
			} else {
				personPhotoList.clear();
				personPhotoAdapter.notifyDataSetChanged();
				personPhotos.clear();
			}
			break;
		case 2:
			if (UIApplication.photoMapG != null && !UIApplication.photoMapG.isEmpty()) {
				shenfenPhotoList.clear();
				shenfenPhotoList.addAll(UIApplication.getPhotoMapGList());
				shenfenPhotoAdapter.notifyDataSetChanged();
				shenfenPhotos = UIApplication.photoMapG;
			} else {
				shenfenPhotoList.clear();
				shenfenPhotoAdapter.notifyDataSetChanged();
				shenfenPhotos.clear();
			}
			break;
		case 3:
			if (UIApplication.photoMapG != null && !UIApplication.photoMapG.isEmpty()) {
				stuPhotoList.clear();
				stuPhotoList.addAll(UIApplication.getPhotoMapGList());
				stuPhotoAdapter.notifyDataSetChanged();
				stuPhotos = UIApplication.photoMapG;
			} else {
				stuPhotoList.clear();
				stuPhotoAdapter.notifyDataSetChanged();
				stuPhotos.clear();
			}
			break;
			
	}
	}
	/**
	 * Uploads one category (1, 2 or 3). The loading dialog stays up across the whole chain and the
	 * final request, and it is dismissed only on a failure or when the server answers.
	 */
	private void uploadPhotos(final int category) {
	
		loadingDialog.show();
		ImageUploadTask uploadTask = new ImageUploadTask();
		uploadTask.setCallback(new UploadCallback() {

			@Override
			public void onUploadFinished(List<UpyunBean> bean, EditText content) {
				// A null or empty result, or an empty first URL, stops the chain here: later
				// categories are not uploaded and the form is not posted.
				if (bean == null || bean.size() == 0) {
					loadingDialog.dismiss();
					ToastUtil.show("上传图片失败");
				} else {
					if (TextUtils.isEmpty(bean.get(0).getUrl())) {
						loadingDialog.dismiss();
						ToastUtil.show("提交失败");
					} else {
						// If toPicString throws, the trace is printed and the chain goes no
						// further.
						try {
							// The numbers match the keys used in onClick and onResume: 1 is the
							// person photos, 2 is the ID card and 3 is the student card.
							if(category == 1){
								personPicString = PhotoListUtil.toPicString(bean, UIApplication.maxTabs);
								Log.i("test", "pensonPicString = " + personPicString);
							}else if(category == 2){
								shenfenPicString = PhotoListUtil.toPicString(bean, UIApplication.maxTabs);
								Log.i("test", "shenfenPicString = " + shenfenPicString);
							}else if(category == 3){
								stuPicString = PhotoListUtil.toPicString(bean, UIApplication.maxTabs);	
								Log.i("test", "stuPicString = " + stuPicString);
							}
							
							// 依次上传三类照片，全部完成后提交表单
							if(category < 3){
								uploadPhotos(category+1);
							}else{
								submitApply();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	
		// Re-keys the selection by each photo's get_data() value, so two entries with the same
		// value become one upload.
		Map<String, Photo> maps = new HashMap<String, Photo>();
		Iterator<Map.Entry<String, Photo>> it = null;
		if(category == 1)
			it = personPhotos.entrySet().iterator();
		else if(category == 2)
			it = shenfenPhotos.entrySet().iterator();
		else if(category == 3)
			it = stuPhotos.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Photo> entry = it.next();
			String key = entry.getKey();
			Photo path = entry.getValue();
			maps.put(path.get_data(), path);
		}
		// The task runs asynchronously; the callback above continues the chain when it finishes.
		uploadTask.execute(maps);
	}
	
	/**
	 * Posts the application as form parameters through Volley, queued on the shared
	 * RequestManager.
	 */
	private void submitApply() {
		LogUtil.debug("BaseFragmentActivity_", "开始上传到服务器");
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/schoolspread/apply/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("test", "response =" + response);
						loadingDialog.dismiss();
						// Marks the form as submitted before finish() so that onDestroy does not
						// save a draft, then returns result code 1 with a "tag" extra to the
						// caller.
						submitted = true;
						ToastUtil.show("提交成功");
						Intent intent = new Intent();
						intent.putExtra("tag", "sucess");
						setResult(1, intent);
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						// Shows the text from error.b() when it is non-empty and falls back to a
						// default message otherwise.
						String msg = "提交失败";
						if(!TextUtils.isEmpty(error.b()))
							msg = error.b();
						ToastUtil.show(msg);
					}
		}) {

			@Override
			protected Map<String, String> a() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("realname", nameEdit.getText().toString());
				params.put("city", cityEdit.getText().toString());
				params.put("qq", qqEdit.getText().toString());
				params.put("weixin", weixinEdit.getText().toString());
				params.put("card_id", cardEdit.getText().toString());
				params.put("mobile", phoneEdit.getText().toString());
				params.put("birthday", birthday + " 00:00:00");
				params.put("entrance_date", entranceDate + " 00:00:00");
				params.put("school", schoolEdit.getText().toString());
				params.put("profession", professionEdit.getText().toString());
				params.put("spread_name", promoteNameEdit.getText().toString());
				params.put("member_pics", personPicString);
				params.put("card_pics", shenfenPicString);
				params.put("hand_card_pics", stuPicString);
				params.put("content", adviceEdit.getText().toString());
				return params;
			}

		};
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * Checks the fields in a fixed order and toasts only the first problem, so the user fixes one
	 * at a time. Phone format is checked last, after all emptiness checks and the agreement tick.
	 */
	private boolean validateForm(){
		if(TextUtils.isEmpty(nameEdit.getText().toString())){
			ToastUtil.show("请输入姓名");
		}else if(TextUtils.isEmpty(cityEdit.getText().toString())){
			ToastUtil.show("请输入所在省份和城市");
		}else if(TextUtils.isEmpty(qqEdit.getText().toString())){
			ToastUtil.show("请输入qq号");
		}else if(TextUtils.isEmpty(weixinEdit.getText().toString())){
			ToastUtil.show("请输入微信号");
		}else if(TextUtils.isEmpty(cardEdit.getText().toString())){
			ToastUtil.show("请输入身份证号");
		}else if(TextUtils.isEmpty(phoneEdit.getText().toString())){
			ToastUtil.show("请输入手机");
		}else if(TextUtils.isEmpty(birthday)){
			ToastUtil.show("请选择出身日期");
		}else if(TextUtils.isEmpty(entranceDate)){
			ToastUtil.show("请选择入学日期");
		}else if(TextUtils.isEmpty(schoolEdit.getText().toString())){
			ToastUtil.show("请输入学校名称");
		}else if(TextUtils.isEmpty(professionEdit.getText().toString())){
			ToastUtil.show("请输入所学专业");
		}else if(TextUtils.isEmpty(promoteNameEdit.getText().toString())){
			ToastUtil.show("请输入推广呢称");
		}else if(personPhotoList == null || personPhotoList.size() == 0){
			ToastUtil.show("请至少上传一张真人照片");
		}else if(shenfenPhotoList == null || shenfenPhotoList.size() == 0){
			ToastUtil.show("请至少上传一张身份证照片");
		}else if(stuPhotoList == null || stuPhotoList.size() == 0){
			ToastUtil.show("请至少上传一张学生证照片");
		}else if(TextUtils.isEmpty(adviceEdit.getText().toString())){
			ToastUtil.show("请输入建议");
		}else if(!agreeChecked) {
			ToastUtil.show("必须同意丽人社的保密协议和推广协议");
		}else if(!NumberUtils.isMobileNumber(phoneEdit.getText().toString())) {
			ToastUtil.show("请输入正确的手机号码");
		}else{
			return true;
		}
		return false;
	}
	
	private void hideKeyboard() {
		// Hides the keyboard through the window token of whichever view currently has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_born_year:
		case R.id.apply_born_month:
		case R.id.apply_born_day:
			hideKeyboard();
			// pickerType tells onDateSelected which three fields to fill. Each date kind seeds the
			// picker with its own preset value before showing it.
			pickerType = 1;
			datePicker.setTime("725817661");
			datePicker.show();
			break;
		case R.id.apply_entrance_year:
		case R.id.apply_entrance_month:
		case R.id.apply_entrance_day:
			hideKeyboard();
			pickerType = 2;
			datePicker.setTime("1346428861");
			datePicker.show();
			break;
		case R.id.add_person_photo:
			hideKeyboard();
			photoType = 1;
			// Points the global map at this category before opening the picker, and onResume reads
			// it back into personPhotoList on return.
			UIApplication.photoMapG = personPhotos;
			Log.i("test", "size = " + personPhotos.size());
			// With no SD card, only a toast is shown, but photoType and the global map have
			// already been switched to this category.
			if (!AppPaths.hasSdCard()) {
				ToastUtil.show("读取不到SD卡");
				return;
			}
			photoPickerDialog = new GuidePopup(SchoolApplyActivity.this, "fromGeneral",
					"yes", findViewById(R.id.main));
			photoPickerDialog.show();
			break;
		case R.id.add_shenfen_photo:
			hideKeyboard();
			photoType = 2;
			UIApplication.photoMapG = shenfenPhotos;
			if (!AppPaths.hasSdCard()) {
				ToastUtil.show("读取不到SD卡");
				return;
			}
			photoPickerDialog = new GuidePopup(SchoolApplyActivity.this, "fromGeneral",
					"yes", findViewById(R.id.main));
			photoPickerDialog.show();
			break;
		case R.id.add_students_photo:
			hideKeyboard();
			photoType = 3;
			UIApplication.photoMapG = stuPhotos;
			if (!AppPaths.hasSdCard()) {
				ToastUtil.show("读取不到SD卡");
				return;
			}
			photoPickerDialog = new GuidePopup(SchoolApplyActivity.this, "fromGeneral",
					"yes", findViewById(R.id.main));
			photoPickerDialog.show();
			break;
		case R.id.apply_select:
			// Unticking clears the image and greys the submit button. The button still responds,
			// but validateForm rejects the form until the box is ticked again.
			if(agreeChecked){
				Log.i("test", "isSelectAgreement1");
				agreeChecked = false;
				selectView.setImageResource(0);
				submitButton.setBackgroundResource(R.drawable.corner_circle_b9b9b9);
			}else{
				Log.i("test", "isSelectAgreement2");
				agreeChecked = true;
				selectView.setImageResource(R.drawable.school_select_p);
				submitButton.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
			}
			break;
		case R.id.apply_secret:
			Intent secretIntent = new Intent(SchoolApplyActivity.this, SchoolAgreementWebActivity.class);
			// The secret link sends tag 0 and both promote links send tag 1 to the same web
			// activity.
			secretIntent.putExtra("tag", 0);
			startActivity(secretIntent);
			break;
		case R.id.apply_promote:
		case R.id.apply_promote2:
			Intent promoteIntent = new Intent(SchoolApplyActivity.this, SchoolAgreementWebActivity.class);
			promoteIntent.putExtra("tag", 1);
			startActivity(promoteIntent);
			break;
		case R.id.apply_sure:
			// The upload chain starts only when every check passes, and it always begins with
			// category 1.
			if(validateForm()){
				uploadPhotos(1);
			}
			break;
		}
	}

	@Override
	public void onDateSelected(String birth) {
		// The raw string is always stored for the active picker type, while the three display
		// fields are filled only when splitting on "-" gives at least three parts.
		String[] s = birth.split("-");
		if (pickerType == 1) {
			birthday = birth;
			if(s.length > 2){
				bornYearEdit.setText(s[0]);
				bornMonthEdit.setText(s[1]);
				bornDayEdit.setText(s[2]);
			}
		} else if (pickerType == 2) {
			entranceDate = birth;
			if(s.length > 2){
				entranceYearEdit.setText(s[0]);
				entranceMonthEdit.setText(s[1]);
				entranceDayEdit.setText(s[2]);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selects the tapped grid's category in the same way the add buttons do, then opens the
		// preview at the tapped position. onResume refreshes that category on return.
		switch(parent.getId()){
		case R.id.gridView_icon:
			UIApplication.photoMapG = personPhotos;
			photoType = 1;
			break;
		case R.id.gridView_icon_shenfen:
			UIApplication.photoMapG = shenfenPhotos;
			photoType = 2;
			break;
		case R.id.gridView_icon_stu:
			UIApplication.photoMapG = stuPhotos;
			photoType = 3;
			break;
		}
		Intent intent = new Intent(SchoolApplyActivity.this,
				PreViewV2Activity.class);
		intent.putExtra("type", 1);
		intent.putExtra("index", position);
		startActivity(intent);
	}

}
