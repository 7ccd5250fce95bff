/*
 * Shows and edits the signed-in member's profile: avatar, nickname, sex, birthday, region, QQ
 * number, signature and an optional new password. onCreate takes the member record from the
 * application's shared object map, or fetches it and parses it with Gson. Then init binds the
 * views, initPopupWindow builds the pickers and setDataUp fills the fields; init must run before
 * setDataUp because setDataUp writes into the views init assigns. The pickers and the region
 * dialog write back into regionID, cityID and sex, and onRestart rotates and shows a photo left in
 * UIApplication.mInfoPhoto. Confirming uploads that photo first when one is present; reuslt then
 * passes the uploaded URL to doUpdateNewInfos, which posts the form and stores the edited record
 * back in the shared map.
 */
package com.android.pba.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ApiClient;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.AccountAddressAdapter;
import com.android.pba.util.BitmapUtil;
import com.android.pba.util.DensityUtils;
import com.android.pba.util.FilePaths;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AddressEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.BitmapUtils;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.UpyunUploadTask;
import com.android.pba.logic.PasswordToggleListener;
import com.android.pba.logic.TextCountWatcher;
import com.android.pba.logic.TimeWheelView;
import com.android.pba.view.ChoicePopupView;
import com.android.pba.view.ImageView;
import com.android.volley.VolleyError;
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

