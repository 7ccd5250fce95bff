/*
 * Lets a user complete their profile (avatar, nickname, sex, birthday and region) and offers a
 * grid of recommended members to follow. onCreate fills the form from the Mine passed in the
 * intent, loads the first page of recommendations and fetches a configurable title. A new avatar
 * arrives through onNewIntent via the shared UIApplication.mMinePhoto. Submitting validates the
 * form in doLogin, uploads that photo if there is one, and the upload callback reuslt then hands
 * the URL to doUpdateNewInfos. A successful update batch-follows every member id still in
 * focusSets, opens MainActivity and finishes this screen.
 */
package com.android.pba.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AccountAddressAdapter;
import com.android.pba.adapter.FocusHeaderAdapter;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TimeDialog;
import com.android.pba.entity.AddressEntity;
import com.android.pba.entity.FocusCommendEntity;
import com.android.pba.entity.IntegralNewbie;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.SharePopup2;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料更新
 */
public class MineInfoActivity extends PBABaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ResultListener {
    private static final String TAG = MineInfoActivity.class.getSimpleName();
    /**
     * Single sign-on value taken from the launching intent; it is written to shared preferences on
     * entry and before the update, and removed again when the upload or the update fails.
     */
    private String sso;
    /**
     * Region picker dialog, rebuilt each time the address row is tapped.
     */
    private Dialog choiceDialog;
    /**
     * Database helper for the region picker, created lazily in displayDialog and closed in
     * onDestroy separately from sqlite.
     */
    private SQLiteManager manager;
    private TextView mAddressTextView, mSureTextView, mGirlTextView,
            mBoyTextView, mBirthTextView;
    private EditText mEditText;
    private ImageView mImageView;
    /**
     * The one sex TextView currently marked selected, so setTextViewSelector can clear it before
     * selecting another.
     */
    private TextView mLastTextView;
    /**
     * Upload task for a newly picked avatar; doLogin replaces it on every submit, and its result
     * comes back through reuslt.
     */
    private PhotoUploadTask upyunTask;
    private TimeDialog timeDialog;
    /**
     * Popup opened from the avatar row to choose a photo.
     */
    private SharePopup2 mChoiceView;
    /**
     * Region ids chosen for province and city: seeded from the Mine in setUpData and overwritten
     * by the region dialog once it has at least two levels selected.
     */
    private String _regionID, _cityID;

    // 默认城市，如果个人中心没有返回的补充
    private String province = "0";
    /**
     * Fallbacks that doUpdateNewInfos uses when no region id is set; because they are "0", they
     * always fail its region check, so the user must pick a region.
     */
    private String city = "0";
    /**
     * Sex code sent to the server: 2 for the girl option, 1 for the boy option, and 2 by default
     * to match the girl option that init preselects.
     */
    private int sex = 2;
    /**
     * Avatar URL used for the update: the freshly uploaded URL, or the existing avatar from the
     * Mine when no new photo was uploaded.
     */
    private String tempHeader;
    private ProgressBar bar;
    /**
     * Database helper used by getAddressNameById to turn region ids into names.
     */
    private SQLiteManager sqlite;
    private Mine mine;
    /**
     * Decoded avatar from onNewIntent, kept so onDestroy can recycle it.
     */
    private Bitmap mBitmap;
    /**
     * Loading dialog shown by onClick before submitting; each path that ends the submit, whether
     * by validation failure, upload failure or server response, dismisses it.
     */
    private LoadDialog mLoadDialog;
    // 推荐关注
    private UnScrollGridView mGridView;
    private FocusHeaderAdapter mAdapter;
    /**
     * Recommendations on the current page; the grid adapter reads this list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<FocusCommendEntity> mList = new ArrayList<FocusCommendEntity>();
    /**
     * Page size for recommendation requests.
     */
    private static int COUNT = 8;
    /**
     * Holds at most one Photo, the latest picked avatar, since onNewIntent clears it before
     * adding.
     */
    private List<Photo> photo = new ArrayList<Photo>();
    /**
     * Recommendation page, starting at 1 and incremented by the switch button.
     */
    private int page = 1;

