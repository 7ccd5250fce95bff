/*
 * Shows the points screen and hands all loading to IntegralPresenter, which receives the two point
 * text views, the list and the loading layout. onCreate sets the layout, creates the presenter,
 * looks up the views and only then calls bindData, because bindData passes the view fields, which
 * are null until initViews has run. The header's rules text is set but then hidden, and
 * refreshViewAfterLogin does nothing.
 */
package com.android.pba;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.presenter.IntegralPresenter;

public class IntegralActivity extends BaseFragmentActivity {
     private IntegralPresenter presenter;
     private TextView usableTextView, unusableTextView, tipTextView;
     private LinearLayout loadingLayout;
     private ListView listView;
     private LinearLayout testLayout;
    
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_integral);
          presenter = new IntegralPresenter(this);
          initViews();
          bindData();
     }

    private void bindData() {
        // The argument order matters: the unusable view comes first, then the usable view, the
        // list and the loading layout.
        presenter.loadData(unusableTextView, usableTextView, listView, loadingLayout);
    }

    private void initViews() {
         ((TextView) findViewById(R.id.header_name)).setText("我的积分");
         ((TextView) findViewById(R.id.sure_text)).setText("积分规则");
         ((TextView) findViewById(R.id.sure_text)).setVisibility(View.GONE);
         findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        
         loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
         usableTextView = (TextView) findViewById(R.id.integral_tv_useable);
         unusableTextView = (TextView) findViewById(R.id.integral_tv_unuseable);
         tipTextView = (TextView) findViewById(R.id.integral_tv_tip);
         listView = (ListView) findViewById(R.id.integral_list_record);
         testLayout = (LinearLayout) findViewById(R.id.test);
     }

    @Override
    public void refreshViewAfterLogin() {
        
    }
}