public class UserInfoActivity extends BaseActivity implements android.view.View.OnClickListener,
		com.android.pba.image.UploadCallback,
		com.android.pba.logic.TimeWheelView.TimeWheelListener {

	private static final String TAG = UserInfoActivity.class.getSimpleName();
	private Spinner province;
	private Spinner city;
	private Dialog choiceDialog;
	/**
	 * Province id sent as province_id; seeded from the record in setDataUp and replaced when the
	 * region dialog returns at least two picks.
	 */
	private String regionID;
	/**
	 * City id sent as city_id, set at the same points as regionID.
	 */
	private String cityID;
	private SQLiteManager sqlite;
	private TextView mBirthTextView;
	private TextView mSexTextView;
	private ChoicePopupView mChoiceView;
	private UpyunUploadTask upyunTask;
	private SQLiteManager manager;
	private com.android.pba.logic.GenderPicker mGendarView;
	private Mine mine;
	private Button mShowButton;
	private EditText mPwdEditText;
	private Bitmap bmp;
	private EditText mQQEditText;
	private EditText mNameEditText;
	private TimeWheelView mTimeWheelView;
	private TextView mSureTextView;
	private TextView mAddressTextView;
	private EditText mNickEditText;
	private ImageView mHeadImageView;
	private EditText mContentEditText;
	private TextView mSumTextView;
	private LoadDialog mLoadDialog;
	private LinearLayout mSumLayout;
	/**
	 * Raw sex id that is posted; getSexById and genDerListener both overwrite it with the value
	 * they receive, so an id such as "3" is kept as-is even though the female label is shown.
	 */
	private String sex = "2";
	private TextView mChangedTextView;
	/**
	 * Holds at most the latest picked photo, because onRestart clears it before each add.
	 */
	private List<Photo> photo = new ArrayList<Photo>();
	private String _newPath;

	/**
	 * Reveals the password toggle once the password field has any text; nothing here hides it
	 * again when the field is emptied.
	 */
	TextWatcher listener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0)
				mShowButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		sqlite = new SQLiteManager(UserInfoActivity.this);
		mLoadDialog = new LoadDialog(UserInfoActivity.this,
				R.style.loading_dialog_themes);
		mLoadDialog.setTip("数据处理中...");
		// The "mine" entry is shared through the application object, so reusing it avoids a
		// network call when an earlier screen already loaded it.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		// With no cached record the views stay unbound until doGetMineInfos gets a response.
		if (mine == null) {
			doGetMineInfos();
		} else {
			init();
			initPopupWindow();
			if (mine != null) {
				LogUtil.debug(TAG, mine.toString());
				setDataUp();
			}
		}

	}

	private void doGetMineInfos() {
		ApiClient.getInstance().get(
				"http://app.shop.example/api/my/info/v/2/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// An empty response returns before init, leaving the views unbound; no
						// error listener is passed.
						if (ApiClient.getInstance().isEmpty(response))
							return;
						// The parsed record goes into the shared map before the views are filled,
						// so later screens can reuse it.
						mine = new Gson().fromJson(response, Mine.class);
						UIApplication.getInstance().getObjMap()
								.put("mine", mine);
						init();
						initPopupWindow();
						if (mine != null) {
							LogUtil.debug(TAG, mine.toString());
							setDataUp();
						}
					}
				}, null, TAG);
	}

	private void setDataUp() {
		// The placeholder is decoded, copied into a round bitmap, and then the square source is
		// recycled; bmp keeps the round copy so onDestroy can recycle it.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_face_circle);
		bmp = BitmapUtil.toRoundBitmap(this, bitmap);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		mHeadImageView.setOptionType(3);

		if (TextUtils.isEmpty(mine.getAvatar())) {
			mHeadImageView.setImageBitmap(bmp);
		} else {
			String url = mine.getAvatar();
			LogUtil.debug(TAG, "用户头像Url： " + url);
			// Local file URLs are used unchanged, while remote ones get a size suffix, e.g.
			// "a.jpg" becomes "a.jpg!appavatar".
			url = url.startsWith("file") ? url : (url + "!appavatar");
			ImageLoader.getInstance().displayImage(this, url, mHeadImageView);
		}
		try {
			if (BitmapUtil.shouldHideNickname(mine)) {
				mNickEditText.setText("");
			} else
				mNickEditText
						.setText(TextUtils.isEmpty(mine.getMember_nickname()) ? ""
								: mine.getMember_nickname());
			mNameEditText.setText(TextUtils.isEmpty(mine.getMobile()) ? "" : mine.getMobile());
			// A stored QQ value of "0" is shown as an empty field.
			mQQEditText.setText(TextUtils.isEmpty(mine.getQq())? "" : mine.getQq().equals("0")? "" :mine.getQq());
			// An empty sex shows the female label; otherwise getSexById also copies the trimmed id
			// into the sex field.
			mSexTextView.setText(TextUtils.isEmpty(mine.getSex()) ? "女"
					: getSexById(mine.getSex().trim()));
			// Seeding the ids here means saving without opening the region dialog resends the
			// stored region.
			regionID = mine.getProvince_id();
			cityID = mine.getCity_id();
			// Province and city names are joined with no separator; an empty id or a missing row
			// adds "".
			String city = getAddressNameById(mine.getProvince_id())
					+ getAddressNameById(mine.getCity_id());

			mAddressTextView.setText(TextUtils.isEmpty(city) ? "" : city);
			if (!TextUtils.isEmpty(mine.getBirthday())) {
				// Splitting at spaces drops the time part, e.g. "1995-02-01 00:00:00" shows as
				// "1995-02-01", and an all-zero date shows as empty.
				String[] birthday = mine.getBirthday().split(" ");
				if (("0000-00-00").equals(birthday[0])) {
					mBirthTextView.setText("");
				} else {
					mBirthTextView.setText(birthday[0]);
				}

			}
			mContentEditText.setText(TextUtils.isEmpty(mine.getSignature()) ? ""
					: mine.getSignature());
			mPwdEditText.setText("");
			mPwdEditText.setHint("在此输入想要的密码");
			// The listener is attached only after the field is cleared, so clearing it does not
			// reveal the toggle button.
			mPwdEditText.addTextChangedListener(listener);
		} catch (Exception e) {

		}
	}

	/**
	 * Maps "1" to the male label and any other id to the female label, and also stores the id in
	 * the sex field.
	 */
	private String getSexById(String id) {
		sex = id;
		return id.equals("2") ? "女" : id.equals("1") ? "男" : "女";
	}

	/**
	 * Takes region_name from the first tb_region row whose region_id matches; an empty id or no
	 * row yields "".
	 */
	private String getAddressNameById(String id) {
		if (TextUtils.isEmpty(id))
			return "";
		String sql = "SELECT * FROM tb_region WHERE region_id=?";
		List<HashMap<String, String>> result = sqlite.queryRecord(sql, id);
		if (result == null || result.isEmpty())
			return "";
		String city = result.get(0).get("region_name");
		LogUtil.debug(TAG, city);
		return city;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (UIApplication.mInfoPhoto != null) {
			System.out.println("=====newIntent===" + UIApplication.mInfoPhoto.get_data());
    		// The compressed copy's path replaces the photo's data path, so every later step works
    		// on the smaller file.
    		String sized = BitmapUtils.compressImage(UIApplication.mInfoPhoto.get_data(), 1);
    		UIApplication.mInfoPhoto.set_data(sized);
    		/**
    		 * 图片旋转
    		 */
    		if(!TextUtils.isEmpty(UIApplication.mInfoPhoto.getOrientation())){
    			// For a nonzero angle the image is decoded, rotated with a Matrix and written as
    			// JPEG at quality 100 to IMAGE_DIR plus the angle plus "i.jpg", e.g. 90 gives
    			// "90i.jpg".
    			int angle = Integer.parseInt(UIApplication.mInfoPhoto.getOrientation());
    			LogUtil.debug(TAG, "图片旋转角度: " + angle);
    			if(angle != 0){
    				Matrix m = new Matrix();
					Bitmap bit3 = BitmapFactory.decodeFile(UIApplication.mInfoPhoto.get_data());
					int width = bit3.getWidth();
					int height = bit3.getHeight();
					m.setRotate(angle); // 旋转angle度
					Bitmap newBm = Bitmap.createBitmap(bit3, 0, 0, width, height, m, true);// 新生成图片
					File f2;
					try {
						f2 = new File(FilePaths.IMAGE_DIR + UIApplication.mInfoPhoto.getOrientation()+"i.jpg");
						FileOutputStream out = new FileOutputStream(f2);
				        if (newBm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				        	UIApplication.mInfoPhoto.set_data(FilePaths.IMAGE_DIR + UIApplication.mInfoPhoto.getOrientation()+"i.jpg");
				        	// Resetting the orientation to "0" after the rewrite keeps a later
				        	// onRestart from rotating the same file again.
				        	UIApplication.mInfoPhoto.setOrientation(String.valueOf(0));
				        	LogUtil.debug(TAG, "旋转后的图片地址: " + FilePaths.IMAGE_DIR + UIApplication.mInfoPhoto.getOrientation()+"i.jpg");
				            try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
    			}
    		}
    		
			// bmp keeps the unrounded decoded image for onDestroy, while the view shows a round
			// copy.
			bmp = BitmapFactory.decodeFile(UIApplication.mInfoPhoto.get_data());
			mHeadImageView.setImageBitmap(
					BitmapUtil.toRoundBitmap(UserInfoActivity.this, bmp));
			_newPath = UIApplication.mInfoPhoto.get_data();
			if (!photo.isEmpty())
				photo.clear();
			photo.add(UIApplication.mInfoPhoto);
		}
	}

	/**
	 * Binds the views and listeners, makes the mobile field read-only, attaches a length counter
	 * capped at MAX_SIGN_LENGTH and shows the round placeholder until setDataUp runs.
	 */
	private void init() {
		TextView mTextView = (TextView) findViewById(R.id.header_name);
		mTextView.setText("个人信息");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		mSureTextView = (TextView) findViewById(R.id.sure_text);
		mSureTextView.setText("完成");
		mSureTextView.setVisibility(View.VISIBLE);
		mSureTextView.setOnClickListener(this);
		mChangedTextView = (TextView) findViewById(R.id.info_change_text);
		mShowButton = (Button) findViewById(R.id.show_pwd);
		mHeadImageView = (ImageView) findViewById(R.id.mine_header_image_view);
		mContentEditText = (EditText) findViewById(R.id.user_sign_et);
		mNickEditText = (EditText) findViewById(R.id.nick_name_et);
		mNameEditText = (EditText) findViewById(R.id.user_name_et);
		mPwdEditText = (EditText) findViewById(R.id.user_pwd_et);
		mQQEditText = (EditText) findViewById(R.id.user_QQ_et);
		mBirthTextView = (TextView) findViewById(R.id.user_birthday_et);
		mSexTextView = (TextView) findViewById(R.id.user_sex_et);
		mAddressTextView = (TextView) findViewById(R.id.user_location_et);
		mSumLayout = (LinearLayout) findViewById(R.id.title_layout__);
		mSumTextView = (TextView) findViewById(R.id.now_sum_textview);
		mBirthTextView.setOnClickListener(this);
		mSexTextView.setOnClickListener(this);
		mAddressTextView.setOnClickListener(this);
		findViewById(R.id.choice_image).setOnClickListener(this);
		mShowButton.setOnClickListener(
				new PasswordToggleListener(mShowButton,mPwdEditText));
		mNameEditText.setEnabled(false);
		mContentEditText.addTextChangedListener(
				new TextCountWatcher(mSumTextView,mSumLayout,com.android.pba.util.AppConfig.MAX_SIGN_LENGTH));
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_face_circle);
		mHeadImageView.setImageBitmap(
				BitmapUtil.toRoundBitmap(UserInfoActivity.this, bmp));
	}

	/**
	 * Lists the child regions of the given parent id from tb_region in a dialog; the adapter is
	 * given the dialog and its title view and collects the user's picks.
	 */
	private void displayDialog(String id) {
		choiceDialog = new Dialog(UserInfoActivity.this, R.style.myDialog);
		View commentView = LayoutInflater.from(UserInfoActivity.this).inflate(
				R.layout.dialog_choicelocation_detail, null);
		choiceDialog.setContentView(commentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dipToPx(UIApplication.getInstance(), 500.0F)));
		List<AddressEntity> dataList = new ArrayList<AddressEntity>();
		manager = new SQLiteManager(UserInfoActivity.this);
		List<HashMap<String, String>> result = manager.queryRecord(
				"SELECT * FROM tb_region WHERE parent_id=?", id);
		// This connection is opened per dialog and closed right after the query; the separate
		// sqlite field stays open for name lookups.
		manager.close();
		for (HashMap<String, String> map : result) {
			AddressEntity entity = new AddressEntity();
			entity.setId(map.get("region_id").toString());
			entity.setName(map.get("region_name").toString());
			dataList.add(entity);
		}
		ListView listView = (ListView) choiceDialog.getWindow().findViewById(
				R.id.dialog_list_locationList);
		TextView mTextView = (TextView) choiceDialog.getWindow().findViewById(
				R.id.dialog_tv_title);
		AccountAddressAdapter adapter = new AccountAddressAdapter(UserInfoActivity.this, dataList,
				choiceDialog, mTextView);
		adapter.setType(1);// 修改个人信息
		listView.setAdapter(adapter);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		choiceDialog.setCancelable(true);
		choiceDialog.show();
		choiceDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The first pick is taken as the province and the second as the city, and
						// every picked name is joined for display.
						List<AddressEntity> select = adapter.getResultList();
						if (select == null || select.isEmpty())
							return;
						// Fewer than two picks, e.g. a province alone, leaves the previous ids and
						// text unchanged.
						if (select.isEmpty() || select.size() == 1)
							return;
						regionID = select.get(0).getId();
						cityID = select.get(1).getId();
						StringBuffer buffer = new StringBuffer();
						for (AddressEntity addressEntity : select) {
							buffer.append(addressEntity.getName());
						}
						mAddressTextView.setText(buffer.toString());

					}
				});
	}

	private void initPopupWindow() {
		mChoiceView = new ChoicePopupView(UserInfoActivity.this, "fromInfo",
				"yes", findViewById(R.id.main));
		mTimeWheelView = TimeWheelView.create(UserInfoActivity.this);
		// GregorianCalendar months count from zero, so this default is February 1, 1995.
		mTimeWheelView.setDefaultDate(new GregorianCalendar(1995, 1, 1));
		mTimeWheelView.initView();
		// Dates chosen on the wheel arrive in getTimeFromWheel, and genders chosen in the picker
		// arrive in genDerListener.
		mTimeWheelView.setTimeListener(UserInfoActivity.this);
		mGendarView = new com.android.pba.logic.GenderPicker(this);
		mGendarView.initView();
		mGendarView.setGenderListener(genDerListener);
	}

	/**
	 * Ignores an empty value; otherwise stores it raw in sex and shows the male label for "1" and
	 * the female label for anything else.
	 */
	com.android.pba.logic.GenderPicker.GenderListener genDerListener = new com.android.pba.logic.GenderPicker.GenderListener() {

		@Override
		public void onGenderSelected(String sex) {
			if (!TextUtils.isEmpty(sex)) {
				UserInfoActivity.this.sex = sex;
				LogUtil.debug(TAG, UserInfoActivity.this.sex);
				if (UserInfoActivity.this.sex.trim().equals("1")){
					mSexTextView.setText("男");
				} else if (UserInfoActivity.this.sex.trim().equals("2"))
					mSexTextView.setText("女");
				else
					mSexTextView.setText("女");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Recycles the last bitmap held in bmp, whether placeholder or picked photo.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
		// Clearing the shared photo keeps the next opening of this screen from reusing an old
		// pick.
		if(UIApplication.mInfoPhoto != null)
			UIApplication.mInfoPhoto = null;
		
		if (sqlite != null)
			sqlite.close();
		System.gc();
	}

	private void initUpyunTask() {
		// A new task with this activity as callback is built for each submission, so each upload
		// reports to reuslt.
		upyunTask = new UpyunUploadTask();
		upyunTask.setCallback(UserInfoActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_text:
			String name = mNickEditText.getText().toString();
			// The nickname is required; the loading dialog shown next is dismissed by the post
			// callbacks or by reuslt.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.show("昵称请一定要填");
				return;
			}
			mLoadDialog.show();
			if (UIApplication.mInfoPhoto != null) {
				if (upyunTask != null)
					upyunTask = null;
				initUpyunTask();
				// The upload map is keyed by the photo's local path after compression and
				// rotation.
				Map<String, Photo> maps = new HashMap<String, Photo>();
				maps.put(UIApplication.mInfoPhoto.get_data(),
						UIApplication.mInfoPhoto);
				upyunTask.execute(new Map[] { maps });
			} else {
				// With no new photo the form is posted without an avatar.
				doUpdateNewInfos(null);
			}
			break;
		case R.id.choice_image:
			com.android.pba.util.KeyboardUtil.hideSoftInput(UserInfoActivity.this);
			if (mChoiceView != null)
				mChoiceView.showPopup();
			break;
		case R.id.user_sex_et:
			com.android.pba.util.KeyboardUtil.hideSoftInput(UserInfoActivity.this);
			mGendarView.showAt(findViewById(R.id.main));
			break;
		case R.id.user_location_et:
			// "1" is passed as the parent id of the first list level.
			displayDialog("1");
			break;
		case R.id.user_birthday_et:
			// The wheel opens only when the stored birthday is empty or starts with "0000"; once a
			// real birthday is saved, tapping does nothing.
			String birth = mine.getBirthday();
			if ((!TextUtils.isEmpty(mine.getBirthday()))
					&& (!TextUtils.isEmpty(birth)) && (!birth.startsWith("0000")))
				break;
			mTimeWheelView.show();
			break;
		}
	}

	private void sendRefreshBroadcase() {
		Intent intent = new Intent();
		intent.setAction("com.mine.refreshMine");
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Parses yyyy-MM-dd text; a date after now clears the field and sets a retry hint, and
	 * unparsable text leaves the field unchanged.
	 */
	@Override
	public void getTimeFromWheel(String time) {
		if (TextUtils.isEmpty(time))
			return;
		LogUtil.debug(TAG, time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = sdf.parse(time);
			Date currentTime = new Date();
			if (date.after(currentTime)) {
				mBirthTextView.setText("");
				mBirthTextView.setHint("重新设置");
				ToastUtil.show("您总不能在未来出生吧");
				return;
			}

			mBirthTextView.setText(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void setText() {
		// Joins the selected items of the two spinners into the address text.
		mAddressTextView.setText((province.getSelectedItem().toString()
				+ city.getSelectedItem().toString()));
		LogUtil.debug(TAG, mAddressTextView.getText().toString());
	}

	/**
	 * Builds the update form; the avatar is added only for a non-empty URL and the password only
	 * when one was typed, while QQ and signature are always sent, even empty.
	 */
	private void doUpdateNewInfos(String url) {
		String nickName = mNickEditText.getText().toString();
		String birth = mBirthTextView.getText().toString();
		String provinceID = regionID, mCityId = cityID;
		if (TextUtils.isEmpty(regionID))
			provinceID = regionID;
		if (TextUtils.isEmpty(cityID))
			mCityId = cityID;
		Map<String, String> maps = new HashMap<String, String>();
		if (!ApiClient.getInstance().isEmpty(url))
			maps.put("avatar", url);
		maps.put("province_id", provinceID);
		maps.put("city_id", mCityId);
		// The nickname is sent only when it differs from the record, or when there is no record.
		if (mine == null || !nickName.equals(mine.getMember_nickname()))
			maps.put("member_nickname", nickName);
		maps.put("sex", sex);
		if (!TextUtils.isEmpty(birth))
			maps.put("birthday", birth + " 00:00:00");
		maps.put("qq", mQQEditText.getText().toString());
		maps.put("member_signature", mContentEditText.getText().toString());
		if (!TextUtils.isEmpty(mPwdEditText.getText().toString()))
			maps.put("password", mPwdEditText.getText().toString());

		ApiClient.getInstance().post("https://app.shop.example/api/my/updatememberinfo/", maps,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// Both callbacks do nothing once the screen is finishing.
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							ToastUtil.show("完善资料成功");
							// rememberMine is the same object as mine, so these setters edit the
							// cached record in place, and the birthday is stored without its time
							// part.
							Mine rememberMine = mine;
							rememberMine.setBirthday(birth);
							rememberMine.setCity_id(cityID);
							rememberMine.setProvince_id(regionID);
							rememberMine.setQq(mQQEditText.getText().toString());
							// Sex is derived from the shown label: male gives "1", female gives
							// "2", any other text gives "3".
							if(mSexTextView.getText().toString().trim().equals("男"))
								rememberMine.setSex("1");
							else if(mSexTextView.getText().toString().trim().equals("女"))
								rememberMine.setSex("2");
							else
								rememberMine.setSex("3");
							rememberMine.setSignature(mContentEditText.getText().toString());
							if (UIApplication.mInfoPhoto != null){
								// The stored avatar is the uploaded path behind a fixed image host
								// prefix.
								rememberMine.setAvatar("http://image.shop.example/" + url);
								LogUtil.debug(TAG, "上传成功之后的地址： " + rememberMine.getAvatar());
							}
							rememberMine.setMember_nickname(mNickEditText
									.getText().toString());
							// Replacing the entry lets other screens read the edited record
							// without refetching it.
							UIApplication.getInstance().getObjMap()
									.remove("mine");
							UIApplication.getInstance().getObjMap()
									.put("mine", rememberMine);
							finish();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							// Shows the server's message, or a fallback text when that message is
							// empty.
							ToastUtil
									.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
											: error.getErrMsg());
						}
					}
				}, TAG);
	}

	@Override
	public void reuslt(List<UpyunBean> result, EditText oldText) {
		if (result != null && !result.isEmpty()) {
			String urlUp = result.get(0).getUrl();
			LogUtil.debug(TAG, urlUp);
			if (TextUtils.isEmpty(urlUp)) {
				mLoadDialog.dismiss();
				ToastUtil.showToast(this, "提交失败");
			} else {

				doUpdateNewInfos(urlUp);
			}
		} else {
			mLoadDialog.dismiss();
			ToastUtil.showToast(this, "提交失败");
		}
	}

}
