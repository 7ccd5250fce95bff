/*
 * Shows a short list of home-page notices read from server config 10010. loadNotifications fetches
 * that config, parses its config_content string as a JSON array of Advertiste entries and replaces
 * the shared advertistes list. It shows the list and divider only when some entry has text.
 * AdvertisteAdapter renders the same list as text rows and on a tap opens a screen chosen by the
 * entry's numeric type code, and refresh reruns the load.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AnnulActivity;
import com.android.pba.activity.DailyMakeUpActivity;
import com.android.pba.activity.EventIntegralActivity;
import com.android.pba.activity.HonorActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.ProductInfoActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.SpecialActivity;
import com.android.pba.activity.TryCenterActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.ShareNotify;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页分享通知 
 * 
 */
public class NotificationFragment extends BaseFragmentWithCount {

    /**
     * Inflated once in onCreate and returned by every onCreateView call.
     */
    private View contentView;

    private UnScrollListView listView;
    private AdvertisteAdapter adapter;
    /**
     * Divider shown together with the list; hidden on an empty, failed or text-less result.
     */
    private LinearLayout splitLayout;

    /**
     * The one list shared with the adapter; loadNotifications changes it in place, so
     * notifyDataSetChanged picks up the changes.
     */
    private List<Advertiste> advertistes = new ArrayList<Advertiste>();

