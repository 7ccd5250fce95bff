/*
 * Sets up a header title, hides sure_text, then puts a single IntegrationFragment into
 * event_integeral_layout. setupFragment must run after setContentView, because the container view
 * comes from that layout. On each onCreate a fresh fragment replaces whatever is in the container
 * under the same tag.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pba.fragment.IntegrationFragment;

public class EventIntegralActivity extends BaseFragmentActivity_ {
	
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	
	IntegrationFragment integrationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_eventintegeral);
		((TextView)findViewById(R.id.header_name)).setText("积分兑换");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		setupFragment();
	}

	private void setupFragment() {
		fragmentManager = this.getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		integrationFragment = IntegrationFragment.newInstance("intefration");
		fragmentTransaction.replace(R.id.event_integeral_layout,
				integrationFragment, "intefration");
		// The commit goes through even after state has been saved, but then the transaction can be
		// lost if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

}
