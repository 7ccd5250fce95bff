/*
 * Hosts three tabbed lists in a ViewPager: page 0 the "hot" list, page 1 the "new" list and page 2
 * the user's own list. A header of three buttons and underline views is kept in step with the
 * current page. Taps on a tab area or button and swipes both end in setLineVisible and
 * setTabSelected, which each keep one item marked. A receiver registered in onCreate and
 * unregistered in onDestroy reacts to a picked photo by compressing it and opening the post
 * screen, and to a post success by jumping to the new list. The photo button opens the photo
 * selection dialog.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.TabAdapter;
import com.android.pba.fragment.BoringFragment;
import com.android.pba.fragment.BoringMineFragment;
import com.android.pba.image.ImageUtils;
import com.android.pba.dialog.PhotoSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class BoringActivity extends BaseFragmentActivity_ implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private RelativeLayout centerLayout;
	private Button shareButton;
	private Button shopButton;
	/**
	 * Underline currently shown; null until initViews marks the first one.
	 */
	private View currentLine;
	private View leftLine;
	private View rightLine;
	private View centerLine;
	/**
	 * viewpager的数据源
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 管理viewpager的适配器
	 */
	private TabAdapter adapter;
	private RelativeLayout bottomView;

	private PhotoSelectDialog guidePopup;

	private ViewPager pager;

	private Button newButton;
	
	/**
	 * Button currently marked selected; null until initViews marks the first one.
	 */
	private Button selectedButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borning);
		initViews();
		// Registered after initViews because the receiver's handlers use pager.
		registerResumeReceiver();
	}
	
	public void initViews(){
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		centerLayout = (RelativeLayout) findViewById(R.id.center_layout_);
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		centerLine = findViewById(R.id.center_line);
		shareButton = (Button)findViewById(R.id.share_btn);
		newButton = (Button)findViewById(R.id.new_btn);
		shopButton = (Button)findViewById(R.id.shop_btn);
		// The start state matches page 0, which the pager shows first.
		setLineVisible(leftLine);
		setTabSelected(this.shareButton);
		shareButton.setOnClickListener(this);
		newButton.setOnClickListener(this);
		shopButton.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		centerLayout.setOnClickListener(this);
		bottomView = (RelativeLayout) findViewById(R.id.bottom_view);
		
		pager = (ViewPager) findViewById(R.id.down);
		pager.setOnPageChangeListener(this);
		pager.requestDisallowInterceptTouchEvent(false);
		setupPager();
		((ImageView) findViewById(R.id.btn_photo)).setOnClickListener(this);
	}
	
	private void registerResumeReceiver(){
		resumeReceiver = new ResumeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.resume.application.comment");
		intentFilter.addAction("com.android.pba.sendboring.sucess");
		BoringActivity.this.registerReceiver(resumeReceiver, intentFilter);
	}
	
	private ResumeReceiver resumeReceiver;
	
	public class ResumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions share one receiver and are told apart by the action string.
			if(intent.getAction().equals("com.resume.application.comment")){
				// Does nothing if no photo was stored in the application-wide field.
				if (UIApplication.mCommentPhoto != null) {
					final String path = UIApplication.mCommentPhoto
							.get_data();
					String compressedPath = ImageUtils.compressImage(path,1);
					// The compressed path is written back, so later readers of mCommentPhoto see
					// the compressed file.
					UIApplication.mCommentPhoto.set_data(compressedPath);
					Intent jumpTo = new Intent(BoringActivity.this,
							SendBoringActivity.class);
					jumpTo.putExtra(
							"picurl", compressedPath);
					startActivity(jumpTo);
					Log.i("devtag", "path = " + compressedPath);
				}
			}else if(intent.getAction().equals("com.android.pba.sendboring.sucess")){
				// Switches to index 1, the "new" list; onPageSelected then updates the underline
				// and tab.
				pager.setCurrentItem(1);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because the receiver is only created in registerResumeReceiver.
		if(resumeReceiver != null){
			BoringActivity.this.unregisterReceiver(resumeReceiver);
		}
	}
	
	private void setupPager() {
    	BoringFragment hotFragment = BoringFragment.newInstance("hot");
    	BoringFragment newFragment = BoringFragment.newInstance("new");
    	// Insertion order sets page indices, which onPageSelected and onClick rely on: 0 hot, 1
    	// new, 2 the user's own list.
    	fragments.add(hotFragment);
    	fragments.add(newFragment);
    	
    	BoringMineFragment shopFragment = BoringMineFragment.newInstance("broing");
    	fragments.add(shopFragment);
        
        adapter = new TabAdapter(BoringActivity.this);
        pager.setAdapter(adapter);
        adapter.setFragments(fragments);
    }
	
	private void showCommentGuide() {
		guidePopup = new PhotoSelectDialog(this, "fromComment", "yes");
		guidePopup.show();
	}
	
	private void setLineVisible(View line){
		// Hides the previous underline before showing the new one, so only one is visible; passing
		// the current line again leaves it visible.
		if(currentLine != null){
			currentLine.setVisibility(View.GONE);
		}
		line.setVisibility(View.VISIBLE);
		this.currentLine = line;
	}
	
	private void setTabSelected(Button btn) {
        // Clears the old selection first, so only one tab button is selected at a time.
        if (this.selectedButton != null) {
        	this.selectedButton.setSelected(false);
        }
        btn.setSelected(true);
        this.selectedButton = btn;
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		if (arg0 == 0) {
			setLineVisible(leftLine);
			setTabSelected(shareButton);
		} else if(arg0 == 1){
			setLineVisible(centerLine);
			setTabSelected(newButton);
		}else{
			setLineVisible(rightLine);
			setTabSelected(shopButton);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout_:
		case R.id.share_btn:
			setLineVisible(leftLine);
			// setCurrentItem also triggers onPageSelected when the page changes, which repeats the
			// same marking.
			pager.setCurrentItem(0);
			setTabSelected(shareButton);
			break;
		case R.id.right_layout_:
		case R.id.shop_btn:
			setLineVisible(rightLine);
			pager.setCurrentItem(2);
			setTabSelected(shopButton);
			break;
		case R.id.center_layout_:
		case R.id.new_btn:
			setLineVisible(centerLine);
			pager.setCurrentItem(1);
			setTabSelected(newButton);
			break;
			case R.id.btn_photo:
				showCommentGuide();
				break;
			default:
				break;
		}
	}
}
