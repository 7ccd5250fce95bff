/*
 * Shows the gift draw outcome. onCreate starts two independent GET requests that touch separate
 * views, so their replies may arrive in either order. The first fills the two tip text views with
 * the response's open_text and receive_text. The second parses the response's "record" field with
 * Gson into GiftRecord objects, copies each one's info into a one-key map under "info", and the
 * SimpleAdapter binds that value to txt_info. Both callbacks return early once the activity is
 * finishing, and neither request passes an error listener.
 */
package com.android.pba.module.aunt;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuntGiftResultActivity extends BaseActivity {
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Backing list shared with the adapter by reference. getDataList clears and refills this same
     * object rather than replacing it, so the adapter keeps reading it after notifyDataSetChanged.
     */
    private List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girl_result);
        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setText("开奖结果");
        listView = (ListView) findViewById(R.id.listView1);
        // Only the "info" key of each map is bound, to txt_info in one row; any other key in a map
        // would not be shown.
        adapter = new SimpleAdapter(this, mList,
                R.layout.adapter_aunt_gift_result, new String[] { "info" },
                new int[] { R.id.txt_info });
        listView.setAdapter(adapter);
        // A ColorDrawable of 0 is fully transparent, so tapping a row draws no highlight.
        listView.setSelector(new ColorDrawable(0));// 去除选中边框

        findViewById(R.id.txt_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        getDataTipTop();
        getDataList();
    }

    private void getDataTipTop() {
        VolleyManager.getInstance().getSimple("http://api.example/api/aunt/giftstatus/",
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the user has left through the back button;
                        // skipping it then avoids updating views of a finishing activity.
                        if (!isFinishing()) {
                            if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            response);
                                    // optString does not throw when a key is missing, so an absent
                                    // field only changes that text view instead of aborting the
                                    // update.
                                    String openText = jsonObject
                                            .optString("open_text");
                                    String receiveText = jsonObject
                                            .optString("receive_text");

                                    TextView txtTitle = (TextView) findViewById(R.id.txt_tip_title);
                                    TextView txtInfo = (TextView) findViewById(R.id.txt_tip_info);
                                    txtTitle.setText(openText);
                                    txtInfo.setText(receiveText);
                                }  catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, (ErrorListener) null, TAG);
    }

    private void getDataList() {
        VolleyManager.getInstance().getSimple("http://api.example/api/aunt/giftopenrecord/",
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!isFinishing()) {
                            if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            response);
                                    // "record" is read as a string and parsed a second time by
                                    // Gson. When the field is a JSON array, optString returns that
                                    // array's JSON text.
                                    String recordJson = jsonObject
                                            .optString("record");

                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the generic
                                    // List<GiftRecord> type at runtime, which Gson needs in order
                                    // to build GiftRecord elements.
                                    Type type = new TypeToken<List<GiftRecord>>() {
                                    }.getType();
                                    List<GiftRecord> list = gson.fromJson(
                                            recordJson, type);

                                    // The list is cleared before the null check, so a reply whose
                                    // record list parses to null empties the rows on screen.
                                    mList.clear();
                                    if (list != null) {
                                        for (GiftRecord record : list) {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("info", record.getInfo());
                                            mList.add(map);
                                        }
                                    }
                                    // Notified even when nothing was added, so an emptied list is
                                    // redrawn as empty.
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, (ErrorListener) null, TAG);
    }

    /**
     * Gson fills info from the JSON key "a" through SerializedName; the Java field name plays no
     * part in parsing.
     */
    class GiftRecord {
        @SerializedName("a")
        private String info;

        public String getInfo() {
            return info;
        }
    }

}
