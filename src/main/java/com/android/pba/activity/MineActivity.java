/*
 * Shows the user's shares in a fragment container and switches fragments by string id using detach
 * and attach. showFragmentById looks for the fragment first in its own map and then in the
 * fragment manager by tag. It creates and adds a new fragment only if both lookups miss, and
 * detaches whichever fragment was shown before.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.fragment.MineShareCollectFragment;
import com.android.pba.view.BackButton;

import java.util.HashMap;

public class MineActivity  extends BaseFragmentActivity implements View.OnClickListener{
	private HashMap<String, MineShareCollectFragment> frags = new HashMap<String, MineShareCollectFragment>();
	private MineShareCollectFragment mLastFragment;
	private TextView mHeaderTextView;
	private BackButton mReturnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		init();
	}
	
	private void init() {
		mHeaderTextView = (TextView)findViewById(R.id.header_name);
		mReturnBtn = (BackButton)findViewById(R.id.back_btn);
		
		mHeaderTextView.setText("我的分享");
		
		mReturnBtn.setOnClickListener(this);
		
		showFragmentById(String.valueOf(0));
	}
	
	private void showFragmentById(String id) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tag lookup finds a fragment that the manager restored after recreation, which the
		// new map does not hold.
		MineShareCollectFragment frag = frags.get(id);
		if (frag == null) {
			frag = (MineShareCollectFragment) getSupportFragmentManager().findFragmentByTag(id);
		}
		if (mLastFragment != null) {
			ft.detach(mLastFragment);
		}
		if (frag == null) {
			frag = MineShareCollectFragment.newInstance(id);
			ft.add(R.id.mine_fragment_layout, frag, id);
			frags.put(id, frag);
		} else {
			ft.attach(frag);
		}
		mLastFragment = frag;
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The back button returns to the share list when the header shows the collection
			// title; otherwise it closes the screen.
			if (mHeaderTextView.getText().toString().trim().equals("我的收藏")) {
				mHeaderTextView.setText("我的分享");
				showFragmentById(String.valueOf(0));
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
}