    private TextView mMineTitleTv;
    /**
     * Member ids that will be batch-followed after a successful update; page 1 recommendations are
     * all added, and grid taps add or remove ids.
     */
    private Set<String> focusSets = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sso = getIntent().getStringExtra("sso");
        mine = (Mine) getIntent().getSerializableExtra("login_mine");
        // Only a non-empty sso overwrites the stored value, so a launch without one keeps whatever
        // was stored before.
        if (!TextUtils.isEmpty(sso)) {
            UIApplication.mSharePreference.putString("sso", sso);
        }
        sqlite = new SQLiteManager(this);
        setContentView(R.layout.activity_info);
        init();
        setUpData();
        initFocusIcon();
        getDataCommendFocus(page, COUNT);

        doTitleContent();
    }

    private void init() {
        initToolbar("我的资料");
        mSureTextView = (TextView) findViewById(R.id.header_menu);
        mSureTextView.setText("跳过");
        //去掉跳过功能
        mSureTextView.setVisibility(View.GONE);
        mEditText = (EditText) findViewById(R.id.nick_name_et);
        mBirthTextView = (TextView) findViewById(R.id.nick_birth_tv);
        mAddressTextView = (TextView) findViewById(R.id.nick_address_tv);
        mGirlTextView = (TextView) findViewById(R.id.girl);
        mBoyTextView = (TextView) findViewById(R.id.boy);
        mImageView = (ImageView) findViewById(R.id.header_image_view);
        mMineTitleTv = (TextView) findViewById(R.id.mine_title_tv);

        bar = (ProgressBar) findViewById(R.id.progressBar);
        mSureTextView.setOnClickListener(this);
        mGirlTextView.setOnClickListener(this);
        mBoyTextView.setOnClickListener(this);
        findViewById(R.id.image_layout).setOnClickListener(this);
        findViewById(R.id.birth_layout).setOnClickListener(this);
        findViewById(R.id.address_layout).setOnClickListener(this);
        findViewById(R.id.in_share).setOnClickListener(this);
        findViewById(R.id.txt_switch).setOnClickListener(this);
        // 初始化popupWindow
        initPopupWindow();
        mLoadDialog = new LoadDialog(this, R.style.loading_dialog_themes);
        // Preselects the girl option so the UI agrees with the default sex value 2 before
        // setUpData may change it.
        setTextViewSelector(mGirlTextView);
        findViewById(R.id.scrollView1).setOnClickListener(this);
    }

    /**
     * 注册协议标题栏内容
     */
    private void doTitleContent() {
        // Fetches a configuration entry and uses its config_content as the page title; an empty
        // value or a parse error leaves the layout's own title in place.
        Map<String, String> param = new HashMap<>();
        param.put("config_id", "20050");
        VolleyManager.getInstance().getWithParams("http://app.service.example/api/config/read/", param, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // Responses that arrive after the activity starts finishing are ignored so that
                // views are not updated on a closing screen.
                if (isFinishing()) {
                    return;
                }

                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String pageTitle = jsonObject.optString("config_content");
                        if (pageTitle != null && !pageTitle.equals("")) {
                            mMineTitleTv.setText(pageTitle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showShortToast(error.getErrMsg());
            }
        },TAG+"_doTitleContent");
        // Registers the same tag the request was sent with on the base activity, so the request is
        // tracked under that name.
        addVolleyTag(TAG+"_doTitleContent");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusView = MineInfoActivity.this.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 初始化推荐图标
     */
    private void initFocusIcon() {
        mGridView = (UnScrollGridView) findViewById(R.id.gridView_icon);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 点击时候去掉背景设置为透明
        // The adapter shares mList and focusSets with this activity, so later changes to either
        // show up after notifyDataSetChanged.
        mAdapter = new FocusHeaderAdapter(this, mList, focusSets);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Requests one page of recommended members, hiding the grid until the request finishes either
     * way.
     */
    private void getDataCommendFocus(final int pageNumber, final int count) {
        mGridView.setVisibility(View.INVISIBLE);
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(pageNumber));
        param.put("count", String.valueOf(count));
        VolleyManager.getInstance().getSigned("http://app.service.example/api/member/commendbydynamic/", param, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }
                mGridView.setVisibility(View.VISIBLE);
                // An empty response leaves the previous page on screen and only shows the "last
                // group" toast; page has already been incremented by the caller.
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    ToastUtils.showShortToast("已经是最后一组");
                } else {
                    Gson gson = new Gson();
                    List<FocusCommendEntity> list = gson.fromJson(response, new TypeToken<List<FocusCommendEntity>>() {
                    }.getType());
                    mList.clear();
                    //代表是第一页
                    if (pageNumber == 1) {
                        for (FocusCommendEntity mFocusCommendEntity : list) {
                            mFocusCommendEntity.setNeed(1);
                            mList.add(mFocusCommendEntity);
                            focusSets.add(mFocusCommendEntity.getMember_id());
                        }
                    } else {
                        mList.addAll(list);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                mGridView.setVisibility(View.VISIBLE);
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "加载失败" : error.getErrMsg());
            }
        },TAG+"_getDataCommendFocus");
        addVolleyTag(TAG+"_getDataCommendFocus");

    }

    /**
     * Reads the newbie points configuration and replaces the contents of the shared
     * UIApplication.integralNewbieList; an empty response leaves the list unchanged, and no error
     * listener is given.
     */
    private void getDataIntegral() {
        Map<String, String> param = new HashMap<>();
        param.put("config_id", "160010");
        VolleyManager.getInstance().getWithParams("http://app.service.example/api/config/readtojson/", param, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    Gson gson = new Gson();
                    List<IntegralNewbie> list = gson.fromJson(response, new TypeToken<List<IntegralNewbie>>() {
                    }.getType());
                    UIApplication.integralNewbieList.clear();

                    UIApplication.integralNewbieList.addAll(list);
                }
            }
        }, null, TAG+"_getDataIntegral");

        addVolleyTag(TAG+"_getDataIntegral");
    }

    /**
     * 关注推荐用户
     */
    private void postDataFocus() {
        // Joins the ids in focusSets with commas and sends one batch request; when the set is
        // empty nothing is sent. For example, the ids 5 and 9 become "5,9", though HashSet gives
        // no fixed order.
        if (focusSets.size() > 0) {
            String[] tems = focusSets.toArray(new String[focusSets.size()]);
            StringBuilder ids = new StringBuilder("");
            // Appends every id except the last with a trailing comma, so the final id is added
            // alone and the string never ends in a comma.
            for (int i = 0; i < tems.length - 1; i++) {
                ids.append(tems[i]).append(",");
            }
            ids.append(tems[tems.length - 1]);
            postDataFocus(ids.toString());
        }

    }

    /**
     * 关注推荐用户
     */
    private void postDataFocus(String ids) {
        // Sends the comma-separated ids as follow_member_ids in a signed request with no response
        // or error listener, so the result is not checked.
        Map<String, String> param = new HashMap<>();
        param.put("follow_member_ids", ids);
        VolleyManager.getInstance().getSigned("http://app.service.example/api/member/batchfollow/", param, null,
                null,TAG+"_postDataFocus");

        addVolleyTag(TAG+"_postDataFocus");
    }

    /**
     * 为界面显示数据
     */
    private void setUpData() {
        // With no Mine the form keeps its layout defaults and the region ids stay unset.
        if (mine != null) {
            mEditText.setText(TextUtils.isEmpty(mine.getMember_nickname()) ? "" : mine
                    .getMember_nickname());

            if (!TextUtils.isEmpty(mine.getBirthday())) {
                // The stored birthday carries a time part: "1990-05-01 00:00:00" splits on the
                // space to "1990-05-01", and the placeholder "0000-00-00" is shown as blank so the
                // user must pick a date.
                String birth[] = mine.getBirthday().split(" ");
                Logger.logInfo(TAG, "-- the birth is: " + birth[0]);
                mBirthTextView.setText(TextUtils.isEmpty(birth[0]) || birth[0].equals("0000-00-00") ? "" : birth[0]);
            }
            String provinceName = getAddressNameById(mine.getProvince_id());
            String cityName = getAddressNameById(mine.getCity_id());
            StringBuilder sb = new StringBuilder();
            // Province and city names are joined with no separator, so names "A" and "B" show as
            // "AB"; an id that is empty or has no matching row adds nothing.
            sb.append(TextUtils.isEmpty(provinceName) ? "" : provinceName).append(
                    TextUtils.isEmpty(cityName) ? "" : cityName);
            mAddressTextView.setText(TextUtils.isEmpty(sb.toString()) ? "" : sb.toString());
            getSexById(mine.getSex().trim());
            String imageUrl = mine.getAvatar();
            Logger.logInfo(TAG, "--- the url of image: " + imageUrl);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().displayCircleImage(this, imageUrl, mImageView);
            }
            // Seeds the region ids from the profile so an existing region passes validation
            // without reopening the picker.
            _regionID = mine.getProvince_id();
            _cityID = mine.getCity_id();
        }
    }

    /**
     * 设置性别数据
     */
    private void getSexById(String sexId) {
        // An empty code leaves sex and the selection unchanged; any other numeric code is stored
        // in sex, but only "1" and "2" move the selection.
        if (!TextUtils.isEmpty(sexId)) {
            sex = Integer.parseInt(sexId);

            if (sexId.equals("2")) {
                setTextViewSelector(mGirlTextView);
            } else if (sexId.equals("1")) {
                setTextViewSelector(mBoyTextView);
            }
        }

    }

    /**
     * 根据地区id查询地区名称
     */
    private String getAddressNameById(String id) {
        // Returns null for an empty id and an empty string when no tb_region row matches;
        // otherwise it returns the region_name of the first row found.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String address = "";

        String sql = "SELECT * FROM tb_region WHERE region_id=?";
        List<HashMap<String, String>> list = sqlite.queryRecord(sql, id);
        if (list != null && !list.isEmpty()) {
            address = list.get(0).get("region_name");
            Logger.logInfo(TAG, address);
        }
        return address;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (UIApplication.mMinePhoto != null) {
            // Swaps the photo's path for the compressed copy, so the later rotation and upload
            // both work on the compressed file.
            String newImagePath = ImageUtils.compressImage(UIApplication.mMinePhoto.get_data(), 1);
            UIApplication.mMinePhoto.set_data(newImagePath);
            if (!TextUtils.isEmpty(UIApplication.mMinePhoto.getOrientation())) {
                int orientation = Integer.parseInt(UIApplication.mMinePhoto.getOrientation());
                Logger.logInfo(TAG, "图片旋转角度: " + orientation);

                // A non-zero orientation is applied by drawing the bitmap through a rotation
                // matrix, so the saved file is already upright.
                if (orientation != 0) {    //处理带有旋转角度的图片
                    Matrix m = new Matrix();
                    Bitmap b = BitmapFactory.decodeFile(UIApplication.mMinePhoto.get_data());
                    int width = b.getWidth();
                    int height = b.getHeight();
                    m.setRotate(orientation);// 旋转得角度
                    Bitmap bb = Bitmap.createBitmap(b, 0, 0, width, height, m, true);// 旋转图片
                    // 保存图片的路径
                    FileOutputStream fos;

                    try {
                        // The rotated file is named from the orientation: an orientation of 90
                        // gives imageDir + "90i.jpg".
                        File file = new File(FileUtil.imageDir
                                + UIApplication.mMinePhoto.getOrientation() + "i.jpg");
                        fos = new FileOutputStream(file);
                        // The path is switched and the orientation reset to "0" only when the JPEG
                        // write succeeds; otherwise the unrotated compressed path stays in use.
                        if (bb.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                            UIApplication.mMinePhoto.set_data(FileUtil.imageDir
                                    + UIApplication.mMinePhoto.getOrientation() + "i.jpg");
                            UIApplication.mMinePhoto.setOrientation(String.valueOf(0));
                            Logger.logInfo(TAG, "旋转后的图片地址: " + FileUtil.imageDir
                                    + UIApplication.mMinePhoto.getOrientation() + "i.jpg");
                        }
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 加载图片并显示为圆形头像
            mBitmap = BitmapFactory.decodeFile(UIApplication.mMinePhoto.get_data());
            // Shows the avatar as a circle; mBitmap is kept so onDestroy can recycle it.
            mImageView.setImageBitmap(CommonUtils.toCircleBitmap(MineInfoActivity.this, mBitmap));
            if (!photo.isEmpty()) {
                photo.clear();
            }
            photo.add(UIApplication.mMinePhoto);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the decoded avatar unless it has already been recycled.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        // 删除临时缩略图
        FileUtil.deleteRecursively(FileUtil.getTempDir());

        // Clears the shared mInfoPhoto and closes both database helpers; manager is null unless
        // the region picker was opened.
        UIApplication.mInfoPhoto = null;
        if (sqlite != null) {
            sqlite.close();
        }
        if (manager != null) {
            manager.close();
        }
    }

    /**
     * 初始化popupWindow
     */
    private void initPopupWindow() {
        // Popup used to pick a new avatar, anchored to the main layout view.
        mChoiceView = new SharePopup2(this, "fromMine", "yes", findViewById(R.id.main));
    }

    /**
     * 给textview设置选中状态
     */
    private void setTextViewSelector(TextView textView) {
        // Keeps at most one sex option selected by clearing the previous one before selecting the
        // new one.
        if (mLastTextView != null) {
            mLastTextView.setSelected(false);
        }
        textView.setSelected(true);
        mLastTextView = textView;
    }

    /**
     * 初始化又拍云上传任务
     */
    private void initUpyunTask() {
        // A fresh task per submit, with this activity as its listener so reuslt receives the
        // uploaded URLs.
        upyunTask = new PhotoUploadTask();
        upyunTask.setResultListener(this);
    }

    /**
     * 获取并显示所有选项
     */
    private void displayDialog(String fatherId) {
        choiceDialog = new Dialog(this, R.style.myDialog);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_choicelocation_detail, null);
        choiceDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(UIApplication.getInstance(), 500.0F)));
        // 从数据库获取地址
        List<AddressEntity> list = new ArrayList<>();
        if (manager == null) {
            manager = new SQLiteManager(this);
        }
        // Each tb_region row whose parent_id matches becomes an AddressEntity with its region_id
        // and region_name.
        List<HashMap<String, String>> maps = manager.queryRecord("SELECT * FROM tb_region WHERE parent_id=?", fatherId);
        for (HashMap<String, String> map : maps) {
            AddressEntity entity = new AddressEntity();
            entity.setId(map.get("region_id").toString());
            entity.setName(map.get("region_name").toString());
            list.add(entity);
        }
        final ListView listView = (ListView) choiceDialog.getWindow().findViewById(R.id.dialog_list_locationList);
        TextView titleView = (TextView) choiceDialog.getWindow().findViewById(R.id.dialog_tv_title);
        // The adapter receives the dialog and its title view and, with type 1, builds the
        // selection that getResultList returns on dismiss.
        final AccountAddressAdapter adapter = new AccountAddressAdapter(this, list, choiceDialog, titleView);
        adapter.setType(1);
        listView.setAdapter(adapter);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        choiceDialog.setCancelable(true);
        choiceDialog.show();

        choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                // Dismissing with no selection or only one level keeps the earlier region;
                // otherwise the first two entries give the province and city ids, and all names
                // are joined for display.
                List<AddressEntity> results = adapter.getResultList();
                if (results == null || results.isEmpty())
                    return;
                if (results.isEmpty()||results.size() == 1)
                    return;

                _regionID = results.get(0).getId();
                _cityID = results.get(1).getId();
                StringBuffer buffer = new StringBuffer();
                for (AddressEntity entity : results) {
                    buffer.append(entity.getName());
                }
                mAddressTextView.setText(buffer.toString());
            }
        });
    }

    /**
     * Checks the form before submitting; each failing check shows a toast and dismisses the
     * loading dialog that onClick opened.
     */
    private void doLogin() {
        // Only an exactly empty nickname is rejected; whitespace passes this check.
        if ("".equals(mEditText.getText().toString())) {
            ToastUtils.showShortToast("昵称请一定要填");
            mLoadDialog.dismiss();
        } else {
            String birth = mBirthTextView.getText().toString();
            String province = _regionID;
            String city = _cityID;
            if (TextUtils.isEmpty(birth)) {
                ToastUtils.showShortToast("请设置生日");
                mLoadDialog.dismiss();
            } else if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
                    || province.equals(String.valueOf(0)) || city.equals(String.valueOf(0))) {
                ToastUtils.showShortToast("请设置地区");
                mLoadDialog.dismiss();
            } else {
                // An avatar is required: either a newly picked photo, which is uploaded first and
                // continues in reuslt, or an existing avatar on the Mine, which goes straight to
                // doUpdateNewInfos with no URL.
                if (UIApplication.mMinePhoto != null || (mine != null && !TextUtils.isEmpty(mine.getAvatar()))) {
                    if (UIApplication.mMinePhoto != null) {
                        if (upyunTask != null) {
                            upyunTask = null;
                        }
                        initUpyunTask();
                        Map<String, Photo> map = new HashMap<>();
                        // The upload map is keyed by the photo's local path, which holds the
                        // compressed or rotated file set in onNewIntent.
                        map.put(UIApplication.mMinePhoto.get_data(), UIApplication.mMinePhoto);
                        // 上传头像
                        upyunTask.execute(map);
                    } else {
                        doUpdateNewInfos(null);
                    }
                } else {
                    ToastUtils.showShortToast("请设置头像");
                    mLoadDialog.dismiss();
                    return;
                }
            }
        }
    }

    /**
     * Sends the profile update. headerUrl is the newly uploaded URL, or null to fall back to the
     * Mine's avatar; the checks repeat doLogin's because this method is also reached from the
     * upload callback.
     */
    private void doUpdateNewInfos(String headerUrl) {
        tempHeader = headerUrl;
        Logger.logWarn(TAG, "---进入函数时候--- " + tempHeader);
        if (TextUtils.isEmpty(tempHeader)) {
            if (mine == null || TextUtils.isEmpty(mine.getAvatar())) {
                ToastUtils.showShortToast("请设置头像");
                mLoadDialog.dismiss();
                return;
            } else {
                tempHeader = mine.getAvatar();
                Logger.logWarn(TAG, "---如果用户没有设置头像的时候--- " + tempHeader);
            }
        }

        String birth = mBirthTextView.getText().toString();
        String province = _regionID;
        String city = _cityID;
        // Empty region ids fall back to the "0" defaults, which the check below rejects.
        if (TextUtils.isEmpty(_regionID)) {
            province = MineInfoActivity.this.province;
        }
        if (TextUtils.isEmpty(_cityID)) {
            city = MineInfoActivity.this.city;
        }
        if (TextUtils.isEmpty(birth)) {
            ToastUtils.showShortToast("请设置生日");
            mLoadDialog.dismiss();
        } else if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
                || province.equals(String.valueOf(0)) || city.equals(String.valueOf(0))) {
            ToastUtils.showShortToast("请设置地区");
            mLoadDialog.dismiss();
        } else {
            // 添加sso值到SharePreference  (第三方登陆重要参数)
            if (!TextUtils.isEmpty(sso)) {
                Logger.logError(TAG, "---上传的时候SSO");
                UIApplication.mSharePreference.putString("sso", sso);
            }

            Map<String, String> map = new HashMap<>();
            map.put("avatar", TextUtils.isEmpty(tempHeader) ? "" : tempHeader);
            map.put("province_id", TextUtils.isEmpty(province) ? "0" : province);
            map.put("city_id", TextUtils.isEmpty(city) ? "0" : city);
            // 个人资料中将名字传递给后台
            if (mine == null || !mEditText.getText().toString().equals(mine.getMember_nickname())) {
                map.put("member_nickname", mEditText.getText().toString());
            }

            map.put("sex", String.valueOf(sex));
            // The server stores a date and time, so midnight is appended: "1990-05-01" becomes
            // "1990-05-01 00:00:00".
            map.put("birthday", birth + " 00:00:00");
            VolleyManager.getInstance().post("https://app.service.example/api/my/updatememberinfo/", map,
                    new ResponseListener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (isFinishing()) {
                                return;
                            }
                            mLoadDialog.dismiss();
                            String point = JsonParser.parsePoint(response);
                            // Points reported by the server are added to the toast: a point value
                            // of "5" shows "+5资料已完善", and an empty or "0" value shows the text
                            // without points.
                            ToastUtils.showPointAndTipToast(TextUtils.isEmpty(point) || point.trim().equals("0") ? "资料已完善" : "+" + point + "资料已完善", "开启神秘之旅!");
                            // Follows the chosen recommendations only after the profile was saved,
                            // then opens MainActivity with the mineinfo action and finishes this
                            // screen.
                            postDataFocus();
                            Intent intent = new Intent(MineInfoActivity.this, MainActivity.class);
                            intent.setAction("intent.action.mineinfo");
                            startActivity(intent);
                            finish();
                        }
                    }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    if (isFinishing()) {
                        return;
                    }
                    mLoadDialog.dismiss();
                    // A failed update clears the stored sso so the next sign-in does not reuse it.
                    if (!TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"))) {
                        UIApplication.mSharePreference.remove("sso");
                    }
                    String errMsg = "";
                    if (!TextUtils.isEmpty(error.getErrMsg())) {
                        errMsg = error.getErrMsg();
                    } else {
                        errMsg = "完善资料失败";
                    }
                    ToastUtils.showShortToast(errMsg);
                }
            },TAG+"_doUpdateNewInfos");

            addVolleyTag(TAG+"_doUpdateNewInfos");
        }

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusView = MineInfoActivity.this.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (v.getId()) {
            case R.id.image_layout:
                mChoiceView.show();
                break;
            case R.id.birth_layout:
                setBirthday();
                keybordDismiss();
                break;
            case R.id.address_layout:
                // "1" is passed as the parent id to list the top level of the region tree.
                String id = "1";
                displayDialog(id);
                break;
            case R.id.boy:
                setTextViewSelector(mBoyTextView);
                sex = 1;
                break;
            case R.id.girl:
                setTextViewSelector(mGirlTextView);
                sex = 2;
                break;
            case R.id.txt_switch:
                // Moves to the next recommendation page; the increment happens even if the server
                // then returns nothing.
                page += 1;
                getDataCommendFocus(page, COUNT);
                break;
            case R.id.in_share:
                // Shows the loading dialog before validation; doLogin and the later callbacks are
                // responsible for dismissing it.
                mLoadDialog.show();
                doLogin();
                break;
            case R.id.sure_text:
                mLoadDialog.show();
                doLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 设置生日
     */
    private void setBirthday() {
        // The date dialog and its listener are built on first use and reused afterwards, so an
        // earlier choice carries over.
        if (timeDialog == null) {
            timeDialog = new TimeDialog(this);
            timeDialog.setOnTimeSelectorListener(new TimeDialog.OnTimeSelectorListener() {

                @Override
                public void onTimeSelected(String year, String month, String day) {
                    // The selected parts are joined with dashes as year-month-day, the format
                    // setUpData shows and doUpdateNewInfos sends.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(year).append("-").append(month).append("-");
                    buffer.append(day);
                    mBirthTextView.setText(buffer.toString());
                }
            });
        }

        timeDialog.show();
    }

    /**
     * 收起软键盘
     */
    private void keybordDismiss() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 又拍上传数据回调
     */
    @Override
    public void reuslt(List<UpyunBean> result, EditText editText) {
        // Only the first upload result's URL is used; an empty list or an empty URL counts as a
        // failed upload, which dismisses the loading dialog and clears the stored sso.
        if (result != null && !result.isEmpty()) {
            String url = result.get(0).getUrl();
            if (TextUtils.isEmpty(url)) {
                mLoadDialog.dismiss();
                ToastUtils.showToast(this, "头像上传失败");
                if (!TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"))) {
                    UIApplication.mSharePreference.remove("sso");
                }
            } else {
                doUpdateNewInfos(url);
            }
        } else {
            mLoadDialog.dismiss();
            ToastUtils.showToast(this, "头像上传失败");
            if (!TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"))) {
                UIApplication.mSharePreference.remove("sso");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a recommendation flips its check mark and adds or removes its member id in
        // focusSets, so the batch follow matches the visible marks.
        FocusCommendEntity mFocusCommendEntity = mList.get(position);
        if (((ImageView) view.findViewById(R.id.imageView_hook)).getVisibility() == View.VISIBLE) {
            ((ImageView) view.findViewById(R.id.imageView_hook)).setVisibility(View.INVISIBLE);

            focusSets.remove(mFocusCommendEntity.getMember_id());
        } else {
            ((ImageView) view.findViewById(R.id.imageView_hook)).setVisibility(View.VISIBLE);
            focusSets.add(mFocusCommendEntity.getMember_id());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen with back is blocked with a toast unless the Mine stored in the
        // application object map passes the checks below, including a non-empty avatar and
        // nickname and province and city ids that are non-empty and not "0".
        Mine mMine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (mMine != null && !TextUtils.isEmpty(mMine.getAvatar()) && !TextUtils.isEmpty(mMine.getMember_nickname()) && !TextUtils.isEmpty(mMine.getProvince_id()) && !TextUtils.isEmpty(mMine.getCity_id())
                && !mMine.getProvince_id().equals("0") && !mMine.getCity_id().equals("0") && !CommonUtils.isProfileComplete(mMine)) {
            super.onBackPressed();
        } else {
            ToastUtils.showShortToast("你还未完善资料");
        }
    }
}
