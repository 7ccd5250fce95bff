/*
 * Shows a timeline list loaded from the server and lets the user attach a photo to one clock log
 * entry. onCreate inflates the view once, binds the adapter to the shared entities list, starts
 * the first load and registers a broadcast receiver. When the broadcast arrives while
 * UIApplication.mCommentPhoto holds a photo, uploadPhotos sends it through PhotoUploadTask,
 * buildPhotoJson encodes the first returned image, and submitPhoto posts it with clockLogId, then
 * reloads the timeline. setClockLogId has to be called before an upload finishes, otherwise
 * submitPhoto stops with a failure toast.
 */
package com.android.pba.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AlarmTimeLineEntity;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.game.AlarmTimeLineAdapter;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmTimeLineFragment extends BaseFragment{

    public static AlarmTimeLineFragment newInstance(String type){
        AlarmTimeLineFragment mFragment = new AlarmTimeLineFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("type",type);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    private View rootView;
    private UnScrollListView listView;
    private TextView emptyText;
    private AlarmTimeLineAdapter adapter;
    /**
     * Shared with the adapter, which was given this same list; refreshList changes its contents in
     * place rather than replacing the reference, so the adapter keeps seeing current data.
     */
    private List<AlarmTimeLineEntity> entities = new ArrayList<AlarmTimeLineEntity>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the reference is then cleared, and the static
        // photo slot is emptied so a photo left from this screen does not carry over.
        if(commentReceiver != null){
            getActivity().unregisterReceiver(commentReceiver);
        }
        commentReceiver = null;
        UIApplication.mCommentPhoto = null;
        System.gc();
    }

    private CommentReceiver commentReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once per fragment instance with a null parent, so the root's layout params are
        // not applied; onCreateView returns this same view each time.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_timeline, null);
        listView = (UnScrollListView) rootView.findViewById(R.id.timeline_listview);
        emptyText = (TextView) rootView.findViewById(R.id.timeline_null);
        adapter = new AlarmTimeLineAdapter(getActivity(), entities);
        adapter.setAlarmTimeLineFragment(this);
        listView.setAdapter(adapter);
        // A null list view means there is no pull-to-refresh indicator to complete when the
        // response arrives.
        loadTimeline((LoadMoreListView)null);
        // Reset before the receiver is registered, so only a photo stored after this point
        // triggers an upload.
        UIApplication.mCommentPhoto = null;
        commentReceiver = new CommentReceiver();
        IntentFilter filter = new IntentFilter("com.resume.application.comment");
        getActivity().registerReceiver(commentReceiver,filter);
        loadDialog = new LoadDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives each view hierarchy and may still sit in the previous container;
        // removing the parent's children detaches it, because a view that already has a parent
        // cannot be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    public void loadTimeline(final LoadMoreListView listView){

        String url = "http://app.example/api/clock/timeline/";
        VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The parameter shadows the field: it is the optional refreshing list, while the
                // fragment's own list is reached through AlarmTimeLineFragment.this.listView. An
                // empty body or an error shows the empty-state text and leaves stored entries
                // untouched.
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    emptyText.setVisibility(View.VISIBLE);
                    AlarmTimeLineFragment.this.listView.setVisibility(View.GONE);
                } else {
                    refreshList(response);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                Logger.logError(tag, TextUtils.isEmpty(error.getErrMsg()) ? "没有输入错误！" : error.getErrMsg());
                emptyText.setVisibility(View.VISIBLE);
                AlarmTimeLineFragment.this.listView.setVisibility(View.GONE);
            }
        }, tag);
    }

    private void refreshList(String json) {
        Type entityListType = new TypeToken<List<AlarmTimeLineEntity>>() {
        }.getType();
        Gson gson = new Gson();
        // Parses the body as a JSON array of timeline entries into a local list that shadows the
        // field.
        List<AlarmTimeLineEntity> entities = gson.fromJson(json, entityListType);
        AlarmTimeLineFragment.this.entities.clear();
        AlarmTimeLineFragment.this.entities.addAll(entities);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     *  上传图片
     */
    private PhotoUploadTask photoUploader;
    private String clockLogId;

    public void setClockLogId(String clockLogId) {
        this.clockLogId = clockLogId;
    }

    private LoadDialog loadDialog;

    private void uploadPhotos(Map<String,Photo> photoMap){
        loadDialog.show();
        photoUploader = new PhotoUploadTask();
        photoUploader.setResultListener(new ResultListener() {
            @Override
            public void reuslt(List<UpyunBean> beans, EditText e) {
                // Only the first uploaded image is used; a null or empty result, or a null first
                // entry, ends the flow with a failure toast and closes the dialog opened above.
                if(beans == null || beans.isEmpty() || beans.get(0)==null){
                    ToastUtils.showShortToast("图片上传失败");
                    loadDialog.dismiss();
                    return;
                }
                String photoJson = buildPhotoJson(beans.get(0));
                submitPhoto(photoJson);
            }
        });
        photoUploader.execute(photoMap);
    }

    // Builds [["url","",width,height]]
    public String buildPhotoJson(UpyunBean upyunBean){
        // For example a bean with url a.jpg, width "640" and height "480" yields
        // [["a.jpg","",640,480]]; the url is inserted verbatim between quotes, and width and
        // height must be decimal integer strings or Integer.parseInt throws NumberFormatException.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("[");
        stringBuilder.append("\""+upyunBean.getUrl()+"\",");
        stringBuilder.append("\"\",");
        stringBuilder.append(Integer.parseInt(upyunBean.getImage_width())+",");
        stringBuilder.append(Integer.parseInt(upyunBean.getImage_height()));
        stringBuilder.append("]");
        stringBuilder.append("]");
        Logger.logDebug(tag,stringBuilder.toString());
        return stringBuilder.toString();
    }


    private void submitPhoto(String photoJson){
        // clockLogId must have been set through setClockLogId beforehand; without it, or without
        // photo JSON, the dialog closes with a failure toast and nothing is sent.
        if(TextUtils.isEmpty(clockLogId) || TextUtils.isEmpty(photoJson)){
            ToastUtils.showShortToast("上传失败");
            loadDialog.dismiss();
            return;
        }
        Map<String,String> params=new HashMap<String,String>();
        params.put("clock_log_id",clockLogId);
        params.put("photo",photoJson);
        VolleyManager.getInstance().post("http://app.example/api/clock/addphoto/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment is detached is dropped without
                // touching any view or the dialog.
                if(!isAdded()){
                    return;
                }
                loadDialog.dismiss();
                ToastUtils.showShortToast("上传成功");
                //刷新ui
                loadTimeline((LoadMoreListView)null);

            }

        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if(!isAdded()){
                    return;
                }
                loadDialog.dismiss();
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg())?"您的网络不给力":error.getErrMsg());
            }
        }, tag);
    }

    class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; the photo comes from the static
            // UIApplication.mCommentPhoto, nothing happens while it is null, and the single-entry
            // map is keyed by the photo's get_data() value.
            if (UIApplication.mCommentPhoto != null){
                Map<String,Photo> photoMap=new HashMap<String,Photo>();
                photoMap.put(UIApplication.mCommentPhoto.get_data(), UIApplication.mCommentPhoto);
                uploadPhotos(photoMap);
            }
        }
    }

}
