/*
 * Shows three entries (makeup, shake and new shop) whose texts and image come from config
 * endpoints, and a badge with the remaining shake count. onCreateView inflates the layout, binds
 * the click targets and starts all the loaders, while onResume reloads the badge count each time
 * the screen returns. The badge's visibility depends first on the login state, which a
 * TouristLoginUtil callback updates after login. The server count can then hide the badge or fill
 * in its number. Opening the shake screen requires autoJudgeAndLogin to return true.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.MakeUpActivity;
import com.android.pba.R;
import com.android.pba.RecommendNewShopActivity;
import com.android.pba.ShakeActivity;
import com.android.pba.UIApplication;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.util.LogUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.view.ImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.third.widget.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click handler for its three entry layouts and switches on the view id.
 */
public class ModeRecommendFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private TextView makeupInfoView, shakeInfoView;
    private BadgeView shakeBadge;

    /**
     * Holds the last "config_content" value from the banner response, which is the image address
     * given to the image loader.
     */
    private String recommendText = "";
    ImageView shopNewIcon;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.mode_recommend, null);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        rootView.findViewById(R.id.layout_makeup).setOnClickListener(this);
        rootView.findViewById(R.id.layout_shake).setOnClickListener(this);
        rootView.findViewById(R.id.layout_shop_new).setOnClickListener(this);

        makeupInfoView = (TextView) rootView.findViewById(R.id.txt_re_makeup_info);
        shakeInfoView = (TextView) rootView.findViewById(R.id.txt_re_shake_info);
        shakeBadge = (BadgeView) rootView.findViewById(R.id.bageView_shake_num);
        shopNewIcon = (ImageView) rootView.findViewById(R.id.icon_shop_new);
        // refreshAll already sends a banner request, so the loadBanner call just after it means
        // two banner requests are sent for each view creation. updateShakeBadge then sets the
        // badge's visibility from the login state before any count arrives.
        refreshAll();
        loadBanner();
        updateShakeBadge();
        return rootView;
    }

    /**
     * Refreshes the remaining shake count each time the fragment resumes, not only on creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadShakeBadge();
    }

    /**
     * Sends the makeup text, shake text and banner requests. Each response updates its own view on
     * its own, with no fixed order between them.
     */
    public void refreshAll() {
        loadMakeupInfo();
        loadShakeInfo();
        reloadBanner();
    }

    public void reloadBanner() {
        loadBanner();
    }

    private void loadBanner() {
        ApiRequest request = new ApiRequest();
        request.setUrl("http://app.mall.example/api/config/read/config_id/410050/");
        StringRequest stringRequest = new StringRequest(request.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!ApiRequest.isEmpty(response)) {
                            JSONObject jobj;
                            try {
                                jobj = new JSONObject(response);
                                String image = jobj.optString("config_content");
                                LogUtil.debug("dev", "" + image);
                                recommendText = image;
                                // The config string is used directly as the image address for
                                // shopNewIcon.
                                UIApplication.imageLoader.displayImage(image,
                                        shopNewIcon,
                                        UIApplication.longDefaultDisplayOptions, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.getInstance().add(stringRequest);
    }

    private void loadMakeupInfo() {
        ApiRequest request = new ApiRequest();
        request.setUrl("http://app.mall.example/api/config/read/config_id/130005");
        new org.zenroro.simplecache.b_2(86400, 0,
                request.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!ApiRequest.isEmpty(response)) {
                            JSONObject jobj;
                            try {
                                jobj = new JSONObject(response);
                                String content = jobj.optString("config_content");
                                // Appending "" means a null content would show as the text "null".
                                // Since optString returns "" for a missing key, that case leaves
                                // the view blank.
                                makeupInfoView.setText(content + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void loadShakeInfo() {
        ApiRequest request = new ApiRequest();
        request.setUrl("http://app.mall.example/api/config/read/config_id/200050");
        new org.zenroro.simplecache.b_2(86400, 0,
                request.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!ApiRequest.isEmpty(response)) {
                            JSONObject jobj;
                            try {
                                jobj = new JSONObject(response);
                                String content = jobj.optString("config_content");
                                // Uses the same handling as the makeup text but fills
                                // shakeInfoView.
                                shakeInfoView.setText(content + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_shop_new:
                startActivity(new Intent(getActivity(), RecommendNewShopActivity.class));
                break;
            case R.id.layout_shake:
                // The shake screen opens only when autoJudgeAndLogin returns true. The other two
                // entries open without that check.
                if (autoJudgeAndLogin()) {
                    startActivity(new Intent(getActivity(), ShakeActivity.class));
                }

                break;
            case R.id.layout_makeup:
                startActivity(new Intent(getActivity(), MakeUpActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 加载摇一摇剩余数量
     */
    private void loadShakeBadge() {
        ApiRequest request = ApiRequest.create();
        request.setUrl("http://app.mall.example/api/wave/wavenum/");
        StringRequest stringRequest = new StringRequest(request.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!ApiRequest.isEmpty(response)) {
                            JSONObject jobj;
                            try {
                                jobj = new JSONObject(response);
                                // A missing or empty remain_count hides the badge, and so does a
                                // value of "0". Any other number, such as "3", makes the badge
                                // visible with that text.
                                String remainCountString = jobj.optString("remain_count");
                                if (!TextUtils.isEmpty(remainCountString)) {
                                    int remainCount = Integer.valueOf(remainCountString);
                                    if (remainCount == 0) {
                                        shakeBadge.hide();
                                    } else {
                                        shakeBadge.setVisibility(View.VISIBLE);
                                        shakeBadge.setText(remainCountString);
                                    }
                                } else {
                                    shakeBadge.hide();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the badge rather than leaving an old count visible.
                LogUtil.error("ModeRecommendFragment", "getData onErrorResponse");
                shakeBadge.hide();
            }
        });
        RequestManager.getInstance().add(stringRequest);
    }

    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        // After a login attempt only the badge's visibility is refreshed. The count itself reloads
        // on the next onResume.
        setTouristLoginUtil(new TouristLoginUtil(getActivity(), new TouristLoginUtil.OnLoginListener() {
            @Override
            public void onLogin(boolean isSuccess, TouristLoginEvent event) {
                updateShakeBadge();
            }
        }));
    }

    /**
     * Changes only the visibility and leaves any earlier count text in place.
     */
    private void updateShakeBadge() {
        if (TouristLoginUtil.isLogin()) {
            shakeBadge.setVisibility(View.VISIBLE);
        } else {
            shakeBadge.hide();
        }
    }
}
