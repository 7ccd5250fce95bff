/*
 * Hosts the points exchange screen: it sets the header, hides the confirm button and fills a
 * container with an IntegrationFragment built from the point_id extra.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.fragment.IntegrationFragment;

public class EventIntegralActivity extends BaseFragmentActivity {
	public static final String POINT_ID = "point_id";
	FragmentManager fm;
	FragmentTransaction ft;
	IntegrationFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventintegeral);
		((TextView)findViewById(R.id.header_name)).setText("积分兑换");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		String pointId=getIntent().getStringExtra(POINT_ID);
		// A missing or empty point_id becomes "", so a fragment is built either way.
		if (!TextUtils.isEmpty(pointId)) {
			initIntegeralFragment(pointId);	
		}else {
			initIntegeralFragment("");
		}
		
	}

	/**
	 * Fragment替换
	 */
	private void initIntegeralFragment(String pointId) {
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		fragment = IntegrationFragment.newInstance(pointId);
		// The point id also serves as the fragment tag.
		ft.replace(R.id.event_integeral_layout, fragment,
				pointId);
		// commitAllowingStateLoss does not throw if state was already saved, but this change can
		// then be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}

}
