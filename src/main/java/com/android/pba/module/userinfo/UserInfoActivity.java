/*
 * Shows the signed-in user's profile, lets each field be edited, and posts the whole form to the
 * server. onCreate binds the views, fills them from the Mine object kept in the application's
 * object map, then attaches listeners. Nickname and signature are edited in ModifyUserInfoActivity
 * and come back through onActivityResult. Birthday, gender and location come from dialogs built on
 * first use. Saving first uploads a newly picked photo held in UIApplication.mInfoPhoto, if there
 * is one, then calls doUpdateNewInfo. On success that method updates the same Mine in place,
 * stores it back and posts a MineEvent before finishing.
 */
package com.android.pba.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.AppUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.ArrayWheelDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.LocationDialog;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.dialog.TimeDialog;
import com.android.pba.entity.LocationAddressEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends PBABaseActivity implements View.OnClickListener {
    private TextView userNickname,userAccount,userBirthday,userGender,userLocation,userSignature;
    private ImageView userImg;
    private PhotoSelectDialog photoSelectDialog;
    private TimeDialog timeDialog;
    private LocationDialog locationDialog;
    private SQLiteManager sqLiteManager;
    /**
     * Current nickname and signature text. These are passed to the editor as starting content and
     * replaced by onActivityResult.
     */
    private String nickname,signature;

    //地区对象
    private LocationAddressEntity provinceEntity;
    /**
     * Selected region entries. dataBindView loads them from the stored ids, and the location
     * dialog replaces them. Both are sent on save.
     */
    private LocationAddressEntity cityEntity;
    private TextView sureBtn;
    /**
     * Each constant is both the EDIT_KEY mode for ModifyUserInfoActivity and the request code, so
     * onActivityResult can tell which field came back.
     */
    public final static int SIGNATURE = 0;
    public final static int NICKNAME = 1;
    /**
     * Profile object taken from the application's object map under "mine". A successful save
     * mutates this same instance.
     */
    private Mine mine;
    private ArrayWheelDialog genderDialog;
    /**
     * Progress dialog created on the first save and reused. Every failure and success path
     * dismisses it.
     */
    private LoadDialog mLoadDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        dataBindView();
        setListener();
    }

    private void setListener() {
        findViewById(R.id.ll_user_img).setOnClickListener(this);
        findViewById(R.id.ll_user_nickname).setOnClickListener(this);
        findViewById(R.id.ll_user_gender).setOnClickListener(this);
        findViewById(R.id.ll_user_location).setOnClickListener(this);
        findViewById(R.id.ll_user_signature).setOnClickListener(this);
        findViewById(R.id.ll_user_birthday).setOnClickListener(this);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank nickname blocks saving before any network work starts.
                if(TextUtils.isEmpty(userNickname.getText().toString().trim())){
                    ToastUtils.showShortToast("昵称请一定要填!");
                    return;
                }
                if(mLoadDialog == null){
                    mLoadDialog = new LoadDialog(UserInfoActivity.this, R.style.loading_dialog_themes);
                    mLoadDialog.setTip("数据处理中...");
                }
                mLoadDialog.show();
                //头像上传开始
                if(UIApplication.mInfoPhoto != null) {
                    // The upload map is keyed by the photo's data path. The callback goes on only
                    // with a non-empty first URL; otherwise it dismisses the progress dialog and
                    // shows a retry message.
                    PhotoUploadTask mPhotoUploadTask = new PhotoUploadTask();
                    mPhotoUploadTask.setResultListener(new ResultListener() {
                        @Override
                        public void reuslt(List<UpyunBean> result, EditText editText) {
                            if (result == null || result.isEmpty()) {
                                mLoadDialog.dismiss();
                                ToastUtils.showShortToast("头像上传失败,请重试！");
                                return;
                            }
                            String photoUrl = result.get(0).getUrl();
                            if (TextUtils.isEmpty(photoUrl)) {
                                mLoadDialog.dismiss();
                                ToastUtils.showShortToast("头像上传失败,请重试！");
                                return;
                            }
                            doUpdateNewInfo(photoUrl);
                        }
                    });
                    Map params = new HashMap<>();
                    params.put(UIApplication.mInfoPhoto.get_data(), UIApplication.mInfoPhoto);
                    mPhotoUploadTask.execute(new Map[]{params});
                }else{
                    // No new photo, so the profile is posted without an avatar.
                    doUpdateNewInfo(null);
                }
            }
        });
    }

    private void doUpdateNewInfo(final String photoUrl) {
        final String nickname = userNickname.getText().toString().trim();
        final String birthday = userBirthday.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        // The avatar is added only when VolleyManager.isEmptyResponse does not report photoUrl as
        // empty.
        if(!VolleyManager.getInstance().isEmptyResponse(photoUrl)) {
            params.put("avatar", photoUrl);
        }
        // Both location ids are always sent, empty when no location is set.
        params.put("province_id",provinceEntity == null ? "" : provinceEntity.getRegion_id()+"");
        params.put("city_id",cityEntity == null ? "" : cityEntity.getRegion_id()+"");
        // The nickname is sent only if it differs from the stored one, or if there is no stored
        // profile.
        if(mine==null || !nickname.equals(mine.getMember_nickname())){
            params.put("member_nickname",nickname);
        }
        // The male label maps to "1"; any other label, including an empty one, is sent as "2".
        params.put("sex",userGender.getText().toString().trim().equals("男")?"1":"2");
        // The picker yields only a date, so midnight is appended to make a full date-time, e.g.
        // "1990-05-01 00:00:00". An empty birthday is not sent.
        if(!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday + " 00:00:00");
        }
        params.put("member_signature", userSignature.getText().toString().trim());
        // The callbacks check isFinishing so they do not touch the dialog or views of an activity
        // that is already closing.
        VolleyManager.getInstance().post("https://app.example/api/my/updatememberinfo/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(!isFinishing()){
                    mLoadDialog.dismiss();
                    ToastUtils.showShortToast("完善资料成功");
                    // This is the same object held in the object map, not a copy, so every setter
                    // below changes the shared profile.
                    Mine sendMine = mine;
                    sendMine.setBirthday(birthday);
                    sendMine.setCity_id(cityEntity == null ? "" : cityEntity.getRegion_id()+"");
                    sendMine.setProvince_id(provinceEntity == null ? "" : provinceEntity.getRegion_id()+"");
                    // Unlike the request, which sends only "1" or "2", the local copy stores "3"
                    // when the label is neither male nor female.
                    if(userGender.getText().toString().trim().equals("男")){
                        sendMine.setSex("1");
                    }else if(userGender.getText().toString().trim().equals("女")){
                        sendMine.setSex("2");
                    }else{
                        sendMine.setSex("3");
                    }
                    sendMine.setSignature(userSignature.getText().toString().trim());
                    // The avatar is rebuilt as the image host plus the uploaded path. Because
                    // sendMine and mine are one object, the log shows the new value.
                    if(UIApplication.mInfoPhoto != null) {
                        sendMine.setAvatar("http://image.example/"+photoUrl);
                        Logger.logInfo(TAG, "上传成功之后的地址： "+mine.getAvatar());
                    }
                    sendMine.setMember_nickname(userNickname.getText().toString().trim());
                    // The map is updated and the event is posted after finish(), so listeners
                    // receive the already-mutated profile.
                    UIApplication.getInstance().getObjMap().put("mine",sendMine);
                    finish();
                    MineEvent mineEvent = new MineEvent();
                    mineEvent.setEventType(0);
                    mineEvent.setResponse(sendMine);
                    EventBus.getDefault().post(mineEvent);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if(!isFinishing()) {
                    mLoadDialog.dismiss();
                    ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                }
            }
        }, "ModifyUserInfoActivity_doUpdateNewInfo");
        // Registers the same tag passed to post with the base activity.
        addVolleyTag("ModifyUserInfoActivity_doUpdateNewInfo");
    }

    private void dataBindView() {
        // With no stored profile, every view keeps its layout text and sqLiteManager stays null.
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if(mine != null){
            // The "!appavatar" suffix is appended to the stored avatar URL before loading it as a
            // circle image.
            ImageLoader.getInstance().displayCircleImage(this, mine.getAvatar()+ "!appavatar",userImg);
            nickname = mine.getMember_nickname();
            if(nickname == null){
                nickname = "";
            }
            userNickname.setText(nickname);
            userAccount.setText(mine.getMobile()==null?"":mine.getMobile());
            signature = mine.getSignature();
            if(signature == null){
                signature = "";
            }
            userSignature.setText(signature);
            if(!TextUtils.isEmpty(mine.getBirthday())) {
                // Keeps only the date part. For example, "1990-05-01 00:00:00" gives "1990-05-01",
                // and "0000-00-00" is shown as empty.
                String[] birthday = mine.getBirthday().split(" ");
                if("0000-00-00".equals(birthday[0])){
                    userBirthday.setText("");
                }else {
                    userBirthday.setText(birthday[0]);
                }
            }
            // "1" shows the male label; "2" and every other value show the female label.
            if(mine.getSex().trim().equals("1")){
                userGender.setText("男");
            }else if(mine.getSex().trim().equals("2")){
                userGender.setText("女");    //1男 2女
            }else{
                userGender.setText("女");
            }
            sqLiteManager = new SQLiteManager(this);
            String provinceId = mine.getProvince_id();
            String cityId = mine.getCity_id();
            // Region ids are looked up only when non-empty and numeric. Otherwise the entity stays
            // null and its name part is blank.
            if(!TextUtils.isEmpty(provinceId) && AppUtils.isNumeric(provinceId)){
                provinceEntity = sqLiteManager.getLocationName(provinceId);
            }
            if(!TextUtils.isEmpty(cityId) && AppUtils.isNumeric(cityId)){
                cityEntity = sqLiteManager.getLocationName(cityId);
            }
            String province = "";
            if(provinceEntity != null){
                province = provinceEntity.getRegion_name();
                if(province == null){
                    province="";
                }
            }
            String city = "";
            if(cityEntity != null){
                city = cityEntity.getRegion_name();
                if(city == null){
                    city="";
                }
            }
            // Province and city names are joined with no separator.
            userLocation.setText(province+city);
        }
    }

    private void initView() {
        initToolbar("修改资料");
        sureBtn = (TextView)findViewById(R.id.header_menu);
        sureBtn.setText("保存");
        userImg=(ImageView)findViewById(R.id.iv_user_img);
        userNickname=(TextView)findViewById(R.id.tv_user_nickname);
        userAccount=(TextView)findViewById(R.id.tv_user_account);
        userBirthday=(TextView)findViewById(R.id.tv_user_birthday);
        userGender=(TextView)findViewById(R.id.tv_user_gender);
        userLocation=(TextView)findViewById(R.id.tv_user_location);
        userSignature=(TextView)findViewById(R.id.tv_user_signature);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ll_user_img:
                selectPhoto();
                break;
            case R.id.ll_user_nickname:
                // Opens the editor in nickname mode with the current text. The request code equals
                // the mode.
                Intent nicknameIntent = new Intent(this,ModifyUserInfoActivity.class);
                nicknameIntent.putExtra(ModifyUserInfoActivity.EDIT_KEY, NICKNAME);
                nicknameIntent.putExtra(ModifyUserInfoActivity.EDIT_CONTENT,nickname);
                startActivityForResult(nicknameIntent, NICKNAME);
                break;
            case R.id.ll_user_birthday:
                setBirthday();
                break;
            case R.id.ll_user_gender:
                selectGender();
                break;
            case R.id.ll_user_location:
                setLocationDialog();
                break;
            case R.id.ll_user_signature:
                Intent signatureIntent = new Intent(this,ModifyUserInfoActivity.class);
                signatureIntent.putExtra(ModifyUserInfoActivity.EDIT_KEY, SIGNATURE);
                signatureIntent.putExtra(ModifyUserInfoActivity.EDIT_CONTENT,signature);
                startActivityForResult(signatureIntent,SIGNATURE);
                break;
        }
    }

    private void setLocationDialog() {
        // Built once, so setSelection is applied only with the regions known at first opening.
        // Later opens keep the dialog's own state.
        if(locationDialog == null){
            locationDialog = new LocationDialog(this);
            locationDialog.setLocationPicker(sqLiteManager);
            locationDialog.setSelection(provinceEntity, cityEntity);
            locationDialog.setOnLocationSelectListener(new LocationDialog.LocationSelectListener() {
                @Override
                public void onLocationSelected(LocationAddressEntity province, LocationAddressEntity city) {
                    provinceEntity = province;
                    cityEntity = city;
                    // Updates only the local fields and label; nothing is saved until the save
                    // button is pressed.
                    userLocation.setText(provinceEntity.getRegion_name()+cityEntity.getRegion_name());
                }
            });
        }
        locationDialog.show();
    }

    //日期
    private void setBirthday() {
        // A stored birthday that does not start with "0000" cannot be changed here. Only a missing
        // or zero date opens the picker.
        String oldBirthday = mine == null ? null : mine.getBirthday();
        if(!TextUtils.isEmpty(oldBirthday) && !oldBirthday.startsWith("0000"))
            return;
        if(timeDialog==null){
            timeDialog = new TimeDialog(this);
            timeDialog.setOnTimeSelectorListener(new TimeDialog.OnTimeSelectorListener() {
                @Override
                public void onTimeSelected(String years,String months,String days) {
                    StringBuffer stringBuffer = new StringBuffer();
                    // Joined as years-months-days, which matches the date part doSave later
                    // extends with a time.
                    stringBuffer.append(years).append("-").append(months).append("-").append(days);
                    userBirthday.setText(stringBuffer.toString());
                }
            });
        }
        timeDialog.show();
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or one returning no data, leaves the fields unchanged.
        if(data == null || resultCode!=RESULT_OK)
            return;
        String result = data.getStringExtra(ModifyUserInfoActivity.EDIT_CONTENT);
        // The request code picks the field. A null result leaves that field untouched.
        boolean isOk = requestCode == SIGNATURE && result!=null;
        if(isOk){
            signature = result;
            userSignature.setText(result);
            return;
        }
        isOk = requestCode == NICKNAME && result!=null;
        if(isOk){
            nickname = result;
            userNickname.setText(result);
        }

    }

    private void selectPhoto() {
        if (photoSelectDialog == null) {
            // Created once and reused on later taps.
            photoSelectDialog = new PhotoSelectDialog(this, "fromInfo", "yes");
        }
        photoSelectDialog.show();
    }

    private void selectGender() {
        if (genderDialog == null) {
            genderDialog = new ArrayWheelDialog(this, ArrayWheelDialog.GENDER);
            genderDialog.setCyclic(false);
            genderDialog.setOnGenderSelectListener(new ArrayWheelDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(String gender, int mark) {
                    userGender.setText(gender);
                }
            });
        }
        genderDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After returning from another screen, shows the locally picked photo as a 35dp circle
        // preview in place of the server avatar.
        if(UIApplication.mInfoPhoto != null) {
            int size = ViewUtil.dpToPx(getApplicationContext(), 35.0F);
            ImageLoader.getInstance().displayCircleFileWithSize(UserInfoActivity.this, UIApplication.mInfoPhoto.get_data(), userImg, size, size);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(sqLiteManager != null) {
            sqLiteManager.close();
        }
        // Clears the application-wide photo so a later visit to this screen does not upload it
        // again.
        if(UIApplication.mInfoPhoto != null){
            UIApplication.mInfoPhoto = null;
        }
    }
}
