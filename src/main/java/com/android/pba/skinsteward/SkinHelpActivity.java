/*
 * Shows the "skinhelp" FAQ fragment in the help layout and a button that opens JiaoYanActivity,
 * and stops the Bluetooth service by its action when the screen is destroyed.
 */
package com.android.pba.skinsteward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.R;
import com.android.pba.fragment.FAQCustomerFragment;

public class SkinHelpActivity extends BaseFragmentActivity{
	
	
	private boolean initialized = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_help);
		
		showFaqFragment();
		
	}
	
	
	/**
	 * 显示faq页面
	 */
	private void showFaqFragment() {
		FAQCustomerFragment faqfragment = FAQCustomerFragment.newInstance("skinhelp");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// replace rather than add, so a fragment already in help_layout, such as one restored
		// after recreation, is swapped out and not stacked. A plain commit throws if state was
		// already saved, but this runs from onCreate, before that can happen.
		fragmentTransaction.replace(R.id.help_layout, faqfragment);
		fragmentTransaction.commit();
		findViewById(R.id.skin_jiaoyan).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SkinHelpActivity.this,JiaoYanActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		// Same action that SkinEvaluateTestActivity stops, so leaving help also ends the Bluetooth
		// service.
		intent.setAction("com.android.pba.skin.bulutoothService");
		stopService(intent);
	}

	public void refreshViewAfterLogin() {
		
	}
	
}
