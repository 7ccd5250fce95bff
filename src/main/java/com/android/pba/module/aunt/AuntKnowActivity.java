/*
 * Shows the knowledge screen: it sets the header title, looks up the list view and sends a GET
 * request to the knowledge endpoint.
 */
package com.android.pba.module.aunt;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;

public class AuntKnowActivity extends BaseActivity {
    private ListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aunt_know);
        mListView = (ListView) findViewById(R.id.knowledge_listView);

        ((TextView) findViewById(R.id.header_name)).setText("小知识");
        doGetKnowLedge();
    }
    /**获取助理小知识数据*/
    private void doGetKnowLedge(){
        // Each null is cast to a listener type so the call resolves to the getSimple overload with
        // those parameter types. No callback is supplied, so this screen does not read the reply.
        VolleyManager.getInstance().getSimple("http://api.example/api/aunt/knowledge/",(ResponseListener<String>) null,(ErrorListener) null,TAG);


    }

}
