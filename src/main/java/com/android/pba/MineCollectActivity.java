/*
 * Hosts one MineShareCollectFragment, created with type "1" (collect, per its doc comment), inside
 * the activity_mine layout under a header with the collection title. The back button closes the
 * activity.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pba.fragment.MineShareCollectFragment;
import com.android.pba.view.BackButton;

/**
 *    我的分享收藏
 *
 */
public class MineCollectActivity extends BaseFragmentActivity implements View.OnClickListener{

	private TextView headerNameView;
	private BackButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		// Views are set up right after the layout is inflated, and this also attaches the
		// fragment.
		initViews();
	}

	private void initViews(){
		headerNameView = (TextView) findViewById(R.id.header_name);
		backButton = (BackButton) findViewById(R.id.back_btn);
		headerNameView.setText("我的收藏");
		backButton.setOnClickListener(this);
		// String.valueOf(1) gives "1", which serves as both the fragment's type argument and its
		// tag.
		showShareCollectFragment(String.valueOf(1));
	}

	/**
	 * 跳转至分享和收藏界面
	 * @param type 1->收藏
	 */
	private void showShareCollectFragment(String type){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment is tagged with its type. If a fragment with that tag is already present,
		// for example one restored after recreation, no second copy is added.
		if (fragmentManager.findFragmentByTag(type) != null) return;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		MineShareCollectFragment fragment = MineShareCollectFragment.newInstance(type);
		transaction.add(R.id.mine_fragment_layout, fragment, type);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so every click here finishes the
		// activity.
		finish();
	}

	@Override
	public void refreshViewAfterLogin() {

	}
}
