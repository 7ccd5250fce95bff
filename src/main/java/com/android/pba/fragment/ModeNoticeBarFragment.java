/*
 * Fetches a list of notices from a config endpoint and cycles their titles through one TextView,
 * using a slide-and-fade animation that starts itself again when it ends. Tapping the bar opens a
 * screen chosen by the numeric type of the current notice. The response's "config_content" string
 * is parsed with Gson into the shared advertisements list, which is then used both to run the
 * animation loop and to answer the click. currentIndex only ever grows and is reduced modulo the
 * list size wherever an item is picked, so the click handler opens the notice whose title was
 * shown last.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.android.pba.AnnulActivity;
import com.android.pba.DailyMakeUpActivity;
import com.android.pba.EventIntegralActivity;
import com.android.pba.HonorActivity;
import com.android.pba.MainActivity;
import com.android.pba.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.SchoolHomeActivity;
import com.android.pba.ShareInfoActivity;
import com.android.pba.SpecialActivity;
import com.android.pba.TryCenterActivity;
import com.android.pba.UIApplication;
import com.android.pba.entity.Advertiste;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.DateUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滚动消息
 */
public class ModeNoticeBarFragment extends BaseFragment {
    /**
     * Inflated once in onCreate with no parent, so every call to onCreateView returns this same
     * view.
     */
    private View rootView;

    private Context context;

    /**
     * Incremented once per animation cycle and never wrapped. Readers take it modulo
     * advertisements.size(), so a large value still selects a valid item.
     */
    private volatile int currentIndex = 0;
    /**
     * Refilled in place with clear and addAll on each successful load, so the click listener and
     * the animation loop always read the latest notices.
     */
    private List<Advertiste> advertisements = new ArrayList<Advertiste>();

    private TextView titleView;

    /**
     * Builds the view and caches the title view and the hosting Activity here, before onCreateView
     * runs. openAdvertiste later casts context to Activity.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.mode_notice_bar, null);
        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        context = getActivity();

    }

    /**
     * Each time the view is created, a fresh load of the notices starts.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadNotices();
        return rootView;
    }

    public void reload() {
        loadNotices();
    }

    /**
     * Does nothing until a load has filled the list. showNextNotice increments before it shows, so
     * after the reset to 0 the first title shown is item 1 (mod size). With 3 notices that is the
     * second one.
     */
    public void restart() {
        if (titleView != null && !advertisements.isEmpty()) {
            currentIndex = 0;
            showNextNotice();
        }
    }

    /**
     * The caller must have a non-empty list, because pos is taken modulo the size. For example,
     * pos 5 with 3 notices shows item 2.
     */
    private String showTitle(int pos) {
        String title = advertisements.get(pos % advertisements.size()).getTitle();
        titleView.setText(title);
        return title;
    }

