/*
 * Shows the signed-in member's profile for editing and saves it to the server. onCreate takes the
 * cached Mine from the application attributes, or fetches it with loadMine, and only then binds
 * the views, builds the pickers and fills the form. A photo picked elsewhere arrives through
 * UIApplication.currentPhoto and is compressed, rotated and previewed in onRestart. On confirm,
 * any new photo is uploaded first, and onUploadResult then calls submitInfo. The fields sex,
 * provinceId and cityId are set by the pickers and the location dialog, and submitInfo reads them
 * when it posts the form.
 */
package com.android.pba;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.pba.adapter.LocationAdapter;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.entity.AddressEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.ImageOptions;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.json.BirthdayPicker;
import com.android.pba.json.CounterWatcher;
import com.android.pba.json.GenderPicker;
import com.android.pba.json.PasswordToggleListener;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.AppPaths;
import com.android.pba.util.Constants;
import com.android.pba.util.DateUtil;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.ImageView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：个人信息
 */
public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener,BirthdayPicker.BirthdayPickerListener,UploadCallback{
	private static final String TAG = UserInfoActivity.class.getSimpleName();
	private ImageView avatarView;
	private GuidePopup photoPopup;
	
	//   开始描述：用来描述名称变量
	private EditText nickNameEdit,userNameEdit,qqEdit,signatureEdit;
	
	//    开始描述:密码演示
	private EditText passwordEdit;
	private Button showPwdButton;
	private TextView birthdayText,sexText,locationText,confirmText;
	private LinearLayout titleLayout;
	
	//    开始描述：输入字体数量变量
	private TextView sumTextView;	
	private BirthdayPicker birthdayPicker;
	
	//    开始描述:性别
	private String sex = "2"; //性别参数
	private UserInfoActivity activity;
	private GenderPicker genderPicker;
	private Bitmap avatarBitmap;//头像图片对象
	/**
	 * Path of the last processed photo, set at the end of onRestart.
	 */
	private String photoPath;
	private ImageUploadTask uploadTask;//上传图片的任务
	/**
	 * Holds the latest picked photo; onRestart clears it before adding, so it contains at most one
	 * entry.
	 */
	private List<Photo> photos = new ArrayList<Photo>();//图片对象
	private LoadingDialog loadingDialog;
	private RequestQueue requestQueue;
	/**
	 * Opened in onCreate, used by regionName for name lookups, and closed in onDestroy.
	 */
	private SQLiteManager database;
	private Mine mine;
	private TextView infoChangeText;
	
	private Spinner provinceSpinner,citySpinner;
	private Dialog locationDialog;
	/**
	 * Separate connection for the location dialog; each showLocationDialog closes the previous one
	 * and opens a new one.
	 */
	private SQLiteManager regionDatabase;
	/**
	 * Seeded from Mine in fillForm, replaced when the location dialog is dismissed with two
	 * selections, and read by submitInfo.
	 */
	private String provinceId,cityId;
	
	/**
	 * Reveals the show-password button once the field holds any text; this watcher only makes it
	 * visible and never hides it again.
	 */
	TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				showPwdButton.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable editable) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Shared Volley queue that submitInfo later uses to send the update.
		requestQueue = RequestManager.getRequestQueue();
		activity = this;
		database = new SQLiteManager(activity);
		loadingDialog = new LoadingDialog(activity, R.style.loading_dialog_themes);
		loadingDialog.setMessage("数据处理中...");
		LogUtil.info("dev", "----------onCreate----------");
		// Mine is cached under the key "mine"; loadMine and submitInfo both write it back under
		// the same key.
		mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
		if(mine == null){
			loadMine();
		}else{
			initViews();
			initPickers();
			if(mine != null){
				LogUtil.debug(TAG, mine.toString());
				fillForm();
			}
		}
	}
	
	/**
	 * Requests the profile with a GET StringRequest and parses the JSON into Mine with Gson. It
	 * caches the result and then runs the same setup as onCreate. On empty data or a Volley error
	 * it only shows a toast, so the views are bound only on success.
	 */
	private void loadMine(){
		RequestQueue requestQueue = RequestManager.getRequestQueue();
		ApiRequest request = ApiRequest.getInstance();
		String url = "http://app.example/api/my/info/v/2/";
		request.setUrl(url);
		StringRequest stringRequest = new StringRequest(request.getUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(ApiRequest.isEmptyData(response)){
					LogUtil.info(TAG, "data is empty");
					ToastUtil.show("您的网络不给力");
					return;
				}
				mine = new Gson().fromJson(response, Mine.class);
				UIApplication.getInstance().getAttributes().put("mine", mine);
				initViews();
				initPickers();
				if(mine != null){
					LogUtil.debug(TAG, mine.toString());
					fillForm();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Logs error.b() when it is non-empty and "---" otherwise; the toast falls back to
				// the network message in the same way.
				String response = !TextUtils.isEmpty(error.b()) ? error.b() : "---";
				LogUtil.error(TAG , response);
				ToastUtil.show(TextUtils.isEmpty(error.b()) ? "您的网络不给力" : error.b());
			}
		});
		requestQueue.add(stringRequest);
	}
	
	/**
	 * Fills every field from mine. A QQ of "0" is shown as empty, an empty sex is shown as female,
	 * and a birthday of "0000-00-00" is shown as empty. Any exception is swallowed, so fields set
	 * before the failure stay filled.
	 */
	private void fillForm(){
		Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.no_face_circle);
		//设定头像的Bitmap为我们需要的头像
		avatarBitmap = DateUtil.toAvatarBitmap(src);
		src.recycle();
		avatarView.setOptionType(3);
		if(TextUtils.isEmpty(mine.getAvatar())){
			avatarView.setImageBitmap(avatarBitmap);
		}else{
			String avatarUrl = mine.getAvatar();
			LogUtil.debug(TAG, "用户头像Url： " + avatarUrl);
			// Remote URLs get "!appavatar" appended, while local paths starting with "file" are
			// used unchanged; for example ".../a.jpg" becomes ".../a.jpg!appavatar".
			if(!avatarUrl.startsWith("file")){
				avatarUrl += "!appavatar";
			}
			UIApplication.imageLoader.displayImage(avatarUrl, avatarView, UIApplication.circleDisplayOptions, new ImageOptions(1, avatarBitmap));;
		}
		
		try {
			// When DateUtil.shouldClearNickname(mine) is true the nickname is left blank, and the
			// confirm button then refuses to submit until one is typed.
			if(DateUtil.shouldClearNickname(mine)){
				nickNameEdit.setText("");
			}else{
				nickNameEdit.setText(TextUtils.isEmpty(mine.getMember_nickname()) ? "" : mine.getMember_nickname());
			}
			userNameEdit.setText(TextUtils.isEmpty(mine.getMobile()) ? "" : mine.getMobile());
			qqEdit.setText(TextUtils.isEmpty(mine.getQq()) || mine.getQq().equals("0") ? "" : mine.getQq());
			// sexLabel also stores the trimmed code in the sex field, so an unchanged form submits
			// the loaded value.
			sexText.setText(TextUtils.isEmpty(mine.getSex()) ? "女" : sexLabel(mine.getSex().trim()));
			provinceId = mine.getProvince_id();
			cityId = mine.getCity_id();
			// regionName gives null for an empty id and "" for an unknown one; both become ""
			// here, and the two names are joined with no separator.
			String provinceName = regionName(mine.getProvince_id());
			String cityName = regionName(mine.getCity_id());
			String location = (provinceName == null ? "" : provinceName) + (cityName == null ? "" : cityName);
			locationText.setText(TextUtils.isEmpty(location) ? "" : location);
			if(!TextUtils.isEmpty(mine.getBirthday())){
				// Keeps only the date part; for example "1990-05-03 00:00:00" becomes
				// "1990-05-03".
				String[] birthday = mine.getBirthday().split(" ");
				if("0000-00-00".equals(birthday[0])){
					birthdayText.setText("");
				}else{
					birthdayText.setText(birthday[0]);
				}
			}
			signatureEdit.setText(TextUtils.isEmpty(mine.getSignature()) ? "" : mine.getSignature());
			passwordEdit.setText("");
			passwordEdit.setHint("在此输入想要的密码");
			// The watcher is attached after the field is cleared, so the toggle button appears
			// only once the user types.
			passwordEdit.addTextChangedListener(passwordWatcher);
		} catch (Exception ignored) {
			
		}	
	}
	
	/**
	 * Maps "1" to male and every other code to female. It stores the raw code it is given, so "3"
	 * is shown as female but still submitted as "3".
	 */
	private String sexLabel(String sex){
		this.sex = sex;
		return sex.equals("2") ? "女" : sex.equals("1") ? "男" : "女";
	}
	
	/**
	 * Looks up region_name with a parameterized query on region_id. It returns null for an empty
	 * id, "" when no row matches, and otherwise the name from the first row.
	 */
	private String regionName(String regionId){
		String name = null;
		if(!TextUtils.isEmpty(regionId)){
			String sql = "SELECT * FROM tb_region WHERE region_id=?";
			List<HashMap<String, String>> records = database.queryRecord(sql, regionId);
			name = "";
			if(records != null && !records.isEmpty()){
				HashMap<String, String> maps = records.get(0);
				name = maps.get("region_name");
				LogUtil.debug(TAG, name);
			}
		}
		return name;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (UIApplication.currentPhoto == null)
			return;
		System.out.println("=====newIntent===" + UIApplication.currentPhoto.get_data());
		String path = ImageCompressor.compress(UIApplication.currentPhoto.get_data(), 1);//压缩图片，返回压缩后的图片路径
		UIApplication.currentPhoto.set_data(path);//重新设定压缩后的路径
		if (!TextUtils.isEmpty(UIApplication.currentPhoto.getOrientation())) {
			// Orientation is in degrees and is passed to setRotate; for example 90 writes a
			// rotated copy to IMAGE_DIR + "90i.jpg".
			int orientation = Integer.parseInt(UIApplication.currentPhoto.getOrientation());
			LogUtil.debug(TAG, "图片旋转角度: " + orientation);
			if (orientation != 0) {
				Matrix matrix = new Matrix();
				Bitmap bitmap = BitmapFactory.decodeFile(UIApplication.currentPhoto.get_data());
				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();
				matrix.setRotate(orientation);
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
						bmpHeight, matrix, true);
				try {
					File file = new File(AppPaths.IMAGE_DIR
							+ UIApplication.currentPhoto.getOrientation()
							+ "i.jpg");
					FileOutputStream fos;
					fos = new FileOutputStream(file);
					try {
						// Only when the JPEG write succeeds is the photo switched to the rotated
						// file. Its orientation is then reset to "0" so later restarts do not
						// rotate it again. On failure, the compressed unrotated path stays.
						if(resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)){
							UIApplication.currentPhoto.set_data(AppPaths.IMAGE_DIR
									+ UIApplication.currentPhoto.getOrientation()+ "i" +".jpg");
							UIApplication.currentPhoto.setOrientation(String.valueOf(0));//设定已经旋转过了
							LogUtil.debug(TAG, "旋转后的图片地址: "+ AppPaths.IMAGE_DIR
									+ UIApplication.currentPhoto.getOrientation()+ "i.jpg");
						}
					} finally {
						// Closed in finally so the stream is released whether or not compress
						// succeeds.
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				}
			}
		}
		// The bitmap is decoded from the final path, which is either the rotated copy or the
		// compressed file.
		avatarBitmap = BitmapFactory.decodeFile(UIApplication.currentPhoto.get_data());//得到Bitmap
		avatarView.setImageBitmap(DateUtil.toAvatarBitmap(avatarBitmap));
		photoPath = UIApplication.currentPhoto.get_data();
		if(! photos.isEmpty()){
			photos.clear();
		}
		photos.add(UIApplication.currentPhoto);
	}

	/**
	 * Binds views and click handlers. The mobile number field is disabled, so it is read-only. The
	 * signature counter is limited to Constants.SIGNATURE_MAX_LENGTH. The avatar shows a
	 * placeholder until fillForm runs.
	 */
	private void initViews() {
		((TextView)findViewById(R.id.header_name)).setText("个人信息");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		confirmText = (TextView) findViewById(R.id.sure_text);
		confirmText.setText("完成");
		confirmText.setVisibility(View.VISIBLE);
		confirmText.setOnClickListener(this);
		infoChangeText = (TextView) findViewById(R.id.info_change_text);
		showPwdButton = (Button)findViewById(R.id.show_pwd);
		avatarView = (ImageView)findViewById(R.id.mine_header_image_view);
		signatureEdit = (EditText)findViewById(R.id.user_sign_et);
		
		nickNameEdit = (EditText)findViewById(R.id.nick_name_et);
		userNameEdit = (EditText)findViewById(R.id.user_name_et);
		passwordEdit = (EditText)findViewById(R.id.user_pwd_et);
		qqEdit = (EditText)findViewById(R.id.user_QQ_et);
		birthdayText = (TextView)findViewById(R.id.user_birthday_et);
		sexText = (TextView)findViewById(R.id.user_sex_et);		
		locationText = (TextView)findViewById(R.id.user_location_et);
		titleLayout = (LinearLayout)findViewById(R.id.title_layout__);	
		sumTextView = (TextView)findViewById(R.id.now_sum_textview);
		
		birthdayText.setOnClickListener(this);
		sexText.setOnClickListener(this);
		locationText.setOnClickListener(this);
		findViewById(R.id.choice_image).setOnClickListener(this);
		//密码显示
		showPwdButton.setOnClickListener(new PasswordToggleListener(showPwdButton, passwordEdit));
		userNameEdit.setEnabled(false);
		signatureEdit.addTextChangedListener(new CounterWatcher(sumTextView,titleLayout, Constants.SIGNATURE_MAX_LENGTH));
		avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_face_circle);
		avatarView.setImageBitmap(DateUtil.toAvatarBitmap(avatarBitmap));	
	}
	
	/**
	 * Lists the regions whose parent_id equals regionId in a 500dp-high dialog backed by
	 * LocationAdapter. When the dialog closes, the adapter's selections are applied to the form.
	 */
	private void showLocationDialog(String regionId){
		locationDialog = new Dialog(this, R.style.myDialog);
		View contentView = LayoutInflater.from (this). inflate(R.layout.dialog_choicelocation_detail, null);
		locationDialog.setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dipToPx(UIApplication.getInstance(), 500)));
		List<AddressEntity> list = new ArrayList<AddressEntity>();

		// Closes any connection left by an earlier dialog before opening a new one.
		if(regionDatabase != null){
			regionDatabase.close();
		}
		regionDatabase = new SQLiteManager(this);
		String sql = "SELECT * FROM tb_region WHERE parent_id=?";
		List<HashMap<String, String>> records = regionDatabase.queryRecord(sql, regionId);
		for(HashMap<String, String> maps : records){
			AddressEntity item = new AddressEntity();
			item.setId(maps.get("region_id").toString());
			item.setName(maps.get("region_name").toString());
			list.add(item);
		}
		ListView listView = (ListView) locationDialog.getWindow().findViewById(R.id.dialog_list_locationList);
		TextView tv_title = (TextView) locationDialog.getWindow().findViewById(R.id.dialog_tv_title);
		final LocationAdapter adapter = new LocationAdapter(this,
				list, locationDialog, tv_title);
		adapter.setLevel(1);
		listView.setAdapter(adapter);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		locationDialog.setCancelable(true);
		locationDialog.show();
		locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				List<AddressEntity> mLocationIds = adapter.getSelected();
				// At least two selections are required; with zero or one, the previous province,
				// city and label stay unchanged.
				if(mLocationIds == null || mLocationIds.isEmpty() || mLocationIds.isEmpty() || (mLocationIds!=null&&mLocationIds.size() == 1)){
					return;
				}
				// The first selection is the province and the second the city; for example [A, B]
				// sets provinceId to A's id, cityId to B's id, and the label to A's name followed
				// by B's.
				provinceId = mLocationIds.get(0).getId();
				cityId = mLocationIds.get(1).getId();
				StringBuffer location = new StringBuffer();//地点
				for (AddressEntity addressEntity : mLocationIds) {
					location.append(addressEntity.getName());//地点名称中添加地点
				}
				locationText.setText(location.toString());
			}
		});
	}

	/**
	 * Builds the photo popup, birthday picker and gender picker. onClick and fillForm rely on
	 * them, so this must run after initViews and before any click.
	 */
	private void initPickers() {
		photoPopup = new GuidePopup(UserInfoActivity.this, "fromInfo", "yes",
				findViewById(R.id.main));
		birthdayPicker = BirthdayPicker.newInstance(activity);
		// GregorianCalendar months are zero-based, so the picker's default date is 1 February
		// 1995.
		birthdayPicker.setDefaultDate(new GregorianCalendar(1995, 1, 1));
		birthdayPicker.init();
		birthdayPicker.setListener(this);
		genderPicker = new GenderPicker(this);
		genderPicker.init();
		genderPicker.setListener(genderListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		if (UIApplication.currentPhoto != null) {
			UIApplication.currentPhoto = null;
		}
		if(database != null){
			database.close();
		}
		if(regionDatabase != null){
			regionDatabase.close();
		}
		System.gc();
	}
	
	/**
	 * A new task is created for each submit and reports back through onUploadResult.
	 */
	private void initUploadTask(){
		uploadTask = new ImageUploadTask();
		uploadTask.setCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_text:
			if(TextUtils.isEmpty(nickNameEdit.getText().toString())){
				ToastUtil.show("昵称请一定要填");
				return;
			}
			loadingDialog.show();
			if(UIApplication.currentPhoto != null){
				if(uploadTask != null){
					uploadTask = null;
				}
				initUploadTask();
				Map<String, Photo> map = new HashMap<String, Photo>();
				// The upload map is keyed by the photo's file path.
				map.put(UIApplication.currentPhoto.get_data(), UIApplication.currentPhoto);
				uploadTask.execute(map);
			}else{
				submitInfo(null);
			}
			break;
		case R.id.choice_image:
			// Hides the keyboard before the photo popup opens over the form.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0); 
			if (photoPopup != null) {
				photoPopup.show();
			}
			break;
		case R.id.user_sex_et:
			InputMethodManager sex = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			sex.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0); 
			genderPicker.show(findViewById(R.id.main));
			break;
		case R.id.user_location_et:
			// The top-level list holds the regions whose parent_id is "1".
			showLocationDialog("1");
			break;
		case R.id.choicelocationdialog_btn_ensure://地点相关操作
			// Both dialog buttons close regionDatabase before dismissing; only the confirm button
			// updates the label.
			regionDatabase.close();
			updateLocationText();
			locationDialog.dismiss();
			break;
		case R.id.choicelocationdialog_btn_cancel://地点相关操作
			regionDatabase.close();
			locationDialog.dismiss();
			break;
		case R.id.user_birthday_et:
			// The picker opens only when the cached birthday is empty or starts with "0000"; once
			// a birthday is stored, tapping does nothing.
			String birth = mine.getBirthday();
			if(!TextUtils.isEmpty(mine.getBirthday()) && !TextUtils.isEmpty(birth) && !birth.startsWith("0000")){
				
			}else{
				birthdayPicker.show();
			}
			
			break;
		}
	}

	@Override
	public void refreshViewAfterLogin() {
		
	}
	
	/**
	 * Ignores an empty selection. It stores the selection untrimmed in sex but compares it
	 * trimmed, and any code other than "1" shows female.
	 */
	GenderPicker.GenderPickerListener genderListener = new GenderPicker.GenderPickerListener() {
		@Override
		public void onGenderSelected(String select) {
			if (!TextUtils.isEmpty(select)) {
				sex = select;
				LogUtil.debug(TAG, sex);
				if (sex.trim().equals("1")) {// 当选择的性别为男
					sexText.setText("男");
				} else if (sex.trim().equals("2")) {
					sexText.setText("女");
				} else {
					sexText.setText("女");
				}
			}
		}
	};
	@Override
	public void onBirthdaySelected(String date) {
		if (!TextUtils.isEmpty(date)) {
			LogUtil.debug(TAG, date);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date selectDate = dateFormat.parse(date);
				Date currentDate = new Date();
				if(selectDate.after(currentDate)){
					birthdayText.setText("");
					birthdayText.setHint("重新设置");
					ToastUtil.show("您总不能在未来出生吧");
				}else{
					birthdayText.setText(date);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Description:更新地点
	 **/
	private void updateLocationText() {
		// Joins the two spinner selections with no separator.
		locationText.setText(provinceSpinner.getSelectedItem().toString()+ citySpinner.getSelectedItem().toString());
		LogUtil.debug(TAG, locationText.getText().toString());
	}
	
	/**
	 * Posts the profile form. Nickname, birthday and the region ids are captured when submitInfo
	 * is called. Sex, QQ, signature and password are read when Volley builds the body.
	 */
	private void submitInfo(final String avatarUrl){
		final String nickName = nickNameEdit.getText().toString();
		final String birthday = birthdayText.getText().toString();
		final String provinceId = TextUtils.isEmpty(this.provinceId) ? "" : this.provinceId;
		final String cityId = TextUtils.isEmpty(this.cityId) ? "" : this.cityId;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, 
				"https://app.example/api/my/updatememberinfo/", 
				new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				loadingDialog.dismiss();
				ToastUtil.show("完善资料成功");
				Mine mine = UserInfoActivity.this.mine;
				mine.setBirthday(birthday);
				mine.setCity_id(UserInfoActivity.this.cityId);
				mine.setProvince_id(UserInfoActivity.this.provinceId);
				mine.setQq(qqEdit.getText().toString());
				// Maps the label back to a code: male gives "1", female gives "2", and anything
				// else gives "3".
				if(sexText.getText().toString().trim().equals("男")){// 当选择的性别为男
					mine.setSex("1");
				}else if(sexText.getText().toString().trim().equals("女")){
					mine.setSex("2");
				}else{
					mine.setSex("3");
				}
				mine.setSignature(signatureEdit.getText().toString());
				if(UIApplication.currentPhoto != null){
					// The avatar is rebuilt as a fixed image-host prefix plus avatarUrl, and only
					// when a photo was picked.
					mine.setAvatar("http://images.example/" + avatarUrl);
					LogUtil.debug(TAG, "上传成功之后的地址： " + mine.getAvatar());
				}
				mine.setMember_nickname(nickNameEdit.getText().toString());
				// Removing then putting replaces the cached entry, so other screens reading "mine"
				// see the updated profile.
				UIApplication.getInstance().getAttributes().remove("mine");
				UIApplication.getInstance().getAttributes().put("mine", mine);
				finish();
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				ToastUtil.show(TextUtils.isEmpty(error.b()) ? "您的网络不给力" : error.b());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The avatar is sent only when ApiRequest.isEmptyData(avatarUrl) is false, so a
				// submit without a photo leaves it out.
				if(!ApiRequest.isEmptyData(avatarUrl)){
					params.put("avatar", avatarUrl);
				}
				params.put("province_id", provinceId);
				params.put("city_id", cityId);
				// The nickname is sent only when it differs from the cached one, or when there is
				// no cached Mine.
				if(mine == null || !nickName.equals(mine.getMember_nickname())){
					params.put("member_nickname", nickName);
				}
				params.put("sex", sex);
				if(!TextUtils.isEmpty(birthday)){
					// The date gets a midnight time part; for example "1990-05-03" is sent as
					// "1990-05-03 00:00:00". An empty birthday is left out.
					params.put("birthday", birthday+" 00:00:00");
				}
				params.put("qq", qqEdit.getText().toString());
				params.put("member_signature", signatureEdit.getText().toString());
				// The password is sent only when the user has typed one.
				if(!TextUtils.isEmpty(passwordEdit.getText().toString())){
					params.put("password", passwordEdit.getText().toString());
				}	
				return params;
			}

		};
		this.requestQueue.add(stringRequest);
	}

	@Override
	public void onUploadResult(List<UpyunBean> data, EditText share_content_edt) {
		if(data != null && ! data.isEmpty()){
			String avatarUrl = data.get(0).getUrl();
			LogUtil.debug(TAG, avatarUrl);
			if(TextUtils.isEmpty(avatarUrl)){
				loadingDialog.dismiss();
				ToastUtil.showIn(activity, "提交失败");
				return;
			}
			submitInfo(avatarUrl);
		}else{
			loadingDialog.dismiss();
			ToastUtil.showIn(activity, "提交失败");
		}
	}
}
