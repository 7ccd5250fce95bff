/*
 * Collects and submits a new member's profile (nickname, birthday, region, sex and avatar), and
 * shows a pageable grid of recommended members whose ids can be ticked. onCreate fills the views
 * from the Mine passed in the Intent, looking up region names in the local tb_region table, and
 * starts two Volley requests: one for the page title text and one for the recommendations. A new
 * avatar arrives through onNewIntent in UIApplication.cityPhotoA, where it is compressed and
 * turned upright. Submitting first validates the form; with a new photo it runs ImageUploadTask,
 * whose onUploadResult callback passes the uploaded URL to updateMemberInfo, and otherwise it
 * calls updateMemberInfo directly with the existing avatar. A successful POST opens MainActivity
 * and finishes this screen.
 */
package com.android.pba;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.FocusCommendAdapter;
import com.android.pba.adapter.LocationAdapter;
import com.android.pba.common.BirthdayPicker;
import com.android.pba.common.JsonParser;
import com.android.pba.network.ApiRequest;
import com.android.pba.network.RequestManager;
import com.android.pba.db.SQLiteManager;
import com.android.pba.entity.AddressEntity;
import com.android.pba.entity.FocusCommendEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.AppPaths;
import com.android.pba.util.DateUtil;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.ImageOptions;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息页面
 */

public class MineInfoActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BirthdayPicker.BirthdayPickerListener, UploadCallback {

    private static final String TAG = MineInfoActivity.class.getSimpleName();

    /**
     * Number of recommended members asked for per request; it is sent as the "count" parameter
     * alongside the current page.
     */
    private static int PAGE_SIZE = 8;

    private GuidePopup imageChooser;
    private TextView selectedSexView;

    private Mine mine;// 登录时传入的用户资料
    /**
     * Sex code sent to the server: 1 for boy and 2 for girl, as set by the sex buttons; the
     * default of 2 matches the girl button being selected in initViews.
     */
    private int sex = 2;

    MineInfoActivity activity;
    private Context context;

    private ImageView headerImage;

    private Bitmap headerBitmap;

    private TextView sureText, girlText, boyText;

    private BirthdayPicker birthPicker;

    private EditText nickNameEdit;

    private TextView birthText;
    private TextView addressText;

    private Dialog locationDialog;

    /**
     * Used by updateMemberInfo in place of an empty province id; because "0" fails the region
     * check there, an empty id still ends in the "set region" toast.
     */
    private String defaultProvinceId = "0";
    private String defaultCityId = "0";

    private String provinceId;
    private String cityId;

    /**
     * Token read from the "sso" Intent extra; it is stored in UIApplication.utils on create and
     * again just before the profile POST, and the stored value is removed when the upload or the
     * POST fails.
     */
    private String ssoToken;

    // 定义数据库操作的对象
    private SQLiteManager dbManager;
    /**
     * Created lazily on the first opening of the region dialog and closed in onDestroy; it is
     * separate from dbManager, which is used for region-name lookups.
     */
    private SQLiteManager regionDbManager;

    // 上传头像任务对象
    private ImageUploadTask uploadTask;

    /**
     * Avatar URL sent with the profile POST; it is a field because getParams reads it only when
     * Volley builds the request body.
     */
    private String avatarUrl;

    private FocusCommendAdapter gridAdapter;
    private UnScrollGridView iconGridView;

    private LoadingDialog loadingDialog;

    private RequestQueue requestQueue;

    // 这个是关注推荐的数据
    private List<FocusCommendEntity> commendList = new ArrayList<FocusCommendEntity>();

    private TextView titleText;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup order matters: initViews must run before fillUserInfo, which writes into those
        // views, and initGridView must run before loadCommends, whose callbacks use iconGridView
        // and gridAdapter.
        requestQueue = RequestManager.getQueue();

        activity = this;
        context = this;

        // 获取传入的参数
        ssoToken = getIntent().getStringExtra("sso");
        mine = (Mine) getIntent().getSerializableExtra("login_mine");

        if (!TextUtils.isEmpty(ssoToken)) {

            LogUtil.info(TAG, "---SSO received");
            UIApplication.utils.putValue("sso", ssoToken);
        }

