/*
 * A question-composing screen: the user picks an age, skin type and category from popups, types
 * the question and attaches photos, then submits it. Each picker tap fetches the same config
 * endpoint and writes the chosen value into a field plus its button label. Photos arrive through
 * the UPLOAD_PHOTO_ACTION broadcast, which copies UIApplication.getTemp() into mQuestionPhotos;
 * the grid adapter and the viewer popup both read that list. Submitting validates the fields,
 * shows a blocking dialog, uploads any photos through PhotoUploadTask and then posts the form. On
 * success it opens HotQuestionActivity with the response; onDestroy unregisters the receiver and
 * empties UIApplication.temp.
 */
package com.android.pba.module.customer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.FileUtil;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Photo;
import com.android.pba.entity.QuesiontAdd2Entiy;
import com.android.pba.entity.QuesiontAdd3Entiy;
import com.android.pba.entity.QuestionAddEntiy;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.logic.CategorySelectListener;
import com.android.pba.logic.PupItemClickListener;
import com.android.pba.logic.ResultListener;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.Age_PopupWindowView;
import com.android.pba.view.BlankView;
import com.android.pba.view.Catgory_PopupWindowView;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.view.PhotoPopupWindow;
import com.android.pba.view.Skin_PopupWindowView;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.UpyunJsonBuilder;
import com.android.pba.util.ViewFinder;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我要咨询
 */
public class QuestionAddActivity extends BaseActivity implements View.OnClickListener, PupItemClickListener {
    /**
     * Broadcast action this screen listens for while it is alive; the receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    public static final String UPLOAD_PHOTO_ACTION = "com.upload_photo.action";

    private Button btn_age;
    private Button btn_catgory;
    private Button btn_skin;
    private BlankView mBlankView;
    /**
     * The three selections stay zero until the user picks one, and doUpLoad treats zero as not
     * chosen. age holds the number picked in the age popup, while skin and catgory hold the id of
     * the chosen entry.
     */
    private int age;
    private int catgory;
    private int skin;
    private EditText ed_content;
    private UploadPhotoReceiver mPhotoReceiver;// 广播接收
    private PhotoSelectDialog mChoicePhotoPop;//选择图片
    private PhotoPopupWindow mPhotoPop;//图片查看

