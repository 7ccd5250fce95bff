/*
 * Hosts a two-page ViewPager of MineShareCollectFragment instances, created with arguments "0" and
 * "1", under two tab buttons that each have an underline view. Tab clicks and page swipes both go
 * through showLine and selectButton. Those two methods keep currentLine and currentButton as the
 * one highlighted underline and button, so the tabs and the pager stay in step whichever way the
 * user moves. onCreate must run initViews before setupPager, because the pager setup uses the
 * views it looks up. After that, the "select" intent extra clicks one tab and sets the header
 * title to match.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.fragment.MineShareCollectFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的分享和我的收藏
 */
public class MineShareAndCollectActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	
	private static final String logTag = MineShareAndCollectActivity.class.getSimpleName();
	MineShareAndCollectActivity activity;
	private Button shareButton;
	private Button collectButton;
	private View leftLine;
	private View rightLine;
	private ViewPager pager;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private View currentLine;
	private Button currentButton;
	private HashMap<String, MineShareCollectFragment> fragmentMap = new HashMap<String, MineShareCollectFragment>();

	/**
	 * Page order matters: index 0 is the fragment built with "0" and index 1 the one built with
	 * "1", matching the setCurrentItem indexes in onClick and the cases in onPageSelected.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentListAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_share_collect);
		activity = this;
		initViews();
		setupPager();
		
		final Intent intent = getIntent();
        // 0 打开我的分享，其他打开我的收藏
        final int select = intent.getIntExtra("select", 0);

        // A missing extra defaults to 0, so the share tab opens; any other value, e.g. 1 or 2,
        // opens the collect tab. performClick only switches pages because setupPager has already
        // attached this activity as the click listener.
        if (select == 0) {
            shareButton.performClick();
            setTitle("我的分享");
        } else {
            collectButton.performClick();
            setTitle("我的收藏");
        }
	}
	
	
    /**
     * Writes into the layout's own title view and also binds the back view to finish the activity;
     * calls with a String argument resolve to this method rather than
     * Activity.setTitle(CharSequence).
     */
    private void setTitle(String title) {
        TextView head = (TextView) this.findViewById(R.id.txt_title);
        head.setText(title);
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MineShareAndCollectActivity.this.finish();
            }
        });
    }
	 

	private void initViews(){
		shareButton = (Button) findViewById(R.id.mine_share_btn);
		collectButton = (Button) findViewById(R.id.mine_collect_btn);
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		pager = (ViewPager) findViewById(R.id.down);
		rightLayout=(RelativeLayout) findViewById(R.id.right_layout_);
		leftLayout=(RelativeLayout) findViewById(R.id.left_layout_);
	}
	
	private void setupPager() {
		showLine(leftLine);
		selectButton(shareButton);
		// showLine only hides the previous currentLine, which is still null on this first call, so
		// the right underline is hidden here explicitly.
		rightLine.setVisibility(View.GONE);
		MineShareCollectFragment course = MineShareCollectFragment.newInstance("0");
		MineShareCollectFragment session = MineShareCollectFragment.newInstance("1");
		
		fragments.add(course);
		fragments.add(session);
		
        pagerAdapter = new FragmentListAdapter(this);
        pager.requestDisallowInterceptTouchEvent(false);

        // setFragments first queues removal of whatever the adapter held before, which at this
        // point is its initial empty list.
        pagerAdapter.setFragments(fragments);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        shareButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
	}
	
	 /**
	  * Keeps one underline visible: hides the previous one, shows the new one and remembers it;
	  * passing the line that is already current just leaves it visible.
	  */
	 private void showLine(View line) {
	        if (currentLine != null) {
	            currentLine.setVisibility(View.GONE);
	        }
	        line.setVisibility(View.VISIBLE);
	        currentLine = line;
	    }
	
	    /**
	     * Same pattern for the selected state of the tab buttons, tracked in currentButton.
	     */
	    private void selectButton(Button button) {
	        if (currentButton != null) {
	            currentButton.setSelected(false);
	        }
	        button.setSelected(true);
	        currentButton = button;
	    }

	@Override
	public void onClick(View v) {
		// A layout id and its button id share a branch, so either one switches the page; when the
		// page actually changes, ViewPager also calls onPageSelected, which applies the same
		// highlight again.
		switch (v.getId()) {
		case R.id.left_layout_:
		case R.id.mine_share_btn:
			showLine(leftLine);
			selectButton(shareButton);
			pager.setCurrentItem(0);
			break;
		case R.id.right_layout_:
		case R.id.mine_collect_btn:
			showLine(rightLine);
			selectButton(collectButton);
			pager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void refreshViewAfterLogin() {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step with swipes; with two pages only positions 0 and 1 occur.
		switch (position) {
		case 0:
			showLine(leftLine);
			selectButton(shareButton);
			break;
		case 1:
			showLine(rightLine);
			selectButton(collectButton);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Pager adapter over a replaceable fragment list; fm holds the activity's support
	 * FragmentManager, the same one given to the superclass, and setFragments uses it to remove
	 * the old fragments before taking the new list.
	 */
	class FragmentListAdapter extends FragmentPagerAdapter {

        private List<Fragment> items = new ArrayList<Fragment>();
        private FragmentManager fm;

        public FragmentListAdapter(FragmentActivity fa) {
            super(MineShareAndCollectActivity.this.getSupportFragmentManager());
            this.fm = fa.getSupportFragmentManager();
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged treat all current pages as changed,
            // so the pager asks for them again after setFragments.
            return POSITION_NONE;
        }

        // 页面移出时不销毁
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            return fragment;
        }

        public void setFragments(List<Fragment> items) {

            // items starts as an empty list, so the first call commits a transaction with nothing
            // to remove.
            if (this.items != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.items) {
                    ft.remove(f);
                }
                ft.commit();
            }
            this.items = items;
            // Together with POSITION_NONE, this makes the pager rebuild its pages from the new
            // list.
            notifyDataSetChanged();
        }

    }

}