        // 获取数据库管理对象
        dbManager = new SQLiteManager(this);

        setContentView(R.layout.activity_info);

        initViews();

        fillUserInfo();

        initGridView();

        loadCommends(page, PAGE_SIZE);

        loadConfig();
    }

    private void initViews() {
        TextView headerTitle = (TextView) findViewById(R.id.header_name);
        headerTitle.setText("我的资料");

        findViewById(R.id.back_layout).setVisibility(View.GONE);
        findViewById(R.id.back_btn).setVisibility(View.GONE);

        sureText = (TextView) findViewById(R.id.sure_text);
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        sureText.setText("跳过");
        sureText.setVisibility(View.GONE);

        nickNameEdit = (EditText) findViewById(R.id.nick_name_et);
        birthText = (TextView) findViewById(R.id.nick_birth_tv);
        addressText = (TextView) findViewById(R.id.nick_address_tv);
        girlText = (TextView) findViewById(R.id.girl);
        boyText = (TextView) findViewById(R.id.boy);

        headerImage = (ImageView) findViewById(R.id.header_image_view);

        titleText = (TextView) findViewById(R.id.mine_title_tv);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        sureText.setOnClickListener(this);
        girlText.setOnClickListener(this);
        boyText.setOnClickListener(this);
        findViewById(R.id.image_layout).setOnClickListener(this);
        findViewById(R.id.birth_layout).setOnClickListener(this);
        findViewById(R.id.address_layout).setOnClickListener(this);
        findViewById(R.id.in_share).setOnClickListener(this);
        findViewById(R.id.txt_switch).setOnClickListener(this);

        initPickers();

        loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);

        // 默认点击女生
        setSelectedSexView(girlText);

        findViewById(R.id.scrollView1).setOnClickListener(this);
    }

    /**
     * Fetches one server config entry and, when it has non-empty content, uses it as the text of
     * the title view.
     */
    private void loadConfig() {

        ApiRequest request = ApiRequest.newInstance();
        request.setUrl("http://mobile.service.example/api/config/read/");
        request.addParam("config_id", "20050");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, request.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Bodies that are empty, "[]" or "null" are skipped, so the layout's default title
                // stays.
                if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {

                    String title = null;

                    try {

                        JSONObject json = new JSONObject(response);
                        // optString gives "" when the key is missing, so the check below leaves
                        // the title unchanged in that case.
                        title = json.optString("config_content");

                        if (title != null && !title.equals("")) titleText.setText(title);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtil.show(error.b());
            }
        });

        requestQueue.add(stringRequest);
    }

    // 隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard on any touch that reaches the activity itself, then falls
        // through to the default handling.
        InputMethodManager imm = (InputMethodManager) getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    // 初始化GridView.
    private void initGridView() {
        iconGridView = (UnScrollGridView) findViewById(R.id.gridView_icon);

        iconGridView.setSelector(new ColorDrawable(0));

        // The adapter gets the same list and id set that loadCommends and onItemClick change
        // later, so refreshing it only needs notifyDataSetChanged.
        gridAdapter = new FocusCommendAdapter(this, commendList, selectedMemberIds);

        iconGridView.setAdapter(gridAdapter);

        iconGridView.setOnItemClickListener(this);

    }

    // 记录当前好友推荐显示的是第几组.
    private int page = 1;

    // 记录选中的用户id.
    private Set<String> selectedMemberIds = new HashSet<String>();

    // 获取关注推荐数据.
    private void loadCommends(final int pageIndex, int pageCount) {
        iconGridView.setVisibility(View.INVISIBLE);

        RequestQueue requestQueue = RequestManager.getQueue();
        StringRequest stringRequest;
        ApiRequest apiRequest = ApiRequest.newInstance();

        apiRequest.setUrl("http://mobile.service.example/api/member/commendbydynamic/");
        apiRequest.addParam("page", String.valueOf(pageIndex));
        apiRequest.addParam("count", String.valueOf(pageCount));
        stringRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                iconGridView.setVisibility(View.VISIBLE);

                // An empty page keeps the previous list on screen and only shows a toast; page has
                // already been incremented by the caller, so the next tap asks for the page after
                // it.
                if (ApiRequest.isEmptyResult(response)) {
                    ToastUtil.show("已经是最后一组");
                } else {
                    List<FocusCommendEntity> followList = new Gson().fromJson(response, new TypeToken<List<FocusCommendEntity>>() {
                    }.getType());

                    // Cleared and refilled in place, not reassigned, because the adapter was built
                    // with this same list instance.
                    commendList.clear();

                    // Only the first page comes pre-selected: each entry is flagged with
                    // setNeed(1) and its member id goes into selectedMemberIds. Later pages are
                    // shown unselected, and ids picked on earlier pages stay in the set.
                    if (pageIndex == 1) {
                        for (FocusCommendEntity entity : followList) {
                            entity.setNeed(1);
                            commendList.add(entity);
                            selectedMemberIds.add(entity.getMember_id());
                        }
                    } else {
                        commendList.addAll(followList);
                    }
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                iconGridView.setVisibility(View.VISIBLE);
                ToastUtil.show(TextUtils.isEmpty(arg0.b()) ? "加载失败" : arg0.b());
            }
        });
        requestQueue.add(stringRequest);
    }

    // 填充用户原有的资料
    private void fillUserInfo() {

        // Copies the incoming profile into the form; with no Mine extra, the form keeps its empty
        // fields and the default girl selection.
        if (mine != null) {

            nickNameEdit.setText(TextUtils.isEmpty(mine.getMember_nickname()) ? "" : mine.getMember_nickname());

            // 服务器返回的结果是带时间的，需要对数据分割处理
            if (!TextUtils.isEmpty(mine.getBirthday())) {

                // The server sends a date with a time part, for example "1990-05-01 00:00:00",
                // which splits into "1990-05-01"; a "0000-00-00" date is shown as empty so the
                // user must pick one.
                String result[] = mine.getBirthday().split(" ");

                LogUtil.debug(TAG, "-- the birth is: " + result[0]);

                birthText.setText(TextUtils.isEmpty(result[0]) ? "" : result[0].equals("0000-00-00") ? "" : result[0]);
            }

            String provinceName = getRegionName(mine.getProvince_id());
            String cityName = getRegionName(mine.getCity_id());

            // Joins province and city names with no separator, for example "A" and "B" become
            // "AB"; a name that is missing or has no match adds nothing.
            String addressName = (TextUtils.isEmpty(provinceName) ? "" : provinceName) + (TextUtils.isEmpty(cityName) ? "" : cityName);

            addressText.setText(TextUtils.isEmpty(addressName) ? "" : addressName);

            setSex(mine.getSex().trim());

            LogUtil.debug(TAG, "--- the url of image: " + mine.getAvatar());

            if (!TextUtils.isEmpty(mine.getAvatar())) {

                UIApplication.imageLoader.displayImage(mine.getAvatar(), headerImage, UIApplication.circleDisplayOptions, new ImageOptions());
            }

            // The ids are copied into the fields that submitInfo and updateMemberInfo validate, so
            // an existing region passes without reopening the dialog.
            provinceId = mine.getProvince_id();
            cityId = mine.getCity_id();
        }
    }

    // 设置性别选择
    private void setSex(String sexStr) {

        // Any numeric code is stored in sex, but only "2" and "1" change the selected button;
        // other codes leave the button as it was.
        if (!TextUtils.isEmpty(sexStr)) {

            sex = Integer.parseInt(sexStr);

            if (sexStr.equals("2")) {

                setSelectedSexView(girlText);
            } else if (sexStr.equals("1")) {

                setSelectedSexView(boyText);
            }
        }
    }

    // 根据地区代码获取地区名字
    private String getRegionName(String regionId) {

        // Returns null for an empty id, "" when no row matches, and otherwise the region_name of
        // the first matching row.
        String result = null;

        if (TextUtils.isEmpty(regionId)) return result;

        String sql = "SELECT * FROM tb_region WHERE region_id=?";

        List<HashMap<String, String>> data = dbManager.queryRecord(sql, regionId);

        result = "";

        if (data != null && !data.isEmpty()) {

            result = data.get(0).get("region_name");

            LogUtil.debug(TAG, result);
        }
        return result;
    }

    // 接收新的Intent时处理选中的头像
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // 获得当前拍摄或者选中的图片
        if (UIApplication.cityPhotoA != null) {

            // 压缩图片
            String ddstPath = ImageCompressor.compress(UIApplication.cityPhotoA.get_data(), 1);

            UIApplication.cityPhotoA.set_data(ddstPath);

            // 获取当前图片的旋转角度
            int degress = 0;

            if (!TextUtils.isEmpty(UIApplication.cityPhotoA.getOrientation())) {

                // The orientation is parsed as a whole number of degrees; a value of 0 skips the
                // rotate-and-save step.
                degress = Integer.parseInt(UIApplication.cityPhotoA.getOrientation());

                LogUtil.debug(TAG, "图片旋转角度: " + degress);

                // 将图片旋转到正常角度
                if (degress != 0) {

                    Matrix matrix = new Matrix();

                    Bitmap temp = BitmapFactory.decodeFile(UIApplication.cityPhotoA.get_data());

                    int width = temp.getWidth();
                    int height = temp.getHeight();

                    matrix.setRotate(degress);// 旋转角度计算

                    // 创建新图
                    Bitmap resultBitmap = Bitmap.createBitmap(temp, 0, 0, width, height, matrix, true);

                    try {
                        // 将新图保存至本地sdcard
                        File file = new File(AppPaths.imageDir + UIApplication.cityPhotoA.getOrientation() + "i" + ".jpg");

                        FileOutputStream fos = new FileOutputStream(file);

                        try {
                        // Only a successful JPEG write (quality 100) points the photo at the new
                        // file and resets its orientation to "0", so the rotation is not applied
                        // twice; if the write fails, the unrotated compressed file stays in use.
                        if (resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                            // 此时返回值为rotate图片的本地绝对地址
                            UIApplication.cityPhotoA.set_data(AppPaths.imageDir + UIApplication.cityPhotoA.getOrientation() + "i" + ".jpg");

                            // 重置图片的旋转角度为0
                            UIApplication.cityPhotoA.setOrientation(String.valueOf(0));

                            LogUtil.debug(TAG, "旋转后的图片地址: " + AppPaths.imageDir + UIApplication.cityPhotoA.getOrientation() + "i" + ".jpg");
                        }
                        } finally {
                            try {

                                fos.close();
                            } catch (IOException e) {

                                e.printStackTrace();
                            }
                        }
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }
                }
            }

            // Kept in a field so onDestroy can recycle it; the view gets a separate round copy.
            headerBitmap = BitmapFactory.decodeFile(UIApplication.cityPhotoA.get_data());

            headerImage.setImageBitmap(DateUtil.toRoundBitmap(headerBitmap));

            if (!photoList.isEmpty()) photoList.clear();

            // 存入集合
            photoList.add(UIApplication.cityPhotoA);
        }
    }

    // 存储选中的照片
    private List<Photo> photoList = new ArrayList<Photo>();

    @Override
    protected void onDestroy() {
        // Frees the header bitmap, deletes the temporary directory, clears
        // UIApplication.currentPhoto and closes both database helpers.
        super.onDestroy();

        // 释放bitmap对象
        if (headerBitmap != null && !headerBitmap.isRecycled()) headerBitmap.recycle();

        // 删除临时文件
        AppPaths.deleteDir(AppPaths.getTempDir());

        UIApplication.currentPhoto = null;

        // 关闭数据库连接
        if (dbManager != null) dbManager.close();
        if (regionDbManager != null) regionDbManager.close();

        System.gc();
    }

    private void initPickers() {

        // The birthday picker starts at a fixed date in 1995 and reports back through
        // onBirthdaySelected, since this activity is its listener.
        imageChooser = new GuidePopup(this, "fromMine", "yes", findViewById(R.id.main));

        birthPicker = BirthdayPicker.getInstance(this);
        GregorianCalendar currentDate = new GregorianCalendar(1995, 1, 1);
        birthPicker.setDate(currentDate);
        birthPicker.prepare();
        birthPicker.setListener(this);
    }

    // 改变性别选中
    private void setSelectedSexView(TextView view) {
        if (selectedSexView != null) {
            selectedSexView.setSelected(false);
        }
        view.setSelected(true);
        selectedSexView = view;
    }

    // 初始化多文件上传任务异步
    private void initUploadTask() {

        // A new task is created for every submit, and this activity is its callback, so
        // onUploadResult continues the submit once the upload ends.
        uploadTask = new ImageUploadTask();

        uploadTask.setCallback(this);
    }

    /**
     * Opens a list of child regions of parentId, read from tb_region. When the dialog closes, the
     * first two selected items become provinceId and cityId and their names become the address
     * text.
     */
    private void showLocationDialog(String parentId) {
        locationDialog = new Dialog(this, R.style.myDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_choicelocation_detail, null);
        int heightInDp = 500;
        // A fixed 500dp height is converted to pixels so the list is the same physical height on
        // every screen density.
        int heightInPx = DensityUtil.dip2px(UIApplication.getInstance(), heightInDp);
        locationDialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightInPx));

        List<AddressEntity> items = new ArrayList<AddressEntity>();
        if (regionDbManager == null) regionDbManager = new SQLiteManager(this);
        String sql = "SELECT * FROM tb_region WHERE parent_id=?";
        List<HashMap<String, String>> data = regionDbManager.queryRecord(sql, parentId);

        for (HashMap<String, String> hashMap : data) {
            AddressEntity item = new AddressEntity();
            item.setId(hashMap.get("region_id").toString());
            item.setName(hashMap.get("region_name").toString());
            items.add(item);
        }

        ListView itemsList = (ListView) locationDialog.getWindow().findViewById(R.id.dialog_list_locationList);

        TextView titleText = (TextView) locationDialog.getWindow().findViewById(R.id.dialog_tv_title);

        final LocationAdapter adapter = new LocationAdapter(this, items, locationDialog, titleText);

        adapter.setLevel(1);

        itemsList.setAdapter(adapter);

        itemsList.setHeaderDividersEnabled(false);
        itemsList.setFooterDividersEnabled(false);

        locationDialog.setCancelable(true);
        locationDialog.show();

        locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

                List<AddressEntity> currentItems = adapter.getSelectedItems();

                // With fewer than two selected items the earlier province, city and address text
                // stay unchanged, so closing the dialog halfway keeps the old region.
                if (currentItems == null || currentItems.isEmpty() || currentItems.isEmpty() || currentItems.size() == 1) { return; }

                provinceId = currentItems.get(0).getId();
                cityId = currentItems.get(1).getId();

                StringBuffer buffer = new StringBuffer();

                for (AddressEntity item : currentItems)
                    buffer.append(item.getName());

                addressText.setText(buffer.toString());
            }
        });

    }

    /**
     * Validates the form and, if it passes, either uploads the new avatar or submits straight
     * away. The caller has already shown loadingDialog, so every early return dismisses it.
     */
    private void submitInfo() {

        // 昵称、生日、地区、头像都必须设置
        if (TextUtils.isEmpty(nickNameEdit.getText().toString())) {

            ToastUtil.show("昵称请一定要填");
            loadingDialog.dismiss();
            return;
        }

        String birthStr = birthText.getText().toString();
        String provinceId = this.provinceId;
        String cityId = this.cityId;

        if (TextUtils.isEmpty(birthStr)) {

            ToastUtil.show("请设置生日");
            loadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId) || provinceId.equals(String.valueOf(0)) || cityId.equals(String.valueOf(0))) {

            ToastUtil.show("请设置地区");
            loadingDialog.dismiss();
            return;
        } else if (UIApplication.cityPhotoA == null && (mine == null || TextUtils.isEmpty(mine.getAvatar()))) {

            ToastUtil.show("请设置头像");
            loadingDialog.dismiss();
            return;
        }

        // 如果当前有选中的图片，则先上传图片再提交表单
        if (UIApplication.cityPhotoA != null) {

            // 上传用户信息照片
            if (uploadTask != null) uploadTask = null;

            initUploadTask();

            Map<String, Photo> photoMap = new HashMap<String, Photo>();

            photoMap.put(UIApplication.cityPhotoA.get_data(), UIApplication.cityPhotoA);

            uploadTask.execute(photoMap);

        } else {

            updateMemberInfo(null);

            return;
        }
    }

    /**
     * Sends the profile POST. imagePath is null when no new photo was uploaded, and then the
     * incoming profile's avatar is used. The checks are repeated because this is also reached from
     * the upload callback.
     */
    private void updateMemberInfo(String imagePath) {

        this.avatarUrl = imagePath;
        LogUtil.warn(TAG, "---进入函数时候--- " + avatarUrl);
        if (TextUtils.isEmpty(avatarUrl)) {

            if (mine == null || TextUtils.isEmpty(mine.getAvatar())) {

                ToastUtil.show("请设置头像");
                loadingDialog.dismiss();
                return;
            } else
                avatarUrl = mine.getAvatar();

            LogUtil.warn(TAG, "---如果用户没有设置头像的时候--- " + avatarUrl);

        }

        String birthStr = birthText.getText().toString();
        String provinceId = this.provinceId;
        String cityId = this.cityId;

        // Empty ids become "0", which the check below rejects, so a missing region ends with the
        // toast rather than being sent.
        if (TextUtils.isEmpty(this.provinceId)) provinceId = defaultProvinceId;

        if (TextUtils.isEmpty(this.cityId)) cityId = defaultCityId;

        if (TextUtils.isEmpty(birthStr)) {

            ToastUtil.show("请设置生日");
            loadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId) || provinceId.equals(String.valueOf(0)) || cityId.equals(String.valueOf(0))) {

            ToastUtil.show("请设置地区");
            loadingDialog.dismiss();
            return;
        }

        if (!TextUtils.isEmpty(ssoToken)) {

            LogUtil.info(TAG, "---上传的时候SSO已设置");
            UIApplication.utils.putValue("sso", ssoToken);
        }

        final String fProvinceId = provinceId;
        final String fCityId = cityId;
        StringRequest request = new StringRequest(Request.Method.POST, "https://mobile.service.example/api/my/updatememberinfo/", new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {

                // 关闭加载框
                loadingDialog.dismiss();

                final String score = JsonParser.getScore(arg0);

                // A missing or "0" score gives a plain toast; otherwise the score is shown as a
                // prefix, for example "+5".
                ToastUtil.showWithTitle((TextUtils.isEmpty(score) || score.trim().equals("0")) ? "资料已完善" : ("+" + score + "资料已完善"), "开启神秘之旅!");

                // 完成后跳转到首页
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setAction("intent.action.mineinfo");
                intent.putExtra("isRegisterCome", "yes");
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

                loadingDialog.dismiss();

                // 请求失败时清除掉SSO
                if (!TextUtils.isEmpty(UIApplication.utils.getValue("sso"))) UIApplication.utils.removeValue("sso");

                ToastUtil.show((TextUtils.isEmpty(arg0.b()) ? "完善资料失败" : arg0.b()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();

                map.put("avatar", TextUtils.isEmpty(avatarUrl) ? "" : avatarUrl);
                map.put("province_id", TextUtils.isEmpty(fProvinceId) ? "0" : fProvinceId);
                map.put("city_id", TextUtils.isEmpty(fCityId) ? "0" : fCityId);

                // The nickname is sent only when there is no incoming profile or the text differs
                // from the stored nickname.
                if (mine == null || !nickNameEdit.getText().toString().equals(mine.getMember_nickname())) {

                    map.put("member_nickname", nickNameEdit.getText().toString());
                }

                map.put("sex", String.valueOf(sex));
                // The time part is appended to match the date-time format that fillUserInfo splits
                // apart, for example "1990-05-01 00:00:00".
                map.put("birthday", birthStr + " 00:00:00");
                return map;
            }
        };

        requestQueue.add(request);
    }

    @Override
    public void refreshViewAfterLogin() {

    }

    // 点击事件集合
    @Override
    public void onClick(View v) {
        // hide the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(activity.INPUT_METHOD_SERVICE);
        // Every click first hides the soft keyboard, whichever control was tapped.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        switch (v.getId()) {
            case R.id.image_layout: { // 头像选择

                imageChooser.showPopup();
            }
                break;
            case R.id.birth_layout: { // 生日选择

                birthPicker.showPicker();

                hideKeyboard();
            }
                break;
            case R.id.address_layout: { // 地址选择

                // "1" is passed as the parent id, so the dialog starts with the regions whose
                // parent_id is 1.
                showLocationDialog(String.valueOf(1));
            }
                break;
            case R.id.boy: { // 男生

                setSelectedSexView(boyText);

                sex = 1;
            }
                break;
            case R.id.girl: { // 女生

                setSelectedSexView(girlText);

                sex = 2;
            }
                break;
            case R.id.txt_switch:
                // The page number is increased before the request, so the first tap loads page 2;
                // it is never reset or capped.
                page++;
                loadCommends(page, PAGE_SIZE);
                break;
            case R.id.in_share: { // 完成设置

                loadingDialog.show();

                submitInfo();
            }
                break;
            case R.id.sure_text: { // 跳过设置

                // The skip button, hidden in initViews, runs the same full validation as the
                // finish button.
                loadingDialog.show();

                submitInfo();
            }
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
    }

    @Override
    public void onBirthdaySelected(String date) {
        // The date must parse as yyyy-MM-dd; a parse failure is only logged and the birthday text
        // stays as it was.
        if (!TextUtils.isEmpty(date)) {
            LogUtil.debug(TAG, date);
            try {
                Date currentDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date selectedDate = sdf.parse(date);
                // A date after the current moment clears the field and shows a hint, so submitInfo
                // will reject the form until a valid date is picked.
                if (selectedDate.after(currentDate)) {// 在未来出生
                    birthText.setText("");
                    birthText.setHint("重新设置");
                    ToastUtil.show("您总不能在未来出生吧");
                } else {
                    birthText.setText(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // 头像上传完成后的回调
    @Override
    public void onUploadResult(List<UpyunBean> result, EditText errorView) {
        // Only the first result's URL is used. An empty or null list or an empty URL counts as
        // failure: the dialog is closed and any stored SSO value is removed.
        if (result != null && !result.isEmpty()) {

            String imagePath = result.get(0).getUrl();

            if (TextUtils.isEmpty(imagePath)) {

                // 关闭加载框
                loadingDialog.dismiss();

                ToastUtil.showFor(activity, "头像上传失败");

                // 清理SSO
                if (!TextUtils.isEmpty(UIApplication.utils.getValue("sso"))) UIApplication.utils.removeValue("sso");
            } else
                updateMemberInfo(imagePath);
        } else {
            // 关闭加载框
            loadingDialog.dismiss();

            ToastUtil.showFor(activity, "头像上传失败");

            // 清理SSO
            if (!TextUtils.isEmpty(UIApplication.utils.getValue("sso"))) UIApplication.utils.removeValue("sso");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tick mark on the tapped cell decides the action: a visible mark is hidden and the id
        // removed from selectedMemberIds, otherwise it is shown and the id added.
        FocusCommendEntity entity = commendList.get(position);
        ImageView hookView = (ImageView) view.findViewById(R.id.imageView_hook);
        if (hookView.getVisibility() == View.VISIBLE) {
            hookView.setVisibility(View.INVISIBLE);

            selectedMemberIds.remove(entity.getMember_id());
        } else {
            hookView.setVisibility(View.VISIBLE);

            selectedMemberIds.add(entity.getMember_id());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by Back is allowed only when the global profile has an avatar, a nickname,
        // non-empty province and city ids other than "0", and passes DateUtil.isIncomplete;
        // otherwise a toast is shown and the screen stays.
        Mine currentMine = (Mine) UIApplication.getInstance().getGlobalMap().get("mine");
        if (currentMine != null && !TextUtils.isEmpty(currentMine.getAvatar()) && !TextUtils.isEmpty(currentMine.getMember_nickname())
                && !TextUtils.isEmpty(currentMine.getProvince_id()) && !TextUtils.isEmpty(currentMine.getCity_id())
                && !currentMine.getProvince_id().equals("0") && !currentMine.getCity_id().equals("0") && !DateUtil.isIncomplete(currentMine)) {
            super.onBackPressed();
        } else {
            ToastUtil.show("你还未完善资料");
        }
    }

}
