/*
 * Final registration step: shows a notes page and, on next, sends the collected person data with
 * Volley along a path chosen by the host BalanceRegisterActivity's mode. ACCOUNT_MAIN posts to the
 * add endpoint, and ACCOUNT_MAIN_MODIFY posts to the update endpoint. ACCOUNT_SUB first uploads
 * UIApplication.mInfoPhoto when it is set, and posts only after the upload returns a URL. Field
 * values are read from the activity inside getParams, and a shared LoadDialog covers the whole
 * flow. Success on either endpoint finishes the activity with RESULT_REGISTER.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceRegisterTipFragment extends BaseFragment implements View.OnClickListener{

    private View mView;

    private static final String TAG = "BalanceRegisterTipFragment";

    /**
     * Created anew in every onCreateView, even when container is null, and dismissed by every
     * request and upload callback below.
     */
    private LoadDialog mDialog;
    /**
     * The index stored here is later sent as people_type by postPeopleData.
     */
    public static BalanceRegisterTipFragment newInstance(final int index) {
        BalanceRegisterTipFragment f = new BalanceRegisterTipFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mDialog = new LoadDialog(getActivity());

        // The layout is inflated and the back and next buttons are wired only when there is a
        // container; otherwise null is returned.
        if (container != null) {
            mView = inflater.inflate(R.layout.activity_balance_tip, null);
            initTitle();
            View nextView = mView.findViewById(R.id.txt_next);
            nextView.setOnClickListener(this);
            return mView;
        }
        return null;
    }

    private void initTitle() {
        TextView titleTextView = (TextView) mView.findViewById(R.id.txt_title);
        titleTextView.setText("注意事项");

        View txt_back = mView.findViewById(R.id.txt_back);
        txt_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                // Back only pops the fragment stack here, whatever the mode.
                getFragmentManager().popBackStack();
                break;
            case R.id.txt_next:
                // The dialog is shown before branching so it covers the photo upload as well as
                // the data request.
                mDialog.show();
                int mode = ((BalanceRegisterActivity)getActivity()).getMode();
                if(mode == BalanceRegisterActivity.ACCOUNT_MAIN){

                    postPeopleData();

                } else if(mode == BalanceRegisterActivity.ACCOUNT_SUB){

                    if(UIApplication.mInfoPhoto != null){//用户头像不为空
                        postImageAndContent();

                    }else{//直接选择默认头像
                        postPeopleData();
                    }
                } else if(mode == BalanceRegisterActivity.ACCOUNT_MAIN_MODIFY){
                    updatePeopleData();

                }
                break;
        }
    }


    //如果穿了头像，则上传头像，然后提交资料
    private void postImageAndContent(){
        // The upload reports through ResultListener.reuslt, and only the first returned entry's
        // URL is used. A null or empty list, or an empty URL, ends the flow with a toast and the
        // dialog dismissed.
        PhotoUploadTask task = new PhotoUploadTask();
        task.setResultListener(new ResultListener() {
            @Override
            public void reuslt(List<UpyunBean> list, EditText editText) {
                if (list == null|| list.size() == 0) {
                    ToastUtils.showShortToast("上传图片失败");
                    mDialog.dismiss();
                    return;
                }
                String path = list.get(0).getUrl();
                Logger.logInfo(TAG,path);
                if (TextUtils.isEmpty(path)) {
                    mDialog.dismiss();
                    ToastUtils.showShortToast("提交失败");
                }
                else{
                    // On a usable URL the data post is queued and the prefixed URL is stored on
                    // the activity as the face URL; getParams sends it as people_avatar when it is
                    // non-empty.
                    postPeopleData();
                    ((BalanceRegisterActivity)getActivity()).setFaceUrl("http://images.example" + path);
                    Logger.logDebug(TAG, "path --- " + path);
                }

            }
        });

        // The task takes a one-entry map keyed by the photo's get_data() value, with the photo
        // itself as the value.
        Map<String , Photo> map = new HashMap<String, Photo>();
        String key = UIApplication.mInfoPhoto.get_data();
        map.put(key, UIApplication.mInfoPhoto);
        Logger.logDebug(TAG , "val.get_data --- " + key + "  val " + UIApplication.mInfoPhoto);
        task.execute(map);
    }

    private void postPeopleData(){
        // Sends people_type, sex, birthday, height and name, plus people_avatar only when a face
        // URL is set. Success toasts, sets RESULT_REGISTER and finishes the host activity.
        StringRequest request = new StringRequest(Request.Method.POST,"http://api.example:8002/api/people/add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mDialog.dismiss();

                        ToastUtils.showShortToast("提交成功");
                        getActivity().setResult(BalanceMainActivity.RESULT_REGISTER);
                        getActivity().finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                // Shows volleyError.getErrMsg() when it is non-empty, otherwise a fallback failure
                // toast; the activity stays open either way.
                ToastUtils.showShortToast(TextUtils.isEmpty(volleyError.getErrMsg()) ? "提交失败" : volleyError.getErrMsg());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                BalanceRegisterActivity activity = (BalanceRegisterActivity) getActivity();
                Logger.logDebug("dev","mode: " + getArguments().getInt("index"));
                Map<String,String> map = new HashMap<String, String>();
                // people_type is the index passed to newInstance, read back from the arguments;
                // the int sex is sent as its decimal text.
                map.put("people_type",String.valueOf(getArguments().getInt("index")));
                map.put("people_sex",String.valueOf(activity.getSex()));
                // people_birthday is filled from getAge(), so whatever string the activity holds
                // there is sent as the birthday.
                map.put("people_birthday",activity.getAge());
                map.put("people_height",activity.getHeight());
                map.put("people_name",activity.getNameString());
                if(!TextUtils.isEmpty(activity.getFaceUrl())){
                    map.put("people_avatar", activity.getFaceUrl());
                }
                return map;
            }
        };
        RequestManager.getQueue().add(request);

    }

    private void updatePeopleData(){
        // Same response handling as postPeopleData, but it posts to the update endpoint and
        // identifies the person by the launching intent's peopleId.
        StringRequest request = new StringRequest(Request.Method.POST,"http://api.example:8002/api/people/update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mDialog.dismiss();

                        ToastUtils.showShortToast("提交成功");
                        getActivity().setResult(BalanceMainActivity.RESULT_REGISTER);
                        getActivity().finish();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                ToastUtils.showShortToast(TextUtils.isEmpty(volleyError.getErrMsg())?"提交失败":volleyError.getErrMsg());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                BalanceRegisterActivity activity = (BalanceRegisterActivity) getActivity();
                Logger.logDebug("dev","mode: " + getArguments().getInt("index"));
                String people_id = activity.getIntent().getStringExtra("peopleId");
                Map<String,String> map = new HashMap<String, String>();
                // people_id is left out when the intent carries none, and people_type is never
                // sent. Unlike the add request, people_avatar is always put, even when
                // getFaceUrl() is empty.
                if(!TextUtils.isEmpty(people_id)){
                    map.put("people_id",people_id);
                }
                map.put("people_sex",String.valueOf(activity.getSex()));
                map.put("people_birthday",activity.getAge());
                map.put("people_height",activity.getHeight());
                map.put("people_name",activity.getNameString());
                map.put("people_avatar", activity.getFaceUrl());
                return map;
            }
        };
        RequestManager.getQueue().add(request);
    }

}