    /**
     * Each cycle sets the next title and runs an entry slide, from 2.0 to 0.5 of the view's
     * height, together with a fade-in lasting 400 ms. After a 2000 ms offset, an exit slide from
     * -1 to -2.5 runs with a fade-out lasting 400 ms, so one cycle lasts about 2400 ms. When the
     * set ends, the listener calls this method again, and the loop keeps going only while the list
     * is non-empty.
     */
    public void showNextNotice() {
        if (advertisements.isEmpty()) {
            return;
        }
        currentIndex++;
        showTitle(currentIndex);
        // true makes all four animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        translate.setDuration(400);
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1f);
        alpha.setDuration(400);
        TranslateAnimation translate0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, -2.5f);
        translate0.setDuration(400);
        // The exit pair waits 2000 ms, which is how long each title stays readable.
        translate0.setStartOffset(2000);
        AlphaAnimation alpha0 = new AlphaAnimation(1f, 0.1f);
        alpha0.setDuration(400);
        alpha0.setStartOffset(2000);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        set.addAnimation(translate0);
        set.addAnimation(alpha0);
        set.setFillEnabled(true);
        // Keeps the faded-out end state on screen until the next cycle starts a new set.
        set.setFillAfter(true);
        titleView.startAnimation(set);
        // Attached after the set has started, which still works because onAnimationEnd fires only
        // when the set finishes. Each end starts the next cycle.
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showNextNotice();
            }
        });
    }

    private void loadNotices() {
        ApiRequest request = new ApiRequest();
        // The notices come from a fixed config id. Gson decodes the JSON string held in its
        // "config_content" field.
        request.setUrl("https://app.mall.example/api/config/read/config_id/10040/");
        StringRequest stringRequest = new StringRequest(request.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!ApiRequest.isEmpty(response)) {
                            JSONObject jobj;
                            try {
                                jobj = new JSONObject(response);
                                // optString returns "" when the key is absent, so the next check
                                // skips parsing in that case.
                                String content = jobj.optString("config_content");
                                if (!ApiRequest.isEmpty(content)) {
                                    Gson gson = new Gson();
                                    List<Advertiste> notices = gson.fromJson(
                                            content, new TypeToken<List<Advertiste>>() {
                                            }.getType());
                                    advertisements.clear();
                                    advertisements.addAll(notices);
                                    // Reinstalled on every successful load. The notice is looked
                                    // up at tap time from currentIndex, not when the listener is
                                    // bound.
                                    rootView.findViewById(R.id.layout_notice_bar).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Advertiste advertiste = advertisements.get(currentIndex % advertisements.size());
                                            openAdvertiste(advertiste);
                                        }
                                    });
                                    // Each successful load starts an animation cycle at once.
                                    showNextNotice();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // Failures are ignored, so the bar keeps whatever notices it already had.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.getInstance().add(stringRequest);
    }

    /**
     * The type string is parsed with Integer.valueOf and mapped to a target screen, and any code
     * not listed falls to default and opens nothing. Most branches start through the Activity
     * cached in context. Some also pass ids from the notice as extras: goods_id, share_id or
     * special_id.
     */
    private void openAdvertiste(Advertiste advertiste) {
        switch (Integer.valueOf(advertiste.getType())) {
            case 2003:
                Intent intent2 = new Intent(context, ProductInfoActivity.class);
                intent2.putExtra("goods_id", advertiste.getGoods_id());
                ((Activity) context).startActivity(intent2);
                break;
            case 1003:
                Intent intent3 = new Intent(context, ShareInfoActivity.class);
                intent3.putExtra("share_id", advertiste.getShare_id());
                intent3.setAction("com.shareInfo_action");
                ((Activity) context).startActivity(intent3);
                break;
            case 3001:
                Intent intent4 = new Intent(context, EventIntegralActivity.class);
                ((Activity) context).startActivity(intent4);
                break;
            case 3101:
                Intent intent5 = new Intent(context, TryCenterActivity.class);
                ((Activity) context).startActivity(intent5);
                break;
            case 3201:
                Intent intent6 = new Intent(context, DailyMakeUpActivity.class);
                ((Activity) context).startActivity(intent6);
                break;
            case 3301:
                Intent intent7 = new Intent(context, HonorActivity.class);
                ((Activity) context).startActivity(intent7);
                break;
            case 9001:
                // The "{sso}" placeholder in the notice URL is replaced with the value stored
                // under "sso" before the page screen opens.
                String url = advertiste.getUrl().replace("{sso}",
                        UIApplication.utils.getValue("sso"));
                DateUtil.printLog("print url" + url);
                Intent intent = new Intent(context, SpecialActivity.class);
                intent.putExtra("url", url);
                // FLAG_ACTIVITY_NEW_TASK is set because this branch starts the screen through
                // context without casting it to Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 2001:
                Intent intent9 = new Intent(context, MainActivity.class);
                intent9.setAction("jump2shop");
                ((Activity) context).startActivity(intent9);
                break;
            case 4003:
                // A special_id of exactly "3" goes to AnnulActivity. Every other id opens
                // ShareInfoActivity with the flag "special" set to true.
                if (advertiste.getSpecial_id().equals("3")) {
                    Intent intent43 = new Intent(context, AnnulActivity.class);
                    intent43.putExtra("special_id", advertiste.getSpecial_id());
                    context.startActivity(intent43);
                } else {
                    Intent intent33 = new Intent(context, ShareInfoActivity.class);
                    intent33.putExtra("special_id", advertiste.getSpecial_id());
                    intent33.putExtra("special", true);
                    intent33.setAction("com.shareInfo_action");
                    ((Activity) context).startActivity(intent33);
                }
                break;
            case 11001:
                Intent intent8 = new Intent(context, SchoolHomeActivity.class);
                context.startActivity(intent8);
                break;

            default:
                break;
        }
    }
}
