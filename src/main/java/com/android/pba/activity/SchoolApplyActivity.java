/*
 * Collects a campus application form of text fields, a birth date and an entrance date picked on a
 * time wheel, and three photo groups (person, ID card, student card), then uploads the photos and
 * posts everything to the server. Photo picking goes through the application-wide map
 * UIApplication.generalPhotoBuff: onClick or onItemClick points it at one group's map and records
 * the group in clickAdd, and onResume copies that map back into the group's list and grid.
 * Submitting runs isJudgeInputEmpty, then postImageAndContent uploads groups 1, 2 and 3 in turn,
 * each success callback starting the next, and the third calls doApplyServer. Text fields are
 * saved as JSON in preferences on destroy unless the post succeeded, and setSaveInput restores
 * them on the next create.
 */
package com.android.pba.activity;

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

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.SmallImageAdapter;
import com.android.pba.util.FileUtil;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.UpyunJsonBuilder;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Photo;
import com.android.pba.entity.SchoolInputEntity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.TimeWheelView;
import com.android.pba.logic.TimeWheelView.TimeWheelListener;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolApplyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TimeWheelListener {
    private ScrollView mScrollView;
    private EditText nameTv;
    private EditText cityTv;
    private EditText qqTv;
    private EditText weixinTv;
    private EditText shenfenTv;
    private EditText phoneTv;
    private EditText bornYear;
    private EditText bornMonth;
    private EditText bornDay;
    private EditText schoolYear;
    private EditText schoolMonth;
    private EditText schoolDay;
    private EditText schoolName;
    private EditText studyName;
    private EditText promoteName;
    private EditText adviceTv;
    private TextView secretAgreementTv;
    private TextView promoteAgreementTv;
    private ImageView personAddIv, shenfenAddIv, studAddIv, applySelectIv;
    private Button sureBut;
    /**
     * JSON strings built by UpyunJsonBuilder from each group's upload result; they are filled in
     * the order person, ID card, student card, and doApplyServer reads all three.
     */
    private String shenfenPicString, pensonPicString, stuPicString;
    private LoadDialog mDialog;
    private PhotoUploadTask upyunTask;
    private TimeWheelView mTimeWheelView;
    private PhotoSelectDialog mChoiceView;
    private UnScrollGridView mGridView;
    private SmallImageAdapter imageAdapter;
    /**
     * Lists behind the three grid adapters; onResume refills them, and isJudgeInputEmpty requires
     * each one to hold at least one photo.
     */
    protected List<Photo> imageList = new ArrayList<Photo>();
    protected List<Photo> sutdImageList = new ArrayList<Photo>();
    protected List<Photo> shenfenImageList = new ArrayList<Photo>();
    private SmallImageAdapter stuImageAdapter;
    private SmallImageAdapter shenfenImageAdapter;
    /**
     * Per-group photo maps, which are what postImageAndContent actually uploads; LinkedHashMap
     * keeps insertion order and the synchronized wrapper is applied in onCreate.
     */
    private Map<String, Photo> stuPhotoBuff;
    private Map<String, Photo> personPhotoBuff;
    private Map<String, Photo> shenfenPhotoBuff;
    /**
     * Raw strings from the time wheel; they stay null until a date is picked, and validation
     * rejects an empty value.
     */
    private String birdDate;
    private String schoolDate;
    /**
     * Which date group opened the wheel, so getTimeFromWheel knows which fields to fill; 0 means
     * neither has been opened.
     */
    private int clickSelect = 0;
    private static final int CLICKBORN = 1;
    private static final int CLICKSCHOOL = 2;
    /**
     * Group ids stored in clickAdd and matched in onResume; clickAdd stays 0 until a photo control
     * is tapped, so the first onResume changes nothing.
     */
    private static final int CLICKSC_ADD_PERSON = 1;
    private static final int CLICKSC_ADD_SHENFEN = 2;
    private static final int CLICKSC_ADD_STU = 3;
    private int clickAdd = 0;
    private String spreadName;
    /**
     * Starts true to match the checked image set in initView; the sure button stays clickable when
     * unchecked and validation blocks the submit instead.
     */
    private boolean isSelectAgreement = true;
    /**
     * Set only when the server accepts the application, which stops onDestroy from saving a draft
     * of data already submitted.
     */
    private boolean isApplySucess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_apply);
        // generalNum is also passed to UpyunJsonBuilder.buildImageJson for every uploaded group.
        UIApplication.generalNum = 3;
        mDialog = new LoadDialog(this);
        // The three group maps must exist before initView runs, because onClick and onResume read
        // and reassign them.
        personPhotoBuff = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
        shenfenPhotoBuff = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
        stuPhotoBuff = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
        // Read before initView because initView and setSaveInput use it to decide what goes in the
        // nickname field.
        spreadName = getIntent().getStringExtra("name");
        initView();
    }

    private void initView() {
        TextView name = (TextView) findViewById(R.id.header_name);
        name.setText("资料提交");
        nameTv = (EditText) findViewById(R.id.apply_name);
        cityTv = (EditText) findViewById(R.id.apply_city);
        qqTv = (EditText) findViewById(R.id.apply_qq);
        weixinTv = (EditText) findViewById(R.id.apply_weixin);
        shenfenTv = (EditText) findViewById(R.id.apply_shenfen);
        phoneTv = (EditText) findViewById(R.id.apply_phone_num);
        bornYear = (EditText) findViewById(R.id.apply_born_year);
        bornMonth = (EditText) findViewById(R.id.apply_born_month);
        bornDay = (EditText) findViewById(R.id.apply_born_day);
        schoolYear = (EditText) findViewById(R.id.apply_entrance_year);
        schoolMonth = (EditText) findViewById(R.id.apply_entrance_month);
        schoolDay = (EditText) findViewById(R.id.apply_entrance_day);
        schoolName = (EditText) findViewById(R.id.apply_school_name);
        studyName = (EditText) findViewById(R.id.apply_profess);
        promoteName = (EditText) findViewById(R.id.apply_promote_name);
        // A nickname passed in the intent is shown and made unfocusable. setSaveInput runs later
        // and writes the draft's nickname into this field only when no nickname was passed.
        if (spreadName != null && !spreadName.equals("")) {
            promoteName.setText(spreadName);
            promoteName.setFocusable(false);
        }
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        adviceTv = (EditText) findViewById(R.id.apply_advice);
        // While a finger is down on the multi-line advice field, the outer ScrollView is told not
        // to intercept, so drags scroll the field's own text; on lift the ScrollView gets its
        // scrolling back. Returning false leaves the event to the EditText.
        adviceTv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        personAddIv = (ImageView) findViewById(R.id.add_person_photo);
        shenfenAddIv = (ImageView) findViewById(R.id.add_shenfen_photo);
        studAddIv = (ImageView) findViewById(R.id.add_students_photo);
        applySelectIv = (ImageView) findViewById(R.id.apply_select);
        applySelectIv.setOnClickListener(this);
        sureBut = (Button) findViewById(R.id.apply_sure);
        sureBut.setOnClickListener(this);
        secretAgreementTv = (TextView) findViewById(R.id.apply_secret);
        promoteAgreementTv = (TextView) findViewById(R.id.apply_promote);
        TextView promoteAgrTv2 = (TextView) findViewById(R.id.apply_promote2);
        promoteAgrTv2.setOnClickListener(this);
        // Screens narrower than 720 pixels show the second promotion-agreement view instead of the
        // first; onClick sends both to the same agreement page.
        if (UIApplication.ScreenWidth < 720) {
            promoteAgrTv2.setVisibility(View.VISIBLE);
            promoteAgreementTv.setVisibility(View.GONE);
        } else {
            promoteAgrTv2.setVisibility(View.GONE);
            promoteAgreementTv.setVisibility(View.VISIBLE);
        }
        secretAgreementTv.setOnClickListener(this);
        promoteAgreementTv.setOnClickListener(this);
        bornYear.setOnClickListener(this);
        bornMonth.setOnClickListener(this);
        bornDay.setOnClickListener(this);
        schoolYear.setOnClickListener(this);
        schoolMonth.setOnClickListener(this);
        schoolDay.setOnClickListener(this);
        personAddIv.setOnClickListener(this);
        shenfenAddIv.setOnClickListener(this);
        studAddIv.setOnClickListener(this);
        // Shows the agreement as checked, in line with isSelectAgreement starting true.
        applySelectIv.setImageResource(R.drawable.school_select_p);
        // Runs after every field has been looked up, since it writes into most of them.
        setSaveInput();
        initTimeWheelView();
        initPhotoView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no child view consumed, so a tap on empty space
        // hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyword();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 回显之前填写的内容
     */
    private void setSaveInput() {
        // Same preference key that saveDraft writes; only the text fields are in the draft, so
        // dates and photos must be picked again each time.
        String json = UIApplication.mSharePreference.getString("schoolinfo");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            SchoolInputEntity schoolEntity = gson.fromJson(json, SchoolInputEntity.class);
            nameTv.setText(schoolEntity.getSchoolUserName());
            cityTv.setText(schoolEntity.getSchoolCity());
            qqTv.setText(schoolEntity.getSchoolQq());
            weixinTv.setText(schoolEntity.getSchoolWeixin());
            shenfenTv.setText(schoolEntity.getSchoolCard());
            phoneTv.setText(schoolEntity.getSchoolPhone());
            schoolName.setText(schoolEntity.getSchoolName());
            studyName.setText(schoolEntity.getSchoolZhuanye());
            if (spreadName == null || spreadName.equals("")) {
                promoteName.setText(schoolEntity.getSchoolNecheng());
            }
            adviceTv.setText(schoolEntity.getSchoolContent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A draft is kept whenever the screen closes without a successful submit, including when
        // the user backs out.
        if (!isApplySucess) {
            saveDraft();
        }
    }

    /**
     * 保存本地输入内容
     */
    private void saveDraft() {
        // Copies the ten text fields into the entity that setSaveInput reads back; dates, photos
        // and the agreement flag are left out.
        SchoolInputEntity inputEntity = new SchoolInputEntity();
        inputEntity.setSchoolUserName(nameTv.getText().toString());
        inputEntity.setSchoolCity(cityTv.getText().toString());
        inputEntity.setSchoolQq(qqTv.getText().toString());
        inputEntity.setSchoolWeixin(weixinTv.getText().toString());
        inputEntity.setSchoolCard(shenfenTv.getText().toString());
        inputEntity.setSchoolPhone(phoneTv.getText().toString());
        inputEntity.setSchoolName(schoolName.getText().toString());
        inputEntity.setSchoolZhuanye(studyName.getText().toString());
        inputEntity.setSchoolNecheng(promoteName.getText().toString());
        inputEntity.setSchoolContent(adviceTv.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(inputEntity);
        (UIApplication.mSharePreference).putString("schoolinfo", json);
    }

    /**
     * 初始化时间控件
     */
    private void initTimeWheelView() {
        mTimeWheelView = TimeWheelView.create((Context) this);
        // Cyclic wheels wrap around at their ends; the listener is this activity, so picked dates
        // arrive in getTimeFromWheel.
        mTimeWheelView.setCyclic(true);
        mTimeWheelView.init();
        mTimeWheelView.setListener(this);
    }

    protected void initPhotoView() {
        initGridView();
        // The shared map is created on first use and cleared here so photos left in it by an
        // earlier screen are not shown in a group here.
        if (UIApplication.generalPhotoBuff == null) {
            UIApplication.generalPhotoBuff = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
        }
        UIApplication.generalPhotoBuff.clear();
    }

    private void initGridView() {
        mGridView = (UnScrollGridView) findViewById(R.id.gridView_icon);
        imageAdapter = new SmallImageAdapter(this, imageList);
        mGridView.setAdapter(imageAdapter);
        // A transparent selector removes the default press highlight on grid cells.
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setOnItemClickListener(this);
        UnScrollGridView shenfenGridView = (UnScrollGridView) findViewById(R.id.gridView_icon_shenfen);
        shenfenImageAdapter = new SmallImageAdapter(this, shenfenImageList);
        shenfenGridView.setAdapter(shenfenImageAdapter);
        shenfenGridView.setSelector(new ColorDrawable(0));
        shenfenGridView.setOnItemClickListener(this);
        UnScrollGridView stuGridView = (UnScrollGridView) findViewById(R.id.gridView_icon_stu);
        stuImageAdapter = new SmallImageAdapter(this, sutdImageList);
        stuGridView.setAdapter(stuImageAdapter);
        stuGridView.setSelector(new ColorDrawable(0));
        stuGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the photo picker or the preview
        // closes; clickAdd names the group the user last opened, and only that group is refreshed.
        switch (clickAdd) {
            case CLICKSC_ADD_PERSON:
                // A non-empty shared map replaces this group's list and becomes its photo map; an
                // empty one clears the group, so removing every photo in the picker or preview
                // also empties the grid.
                if (UIApplication.generalPhotoBuff != null
                        && !UIApplication.generalPhotoBuff.isEmpty()) {
                    imageList.clear();
                    Log.i("test", "size = " + UIApplication.getGeneral().size());
                    imageList.addAll(UIApplication.getGeneral());
                    imageAdapter.notifyDataSetChanged();
                    personPhotoBuff = UIApplication.generalPhotoBuff;
                } else {
                    imageList.clear();
                    imageAdapter.notifyDataSetChanged();
                    personPhotoBuff.clear();
                }
                break;
            // Same refresh as the person group, applied to the ID-card list and map.
            case CLICKSC_ADD_SHENFEN:
                if (UIApplication.generalPhotoBuff != null
                        && !UIApplication.generalPhotoBuff.isEmpty()) {
                    shenfenImageList.clear();
                    shenfenImageList.addAll(UIApplication.getGeneral());
                    shenfenImageAdapter.notifyDataSetChanged();
                    shenfenPhotoBuff = UIApplication.generalPhotoBuff;
                } else {
                    shenfenImageList.clear();
                    shenfenImageAdapter.notifyDataSetChanged();
                    shenfenPhotoBuff.clear();
                }
                break;
            // Same refresh again, for the student-card list and map.
            case CLICKSC_ADD_STU:
                if (UIApplication.generalPhotoBuff != null
                        && !UIApplication.generalPhotoBuff.isEmpty()) {
                    sutdImageList.clear();
                    sutdImageList.addAll(UIApplication.getGeneral());
                    stuImageAdapter.notifyDataSetChanged();
                    stuPhotoBuff = UIApplication.generalPhotoBuff;
                } else {
                    sutdImageList.clear();
                    stuImageAdapter.notifyDataSetChanged();
                    stuPhotoBuff.clear();
                }
                break;
        }
    }

    /**
     * @param type 当前处理第几组图片（1 真人照，2 身份证，3 学生证）
     */
    private void postImageAndContent(final int type) {
        // Shown on every step of the chain; it is dismissed only on a failure or by the final
        // server callback.
        mDialog.show();
        PhotoUploadTask uploadTask = new PhotoUploadTask();
        uploadTask.setResultListener(new ResultListener() {

            @Override
            public void reuslt(List<UpyunBean> bean, EditText mEditText) {
                // A null or empty result, or an empty URL on its first entry, stops the chain with
                // a failure toast; the next submit starts again from group 1 and overwrites any
                // strings already built.
                if (bean != null && bean.size() != 0) {
                    if (TextUtils.isEmpty(bean.get(0).getUrl())) {
                        mDialog.dismiss();
                        ToastUtils.showShortToast("提交失败");
                    } else {
                        try {
                            if (type == 1) {
                                pensonPicString = UpyunJsonBuilder.buildImageJson(bean, UIApplication.generalNum);
                                Log.i("test", "pensonPicString = " + pensonPicString);
                            } else if (type == 2) {
                                shenfenPicString = UpyunJsonBuilder.buildImageJson(bean, UIApplication.generalNum);
                                Log.i("test", "shenfenPicString = " + shenfenPicString);
                            } else if (type == 3) {
                                stuPicString = UpyunJsonBuilder.buildImageJson(bean, UIApplication.generalNum);
                                Log.i("test", "stuPicString = " + stuPicString);
                            }
                            // Worked order: a submit calls type 1, its success calls type 2, that
                            // calls type 3, and only type 3's success calls doApplyServer, so the
                            // post never goes out with a group missing.
                            if (type < 3) {
                                postImageAndContent(type + 1);
                            } else {
                                doApplyServer();
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    mDialog.dismiss();
                    ToastUtils.showShortToast("上传图片失败");
                }
            }
        });
        // 上传到又拍
        Map<String, Photo> temp = new HashMap<String, Photo>();
        Iterator<Map.Entry<String, Photo>> iterator = null;
        if (type == 1) {
            iterator = personPhotoBuff.entrySet().iterator();
        } else if (type == 2) {
            iterator = shenfenPhotoBuff.entrySet().iterator();
        } else if (type == 3) {
            iterator = stuPhotoBuff.entrySet().iterator();
        }
        Photo photo = null;
        while (iterator.hasNext()) {
            Map.Entry<String, Photo> entry = iterator.next();
            entry.getKey();
            photo = entry.getValue();
            temp.put(photo.get_data(), photo);
        }
        // The task takes the map as its single parameter and reports back through the listener set
        // above.
        uploadTask.execute(new Map[]{temp});
    }

    private void doApplyServer() {
        // Server field names for each form value; the three picture fields carry the JSON built
        // during the upload chain.
        Map<String, String> map = new HashMap<String, String>();
        map.put("realname", nameTv.getText().toString());
        map.put("city", cityTv.getText().toString());
        map.put("qq", qqTv.getText().toString());
        map.put("weixin", weixinTv.getText().toString());
        map.put("card_id", shenfenTv.getText().toString());
        map.put("mobile", phoneTv.getText().toString());
        // A midnight time is appended to the wheel string, so a date such as 2000-05-20 is sent as
        // 2000-05-20 00:00:00.
        map.put("birthday", birdDate + " 00:00:00");
        map.put("entrance_date", schoolDate + " 00:00:00");
        map.put("school", schoolName.getText().toString());
        map.put("profession", studyName.getText().toString());
        map.put("spread_name", promoteName.getText().toString());
        map.put("member_pics", pensonPicString);
        map.put("card_pics", shenfenPicString);
        map.put("hand_card_pics", stuPicString);
        map.put("content", adviceTv.getText().toString());
        // TAG is passed as the request tag.
        VolleyManager.getInstance().post("https://app.campus-apply.example/api/schoolspread/apply/", map, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // Nothing is shown or changed once the activity is already finishing.
                if (isFinishing()) {
                    return;
                }
                mDialog.dismiss();
                // Set before finish so the coming onDestroy does not save the submitted data as a
                // draft.
                isApplySucess = true;
                ToastUtils.showShortToast("提交成功");
                Intent intent = new Intent();
                intent.putExtra("tag", "sucess");
                // Result code 1 and the tag extra tell the calling screen that the application
                // went through.
                setResult(1, intent);
                finish();
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                mDialog.dismiss();
                // The server's error message is shown when there is one, otherwise a generic
                // failure message.
                ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "提交失败");
            }
        }, TAG);
    }

    /**
     * 校验资料提交界面的输入，全部合法时返回 true
     */
    private boolean isJudgeInputEmpty() {
        // Checks run in a fixed order and only the first failing one shows its message; the
        // phone-number format is checked last, so with every field filled, the agreement unchecked
        // and a malformed number, only the agreement message appears.
        boolean isEmpty = false;
        if (TextUtils.isEmpty(nameTv.getText().toString())) {
            ToastUtils.showShortToast("请输入姓名");
        } else if (TextUtils.isEmpty(cityTv.getText().toString())) {
            ToastUtils.showShortToast("请输入所在省份和城市");
        } else if (TextUtils.isEmpty(qqTv.getText().toString())) {
            ToastUtils.showShortToast("请输入qq号");
        } else if (TextUtils.isEmpty(weixinTv.getText().toString())) {
            ToastUtils.showShortToast("请输入微信号");
        } else if (TextUtils.isEmpty(shenfenTv.getText().toString())) {
            ToastUtils.showShortToast("请输入身份证号");
        } else if (TextUtils.isEmpty(phoneTv.getText().toString())) {
            ToastUtils.showShortToast("请输入手机");
        } else if (TextUtils.isEmpty(birdDate)) {
            ToastUtils.showShortToast("请选择出身日期");
        } else if (TextUtils.isEmpty(schoolDate)) {
            ToastUtils.showShortToast("请选择入学日期");
        } else if (TextUtils.isEmpty(schoolName.getText().toString())) {
            ToastUtils.showShortToast("请输入学校名称");
        } else if (TextUtils.isEmpty(studyName.getText().toString())) {
            ToastUtils.showShortToast("请输入所学专业");
        } else if (TextUtils.isEmpty(promoteName.getText().toString())) {
            ToastUtils.showShortToast("请输入推广呢称");
        } else if (imageList == null || imageList.size() == 0) {
            ToastUtils.showShortToast("请至少上传一张真人照片");
        } else if (shenfenImageList == null || shenfenImageList.size() == 0) {
            ToastUtils.showShortToast("请至少上传一张身份证照片");
        } else if (sutdImageList == null || sutdImageList.size() == 0) {
            ToastUtils.showShortToast("请至少上传一张学生证照片");
        } else if (TextUtils.isEmpty(adviceTv.getText().toString())) {
            ToastUtils.showShortToast("请输入建议");
        } else if (!isSelectAgreement) {
            ToastUtils.showShortToast("必须同意悦己汇的保密协议和推广协议");
        } else if (!TextFormatUtils.isValidPhoneNumber(phoneTv.getText().toString())) {
            ToastUtils.showShortToast("请输入正确的手机号码");
        } else {
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyword() {
        // Hides the soft keyboard attached to the window of the currently focused view.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Any of the three birth fields opens the wheel at a fixed starting time; clickSelect
            // is set first so the picked date lands in the birth fields.
            case R.id.apply_born_year:
            case R.id.apply_born_month:
            case R.id.apply_born_day:
                hideKeyword();
                clickSelect = CLICKBORN;
                mTimeWheelView.setCurrentTime("725817661");
                mTimeWheelView.show();
                break;
            // Same as the birth fields, with its own starting time, and the result goes to the
            // entrance fields.
            case R.id.apply_entrance_year:
            case R.id.apply_entrance_month:
            case R.id.apply_entrance_day:
                hideKeyword();
                clickSelect = CLICKSCHOOL;
                mTimeWheelView.setCurrentTime("1346428861");
                mTimeWheelView.show();
                break;
            case R.id.add_person_photo:
                // The shared map is pointed at this group's map before the picker opens, so picks
                // are added to this group, and clickAdd tells onResume which list to refresh.
                // Without a mounted SD card the picker is not opened, but clickAdd is still set,
                // so onResume simply reloads the same map.
                hideKeyword();
                clickAdd = CLICKSC_ADD_PERSON;
                UIApplication.generalPhotoBuff = personPhotoBuff;
                Log.i("test", "size = " + personPhotoBuff.size());
                if (!FileUtil.isSdCardMounted()) {
                    ToastUtils.showShortToast("读取不到SD卡");
                } else {
                    mChoiceView = new PhotoSelectDialog(this, "fromGeneral", "yes");
                    mChoiceView.show();
                }
                break;
            // Same flow as the person photos, for the ID-card group.
            case R.id.add_shenfen_photo:
                hideKeyword();
                clickAdd = CLICKSC_ADD_SHENFEN;
                UIApplication.generalPhotoBuff = shenfenPhotoBuff;
                if (!FileUtil.isSdCardMounted()) {
                    ToastUtils.showShortToast("读取不到SD卡");
                } else {
                    mChoiceView = new PhotoSelectDialog(this, "fromGeneral", "yes");
                    mChoiceView.show();
                }
                break;
            // Same flow again, for the student-card group.
            case R.id.add_students_photo:
                hideKeyword();
                clickAdd = CLICKSC_ADD_STU;
                UIApplication.generalPhotoBuff = stuPhotoBuff;
                if (!FileUtil.isSdCardMounted()) {
                    ToastUtils.showShortToast("读取不到SD卡");

                } else {
                    mChoiceView = new PhotoSelectDialog(this, "fromGeneral", "yes");
                    mChoiceView.show();
                }
                break;
            case R.id.apply_select:
                // Toggles agreement: unchecking clears the check image and greys the sure button,
                // checking restores both.
                if (isSelectAgreement) {
                    Log.i("test", "isSelectAgreement1");
                    isSelectAgreement = false;
                    applySelectIv.setImageResource(0);
                    sureBut.setBackgroundResource(R.drawable.corner_circle_b9b9b9);
                } else {
                    Log.i("test", "isSelectAgreement2");
                    isSelectAgreement = true;
                    applySelectIv.setImageResource(R.drawable.school_select_p);
                    sureBut.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
                }
                break;
            case R.id.apply_secret:
                // Tag 0 opens the confidentiality agreement page and tag 1 the promotion agreement
                // page.
                Intent secretIntent = new Intent(this, SchoolAgreementWebActivity.class);
                secretIntent.putExtra("tag", 0);
                startActivity(secretIntent);
                break;
            case R.id.apply_promote:
            case R.id.apply_promote2:
                Intent promoteIntent = new Intent(this, SchoolAgreementWebActivity.class);
                promoteIntent.putExtra("tag", 1);
                startActivity(promoteIntent);
                break;
            case R.id.apply_sure:
                // Uploads start only when validation passes; the dialog, upload chain and final
                // post follow from postImageAndContent(1).
                if (isJudgeInputEmpty()) {
                    postImageAndContent(1);
                }
                break;
        }

    }

    @Override
    public void getTimeFromWheel(String str) {
        // The whole string is stored as the date, but the year, month and day fields are filled
        // only when it splits on "-" into at least three parts; if clickSelect is still 0 the
        // result is ignored.
        String[] parts = str.split("-");
        if (clickSelect == CLICKBORN) {
            birdDate = str;
            if (parts.length > 2) {
                bornYear.setText(parts[0]);
                bornMonth.setText(parts[1]);
                bornDay.setText(parts[2]);
            }
        } else if (clickSelect == CLICKSCHOOL) {
            schoolDate = str;
            if (parts.length > 2) {
                schoolYear.setText(parts[0]);
                schoolMonth.setText(parts[1]);
                schoolDay.setText(parts[2]);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a thumbnail points the shared map at that grid's group and sets clickAdd, so
        // onResume refreshes that group after the preview closes, for example emptying it if every
        // photo was removed there.
        switch (parent.getId()) {
            case R.id.gridView_icon:
                UIApplication.generalPhotoBuff = personPhotoBuff;
                clickAdd = CLICKSC_ADD_PERSON;
                break;
            case R.id.gridView_icon_shenfen:
                UIApplication.generalPhotoBuff = shenfenPhotoBuff;
                clickAdd = CLICKSC_ADD_SHENFEN;
                break;
            case R.id.gridView_icon_stu:
                UIApplication.generalPhotoBuff = stuPhotoBuff;
                clickAdd = CLICKSC_ADD_STU;
                break;
        }
        // The preview gets type 1 and the tapped position as its starting index.
        Intent intent = new Intent(this, PreViewV2Activity.class);
        intent.putExtra("type", 1);
        intent.putExtra("index", position);
        startActivity(intent);
    }
}