    private UnScrollGridView mPhotoGridView;
    /**
     * Photos attached to the question: the receiver fills it, the viewer's delete callback shrinks
     * it, and the grid adapter and viewer popup read it. It is changed in place with clear, addAll
     * and remove rather than reassigned.
     */
    private List<Photo> mQuestionPhotos = new ArrayList<Photo>();
    /**
     * Holds the result of the last successful photo upload, replaced on each upload, and is turned
     * into the comment_pic JSON.
     */
    private List<UpyunBean> upyunBeans = new ArrayList<UpyunBean>();
    private PhotoAdapter2 mPhotoAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_add);

        // initView must run first because it creates mPhotoPop and mPhotoAdapter, which
        // setListener and the receiver then use.
        initView();
        initReceiver();
        setListener();
    }

    /**
     * Created on the first valid submission and reused afterwards; it is cancelled on each failure
     * path and on success, so the user can retry.
     */
    private LoadDialog mLoadDialog;
    /**
     * 删除图片
     */
    private void setListener() {
        mPhotoPop.setOnDeletePhoto(new PhotoPopupWindow.OnDeletePhotoListener() {

            @Override
            public void deletePhoto(int position) {
                UIApplication.temp.remove("file://"+mQuestionPhotos.get(position).get_data());
                mQuestionPhotos.remove(position);
                mPhotoPop.notifyDataSetChanged();
                mPhotoAdapter.notifyDataSetChanged();
                // With no photos left there is nothing to view, so the viewer closes.
                if(mQuestionPhotos.size() == 0){
                    mPhotoPop.dismiss();
                }
            }
        });
    }

    private void initReceiver() {
        mPhotoReceiver = new UploadPhotoReceiver();
        IntentFilter filter = new IntentFilter(UPLOAD_PHOTO_ACTION);
        registerReceiver(mPhotoReceiver, filter);
    }
    /**
     * 视图初始
     */
    @SuppressLint("ResourceAsColor")
	private void initView() {
        TextView text = (TextView) findViewById(R.id.header_name);
        text.setText("我要咨询");
        TextView add = (TextView) findViewById(R.id.sure_text);
        mBlankView = (BlankView) findViewById(R.id.blank_view);
        btn_age = (Button) findViewById(R.id.btn_age);
        btn_catgory = (Button) findViewById(R.id.btn_catgory);
        btn_skin = (Button) findViewById(R.id.btn_skin);
        ed_content = (EditText) findViewById(R.id.ed_content);
        btn_age.setOnClickListener(this);
        btn_catgory.setOnClickListener(this);
        btn_skin.setOnClickListener(this);
        add.setText("提交");
        add.setTextColor(getResources().getColor(R.color.pba_color_pink));
        add.setOnClickListener(this);
        mBlankView.setVisibility(View.GONE);

        // Tapping the photo area or the keyboard icon only hides the soft keyboard; see onClick.
        findViewById(R.id.ll_photo).setOnClickListener(this);

        mPhotoGridView = (UnScrollGridView) findViewById(R.id.gv_photos);

        findViewById(R.id.iv_keyboard).setOnClickListener(this);
        findViewById(R.id.iv_photo).setOnClickListener(this);

        mPhotoAdapter = new PhotoAdapter2();
        mPhotoGridView.setAdapter(mPhotoAdapter);

        // The viewer popup is given the same list object that the grid adapter reads.
        mPhotoPop = new PhotoPopupWindow(this, mQuestionPhotos);
    }

    /**
     * 响应事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_text:
               doUpLoad();
                break;
            case R.id.btn_age:
                doGetAge();
                break;
            case R.id.btn_skin:
                doGetSkin();
                break;
            case R.id.btn_catgory:
                doGetCatgory();
                break;
            case R.id.ll_photo:
            case R.id.iv_keyboard:
                AppUtils.hideSoftInput(this);
                break;
            case R.id.iv_photo: {
                AppUtils.hideSoftInput(this);
                // The photo chooser dialog is built on first use and reused on later taps.
                if(mChoicePhotoPop == null){
                    mChoicePhotoPop = new PhotoSelectDialog(this, "fromUpload", "yes");
                }
                mChoicePhotoPop.show();
            }
            break;
            default:

                break;
        }
    }

    /**
     * 提交问题
     */
    private void doUpLoad() {
        // The checks run in the order age, skin, category, content, and only the first missing one
        // is reported. For example, with age and content filled but skin still zero, only the skin
        // toast appears and nothing is sent.
        if (age == 0) {
            com.android.pba.util.ToastUtils.showShortToast("请选择年龄！");
            return;
        } else if (skin == 0) {
            com.android.pba.util.ToastUtils.showShortToast("请选择肤质类型！");
            return;
        } else if (catgory == 0) {
            com.android.pba.util.ToastUtils.showShortToast("请选择问题类别！");
            return;
        } else if (TextUtils.isEmpty(ed_content.getText())) {
            com.android.pba.util.ToastUtils.showShortToast("请填写问题内容！");
            return;
        } else {
            if (mLoadDialog == null) {
                mLoadDialog = new LoadDialog(this);
                mLoadDialog.show();
                mLoadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
                        // Only a back press with repeat count 0 is consumed, showing a wait
                        // message, so back cannot dismiss the dialog during submission; other keys
                        // pass through.
                        if (arg1 == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
                            com.android.pba.util.ToastUtils.showShortToast("正在提交中，请稍等！");
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                mLoadDialog.show();
            }

            // Without photos the question is posted at once with an empty comment_pic. Otherwise
            // the photos are uploaded first, and the post happens inside the upload callback.
            if (mQuestionPhotos.isEmpty()) {
                doSure("");
            } else {
                PhotoUploadTask uploadTask = new PhotoUploadTask();
                uploadTask.setResultListener(new com.android.pba.image.ResultListener() {

                    @Override
                    public void reuslt(List<UpyunBean> reuslt, EditText edittext) {
                        // A null result means the upload failed: the dialog is cancelled so the
                        // form stays usable, and FileUtil.tempDir is deleted recursively.
                        if (reuslt == null) {
                            mLoadDialog.cancel();
                            com.android.pba.util.ToastUtils.showShortToast("图片上传失败,请稍后重试！");
                            FileUtil.deleteRecursively(FileUtil.tempDir);
                        } else {
                            upyunBeans.clear();
                            upyunBeans.addAll(reuslt);
                            String upyunPhotos = null;
                            try {
                                // The JSON covers every uploaded entry. An encoding failure leaves
                                // upyunPhotos null, which is then handled below like a failed
                                // upload.
                                upyunPhotos = UpyunJsonBuilder.buildImageJson(upyunBeans, upyunBeans.size());
                            } catch (java.io.UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if(upyunPhotos == null){
                                mLoadDialog.cancel();
                                com.android.pba.util.ToastUtils.showShortToast("图片上传失败,请稍后重试！");
                            }else{
                                doSure(upyunPhotos);
                            }
                        }
                    }
                });
                // The upload works on the shared UIApplication.temp, which is why deletions in the
                // viewer are mirrored there.
                uploadTask.execute(UIApplication.temp);
            }
        }
    }

    /**
     * Posts the question form with the content, the three selections and comment_pic, which is
     * either empty or the image JSON from the upload.
     */
    private void doSure(String upyunPhotos) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("question_content", ed_content.getText().toString());
        params.put("age", String.valueOf(age));
        params.put("skin", String.valueOf(skin));
        params.put("category", String.valueOf(catgory));
        params.put("comment_pic", upyunPhotos);
        VolleyManager.getInstance().post("http://app.service.example/api/qa/questionadd/",params,new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Callbacks are ignored once the activity is finishing, so no toast or navigation
                // happens after the user has left.
                if(!isFinishing()){
                    com.android.pba.util.ToastUtils.showShortToast("提交成功");
                    if(mLoadDialog!=null){
                        mLoadDialog.cancel();
                    }
                    // The raw response body goes to HotQuestionActivity under
                    // "intent_question_hot", and this screen finishes so that back does not return
                    // to the sent form.
                    Intent intent = new Intent(QuestionAddActivity.this, HotQuestionActivity.class);
                    intent.putExtra("intent_question_hot",response);
                    startActivity(intent);
                    finish();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if(!isFinishing()){
                    if(mLoadDialog!=null){
                        mLoadDialog.cancel();
                    }

                    if (error.toString() != null) {
                        // One specific error number gets a fixed "fill in completely" message. Any
                        // other error number shows the server's message, and an error without a
                        // number shows a generic failure.
                        if (error.getErrNo() != null&& error.getErrNo().equals("110010")) {
                            com.android.pba.util.ToastUtils.showShortToast("请填写完整");
                        } else if (error.getErrNo() != null) {
                            com.android.pba.util.ToastUtils.showShortToast(error.getErrMsg());
                        } else {
                            com.android.pba.util.ToastUtils.showShortToast("获取数据失败");
                        }
                    }
                }
            }
        }, TAG);
    }


    /**
     * 问题类别获取
     */
    private void doGetCatgory() {
        // Each tap requests the config endpoint again rather than reusing an earlier result; the
        // response is parsed with Gson and only its category list is used.
        VolleyManager.getInstance().getSimple("http://app.service.example/api/qa/questionaddconfig/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(!isFinishing()){
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Gson gson = new Gson();
                        QuestionAddEntiy questionAddEntiy = gson.fromJson(response, QuestionAddEntiy.class);
                        List<QuesiontAdd3Entiy> listCatgory = questionAddEntiy.getCategory();
                        // The popup width is computed in integer math. For example, ScreenWidth
                        // 1080 gives (1080 - 40) / 2 + 20 = 540; the skin and age pickers use the
                        // same formula.
                        Catgory_PopupWindowView win = new Catgory_PopupWindowView(QuestionAddActivity.this, listCatgory, btn_catgory, (UIApplication.ScreenWidth - 40) / 2 + 20);
                        // isFinishing is checked again right before showing, so no popup is shown
                        // for an activity that is closing.
                        if(!isFinishing()){
                            win.show();
                            win.setResultListener(new CategorySelectListener() {

                                @Override
                                public void onSelect(QuesiontAdd3Entiy entiy) {
                                    // The selected entry's id becomes catgory, so any nonzero id
                                    // passes the check in doUpLoad.
                                    catgory = entiy.getId();
                                    btn_catgory.setText(entiy.getName());
                                }
                            });
                        }
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError volleyError) {
                com.android.pba.util.ToastUtils.showShortToast("获取数据失败");
            }
        }, TAG);
    }

    /**
     * 肤质类别获取
     */
    private void doGetSkin() {
        // Same flow as the category picker, but it reads the skin list and stores the chosen id in
        // skin.
        VolleyManager.getInstance().getSimple("http://app.service.example/api/qa/questionaddconfig/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(!isFinishing()) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Gson gson = new Gson();
                        QuestionAddEntiy questionAddEntiy = gson.fromJson(response, QuestionAddEntiy.class);
                        List<QuesiontAdd2Entiy> listSkin = questionAddEntiy.getSkin();
                        Skin_PopupWindowView win = new Skin_PopupWindowView(QuestionAddActivity.this, listSkin, btn_skin, (UIApplication.ScreenWidth - 40) / 2 + 20);
                        if(!isFinishing()) {
                            win.show();
                            win.setResultListener(new ResultListener() {
                                @Override
                                public void onResult(QuesiontAdd2Entiy entiy) {
                                    skin = entiy.getId();
                                    btn_skin.setText(entiy.getName());
                                }
                            });
                        }
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError volleyError) {
                if(!isFinishing()) {
                    com.android.pba.util.ToastUtils.showShortToast("获取数据失败");
                }
            }
        }, TAG);
    }

    /**
     * 年龄获取
     */
    private void doGetAge() {
        // Same config request again; the age popup reports back through onPupItemClick because the
        // activity itself is registered as its listener.
        VolleyManager.getInstance().getSimple("http://app.service.example/api/qa/questionaddconfig/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if(!isFinishing()){
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        // Parsed through JsonParser, unlike the other two pickers, which use Gson
                        // directly.
                        QuestionAddEntiy entiy = JsonParser.parseQuestionAdd(response);
                        Age_PopupWindowView win = new Age_PopupWindowView(QuestionAddActivity.this, entiy.getAge(), btn_age, (UIApplication.ScreenWidth - 40) / 2 + 20);
                        if(!isFinishing()){
                            win.show();
                            win.setResultListener(QuestionAddActivity.this);

                        }

                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError volleyError) {
                if(!isFinishing()){
                    com.android.pba.util.ToastUtils.showShortToast("获取数据失败");
                }

            }
        }, TAG);
    }

    /**
     * Shows the picked number with the 岁 suffix, e.g. 25 becomes "25岁", and stores it in age for
     * validation and posting.
     */
    @Override
    public void onPupItemClick(Integer result) {
        btn_age.setText(result.toString() + "岁");
        age = result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPhotoReceiver != null){
            unregisterReceiver(mPhotoReceiver);
            mPhotoReceiver = null;
        }
        // Empties the shared temp photo collection so this screen's selections are not left in
        // UIApplication after it is gone.
        UIApplication.temp.clear();
    }

    // 广播接收
    private class UploadPhotoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the upload_photo extra (default -1) are ignored. Otherwise the
            // local list is replaced with UIApplication.getTemp(); if that is empty, the current
            // photos stay unchanged.
            if (intent.getAction().equals(UPLOAD_PHOTO_ACTION)) {
                int taskId = intent.getIntExtra("upload_photo", -1);
                if (taskId != -1) {
                    List<Photo> photos = UIApplication.getTemp();
                    if (!photos.isEmpty()) {
                        mQuestionPhotos.clear();
                        mQuestionPhotos.addAll(photos);
                        mPhotoAdapter.notifyDataSetChanged();
                        mPhotoPop.notifyDataSetChanged();
                    }

                }
            }
        }

    }

    /**
     * Back first closes the photo viewer if it is open, and leaves the screen only when it is not.
     */
    @Override
    public void onBackPressed() {


        if(mPhotoPop.isShowing()){
            mPhotoPop.dismiss();
        }else{
            super.onBackPressed();
        }


    }

    private class PhotoAdapter2 extends BaseAdapter {
        /**
         * Each cell is a quarter of the screen width minus 6dp in pixels, with the same value used
         * for height. For example, 1080 px wide with 6dp coming to 18 px gives 252 px square
         * cells.
         */
        int itemWidth = UIApplication.ScreenWidth / 4 - ViewUtil.dpToPx(QuestionAddActivity.this, 6.0F);
        int itemHeight = itemWidth;

        @Override
        public int getCount() {
            return mQuestionPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        public Photo getPhoto(int position) {
            return mQuestionPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New cells are inflated against the parent so layout params exist, then sized;
            // recycled cells keep the size set here.
            if (convertView == null) {
                convertView = LayoutInflater.from(QuestionAddActivity.this).inflate(R.layout.product_content_layout, parent, false);
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemHeight;
                convertView.setLayoutParams(lp);
            }
            ImageView pic = (ImageView) ViewFinder.findViewCached(convertView, R.id.priduct_img);
            Photo photo = getPhoto(position);
            // The image view is resized on every bind, whether the cell is new or recycled.
            ViewGroup.LayoutParams lp = pic.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            pic.setLayoutParams(lp);
            ImageLoader.getInstance().displayRoundedFile(QuestionAddActivity.this, photo.get_data(), pic, 0.4f);
            // The listener captures this call's position, so a tap opens the viewer on the photo
            // currently bound to this cell, centered over R.id.main.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoPop.show(position, findViewById(R.id.main), Gravity.CENTER, 0, 0);
                }
            });
            return convertView;
        }

    }
}