    /**
     * Reloads by the same path as the first load in onCreate.
     */
    public void refresh() {

        loadNotifications();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 初始化布局_
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_notify, null);
        listView = (UnScrollListView)contentView.findViewById(R.id.notify_listview);
        splitLayout = (LinearLayout)contentView.findViewById(R.id.split);
        adapter = new AdvertisteAdapter(advertistes);
        listView.setAdapter(adapter);
        // Loads right after the list and adapter are wired, since the callback updates both.
        loadNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup parent = (ViewGroup)contentView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return contentView;
    }

    private void loadNotifications() {

        // Asks for the config entry with id 10010, sent as a request parameter.
        Map<String, String> params = new HashMap<String, String>();
        params.put("config_id", String.valueOf(10010));
        RequestManager.getInstance().requestWithParams("https://app.service.example/api/config/read/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String t) {

                // An empty response only hides the divider; the list keeps its current visibility
                // and data.
                if (RequestManager.getInstance().isEmptyResponse(t)) {
                    splitLayout.setVisibility(View.GONE);
                } else {
                    Gson gson = new Gson();
                    ShareNotify shareNotify = gson.fromJson(t, ShareNotify.class);
                    // Both views start hidden and are shown again below only if an entry has text,
                    // so a list of blank entries stays invisible.
                    splitLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    if (shareNotify != null && !TextUtils.isEmpty(shareNotify.getConfig_content())) {
                        List<Advertiste> listData = null;
                        try {
                            // Parsing runs before the clear, so a JSONException leaves the
                            // previous entries in place while the views stay hidden.
                            listData = parseAdvertistes(shareNotify.getConfig_content());
                            if (!advertistes.isEmpty()) {
                                advertistes.clear();
                            }
                            advertistes.addAll(listData);
                            // Stops at the first entry with non-empty content; contents ["",
                            // "Sale"] show both views once index 1 is reached.
                            for (int i = 0; i < advertistes.size(); i++) {
                                if (advertistes.get(i).getContent() != null
                                        && !advertistes.get(i).getContent().equals("")) {
                                    splitLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {

                // On failure only the divider is hidden; the list's visibility and data are left
                // as they were.
                splitLayout.setVisibility(View.GONE);

            }
        }, TAG);
    }

    /**
     * Builds a new list from a JSON array string and returns null for an empty string; the local
     * list shadows the field, and the caller copies its entries in. Missing keys read as empty
     * strings through optString, so {"content":"A","type":"1003"} yields content "A", type "1003"
     * and every other field empty.
     */
    private List<Advertiste> parseAdvertistes(String json) throws JSONException {

        List<Advertiste> advertistes = null;

        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length();
            advertistes = new ArrayList<Advertiste>();
            for (int i = 0; i < count; i++) {
                JSONObject json3 = jsonArray.getJSONObject(i);
                Advertiste advertiste = new Advertiste();
                advertiste.setContent(json3.optString("content"));
                advertiste.setType(json3.optString("type"));
                advertiste.setUrl(json3.optString("url"));
                advertiste.setShare_id(json3.optString("share_id"));
                advertiste.setGoods_id(json3.optString("goods_id"));
                advertiste.setImage_url(json3.optString("image_url"));
                advertiste.setSpecial_id(json3.optString("special_id"));
                System.out.println("得到的Adcertise ：" + advertiste.toString());
                if (advertiste != null) {
                    advertistes.add(advertiste);
                }
            }
        }

        return advertistes;
    }

    /**
     * Renders the list reference it was constructed with, which is the fragment's advertistes
     * field, so in-place changes there show after notifyDataSetChanged.
     */
    class AdvertisteAdapter extends BaseAdapter {

        private List<Advertiste> advertistes;

        public AdvertisteAdapter(List<Advertiste> advertistes) {

            this.advertistes = advertistes;
        }

        @Override
        public int getCount() {

            return advertistes.size();
        }

        /**
         * getView reads rows straight from the list, so item lookup returns null and every id is
         * 0.
         */
        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row inflates adapter_notify and stores its title view as the tag, and a
            // recycled row reads it back.
            NotifyViewHolder holder = null;
            if (convertView == null) {
                holder = new NotifyViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_notify, null);
                holder.titleView = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (NotifyViewHolder)convertView.getTag();
            }

            final Advertiste advertiste = advertistes.get(position);
            System.out.println("内容 " + advertiste.getContent());
            holder.titleView.setText(advertiste.getContent());
            // A fresh listener is set on every bind and captures this position's entry, so a
            // recycled row routes by its current item, not the one it first showed.
            holder.titleView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // An entry with an empty type does nothing on tap; otherwise the type string
                    // is parsed as an int and switched on, and codes not listed fall through to
                    // the empty default.
                    if (!TextUtils.isEmpty(advertiste.getType())) {
                        int type = Integer.parseInt(advertiste.getType());
                        switch (type) {
                            case 1003:
                                // 1003 opens share details for share_id with the shareInfo action.
                                Intent intent1 = new Intent(getActivity(), ShareInfoActivity.class);
                                intent1.putExtra("share_id", advertiste.getShare_id());
                                intent1.setAction("com.shareInfo_action");
                                getActivity().startActivity(intent1);
                                break;

                            case 1001:
                                // 1001 and 2001 both reopen MainActivity, with the action
                                // jump2share or jump2shop.
                                Intent intent2 = new Intent(getActivity(), MainActivity.class);
                                intent2.setAction("jump2share");
                                getActivity().startActivity(intent2);
                                break;

                            case 2003:
                                Intent intent3 = new Intent(getActivity(), ProductInfoActivity.class);
                                intent3.putExtra("goods_id", advertiste.getGoods_id());
                                getActivity().startActivity(intent3);
                                break;

                            case 2001:
                                Intent intent4 = new Intent(getActivity(), MainActivity.class);
                                intent4.setAction("jump2shop");
                                getActivity().startActivity(intent4);
                                break;

                            case 9001:
                                // 9001 replaces the {sso} placeholder in the entry's url with the
                                // stored sso value, so "page?t={sso}" becomes "page?t=" followed
                                // by that value, then opens it in SpecialActivity as a new task.
                                String url5 = advertiste.getUrl().replace("{sso}",
                                    UIApplication.mSharePreference.getString("sso"));
                                Intent intent5 = new Intent(getActivity(), SpecialActivity.class);
                                intent5.putExtra("url", url5);
                                intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent5);
                                break;

                            // Codes 3101, 3001, 3301 and 3201 each open a fixed screen with no
                            // extras.
                            case 3101:
                                Intent intent6 = new Intent(getActivity(), TryCenterActivity.class);
                                getActivity().startActivity(intent6);
                                break;

                            case 3001:
                                Intent intent7 = new Intent(getActivity(), EventIntegralActivity.class);
                                getActivity().startActivity(intent7);
                                break;

                            case 3301:
                                Intent intent8 = new Intent(getActivity(), HonorActivity.class);
                                getActivity().startActivity(intent8);
                                break;

                            case 3201:
                                Intent intent9 = new Intent(getActivity(), DailyMakeUpActivity.class);
                                getActivity().startActivity(intent9);
                                break;

                            case 4003:
                                // 4003 branches on special_id: "3" opens AnnulActivity, and any
                                // other id opens share details in special mode with the same
                                // action as 1003.
                                if (advertiste.getSpecial_id().equals("3")) {
                                    Intent intent10 = new Intent(getActivity(), AnnulActivity.class);
                                    intent10.putExtra("special_id", advertiste.getSpecial_id());
                                    getActivity().startActivity(intent10);
                                } else {
                                    Intent intent10 = new Intent(getActivity(), ShareInfoActivity.class);
                                    intent10.putExtra("special_id", advertiste.getSpecial_id());
                                    intent10.putExtra("special", true);
                                    intent10.setAction("com.shareInfo_action");
                                    getActivity().startActivity(intent10);
                                }
                                break;

                            default:
                        }
                    }
                }
            });
            return convertView;
        }

        class NotifyViewHolder {

            TextView titleView;
        }
    }
}
