/*
 * Lets the user type a custom tip, with a toggle between the soft keyboard and an emoji panel and
 * a live character counter, and posts it to the server. The host activity must be an
 * AlarmTipActivity: onCreate hands it the edit field, and a successful post calls its setResult
 * with the typed text and the returned clock_tip_id. onAttach stores the activity before onCreate
 * builds the whole view from it; onCreateView only returns that view.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.game.AlarmTipActivity;
import com.android.pba.util.InputMethodHelper;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmTipFragment extends BaseFragmentWithCount implements View.OnClickListener {

    public static AlarmTipFragment newInstance(String type){
        AlarmTipFragment mFragment = new AlarmTipFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("type",type);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    private View rootView;
    private Activity activity;
    private ImageView tipImage;
    private TextView remindText;
    private Button sureButton;
    private EmojiconEditText editText;
    private RequestQueue requestQueue;
    private LoadDialog loadDialog;
    private LinearLayout emojiconsLayout;
    private InputMethodHelper inputMethodHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_alarm_tip, null);
        // Sets the background alpha to 40 out of 255, roughly 16 percent opacity; the layout must
        // give this view a background, since getBackground would otherwise return null.
        rootView.findViewById(R.id.tip_edit_layout).getBackground().setAlpha(40);
        editText= (EmojiconEditText) rootView.findViewById(R.id.comment_eet_emojiEditText);
        tipImage = (ImageView) rootView.findViewById(R.id.tip_image);
        remindText = (TextView) rootView.findViewById(R.id.remind_text);
        emojiconsLayout = (LinearLayout) rootView.findViewById(R.id.emojicons_layout);
        ((AlarmTipActivity)activity).setEmojiconEditText(editText);
        sureButton = (Button) rootView.findViewById(R.id._sure);
        sureButton.setOnClickListener(this);
        tipImage.setOnClickListener(this);
        requestQueue = RequestManager.getQueue();
        loadDialog = new LoadDialog(activity);
        inputMethodHelper = new InputMethodHelper(activity);
        // Touching the field closes the emoji panel and resets the toggle icon; returning false
        // lets the EditText still handle the touch itself.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    emojiconsLayout.setVisibility(View.GONE);
                    tipImage.setImageResource(R.drawable.f_btn_xinqing_biaoqing);
                    inputMethodHelper.hideSoftInput(editText);
                    editText.requestFocus();
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s==null){
                    return;
                }
                // Shows the current length over 30, e.g. 12 characters display as 12/30; the
                // listener only reports the count and does not cut the text.
                remindText.setText(s.length()+"/30");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the retained rootView from any earlier container so the same view can be
        // returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tip_image:
                // The panel and the keyboard replace each other: a showing panel is hidden and the
                // keyboard opened, otherwise the panel opens, the keyboard closes and the field
                // loses focus; in both branches the icon shows the mode the next tap switches to.
                if(emojiconsLayout.isShown()) {
                    emojiconsLayout.setVisibility(View.GONE);
                    tipImage.setImageResource(R.drawable.f_btn_xinqing_biaoqing);
                    inputMethodHelper.showSoftInput(editText);
                    editText.requestFocus();
                } else {
                    emojiconsLayout.setVisibility(View.VISIBLE);
                    tipImage.setImageResource(R.drawable.btn_keyboard);
                    inputMethodHelper.hideSoftInput(editText);
                    editText.clearFocus();
                }
                break;
            case R.id._sure:
                submitTip();
                break;
            default:
                break;
        }
    }

    private void submitTip(){
        // Blank input stops here with a prompt toast before any dialog or request.
        if(TextUtils.isEmpty(editText.getText().toString())){
            ToastUtils.showShortToast("请输入提示语");
            return;
        }
        loadDialog.show();
        Map<String,String> params=new HashMap<String,String>();
        params.put("tip_content",editText.getText().toString());
        VolleyManager.getInstance().post("http://app.example/api/clock/addtip/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment is detached is ignored, leaving the
                // dialog untouched.
                if(!isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                // An empty body just closes the dialog with no message.
                if(VolleyManager.getInstance().isEmptyResponse(response)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns an empty string when clock_tip_id is absent, so only a
                    // non-empty id passes the result to the activity; the text passed is read from
                    // the field again at this point, not the copy that was sent.
                    String clockTipId = jsonObject.optString("clock_tip_id");
                    if(!TextUtils.isEmpty(clockTipId)){
                        ((AlarmTipActivity)activity).setResult(editText.getText().toString(),clockTipId);
                        return;
                    }
                }
                catch (JSONException e) {
                    // A body that is not a JSON object ends here; like a missing id, it leaves the
                    // screen open with no message.
                    e.printStackTrace();
                }
            }

        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if(!isAdded()){
                    return;
                }
                loadDialog.dismiss();
                // Falls back to a generic network message when the error has no text.
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg())?"您的网络不给力":error.getErrMsg());
            }
        }, tag);
    }

}
