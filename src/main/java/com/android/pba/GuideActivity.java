/*
 * Builds a six-page swipe-through guide in which every page is inflated from the same module
 * layout with its own background image. Each page's clickable image goes to a GuidePage listener,
 * which moves to the next page or, on the last page, opens MainActivity and closes the guide.
 * Selecting a page makes that page's listener show a points dialog, at most once per page and
 * never for page 0. Half a second after creation, the first page starts a frame animation and
 * plays a sound, and onDestroy dismisses the dialogs and releases the sound object.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.pba.activity.MainActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.IntergralCircleDialog;
import com.android.pba.adapter.ViewPagerAdapter;
import com.android.pba.json.SessionTask;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity_ implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private List<View> pages;
	/**
	 * createPage and GuidePage find the last page by comparing with pageCount - 1, and onCreate
	 * fills exactly six slots by hand, so changing this value means changing those lines too.
	 */
	private static int pageCount = 6;
	/**
	 * Indexed by page position, and onPageSelected looks listeners up by the selected position, so
	 * this order must match the order of pages.
	 */
	private GuidePage[] pageListeners;
	private Context context;
	private View currentView;
	private SessionTask soundPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewPager_guide);
		pages = new ArrayList<View>();
		adapter = new ViewPagerAdapter(pages);
		viewPager.setAdapter(adapter);
		pageListeners = new GuidePage[pageCount];
		pageListeners[0] = new GuidePage(0);
		pageListeners[1] = new GuidePage(1);
		pageListeners[2] = new GuidePage(2);
		pageListeners[3] = new GuidePage(3);
		pageListeners[4] = new GuidePage(4);
		pageListeners[5] = new GuidePage(5);
		// Kept final so the delayed runnable can find the animation image on the first page.
		final View view = createPage(0, R.drawable.guide1, pageListeners[0]);
		pages.add(view);
		pages.add(createPage(1, R.drawable.guide2, pageListeners[1]));
		pages.add(createPage(2, R.drawable.guide3, pageListeners[2]));
		pages.add(createPage(3, R.drawable.guide4, pageListeners[3]));
		pages.add(createPage(4, R.drawable.guide5, pageListeners[4]));
		pages.add(createPage(5, R.drawable.guide6, pageListeners[5]));
		// The adapter was created over an empty list, so it has to be told after all six pages are
		// added.
		adapter.notifyDataSetChanged();
		viewPager.setOnPageChangeListener(this);
		// start the gold animation and sound on the first page after a short delay
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// onDestroy sets pages to null, so this check stops the animation and sound if the
				// activity was destroyed within the 500 ms delay.
				if (pages == null) {
					return;
				}
				ImageView imageView = (ImageView) view.findViewById(R.id.imageView_animation);
				imageView.setImageResource(R.drawable.animation_gold);
				// The cast relies on animation_gold being a frame animation drawable.
				AnimationDrawable frameAnim = (AnimationDrawable) imageView.getDrawable();
				soundPlayer = new SessionTask(context);
				soundPlayer.setSource(R.raw.gold);
				soundPlayer.play();
				frameAnim.start();
			}
		}, 500);
	}

	/**
	 * The index decides what the page shows: page 0 shows the tip and sure layouts with the start
	 * image, the last page hides the tip and the sure image and shows the end image, and middle
	 * pages hide the sure title. The end image is the click target on the last page and the sure
	 * image on every other page.
	 */
	private View createPage(int index, int resId, GuidePage listener) {
		View view = LayoutInflater.from(this).inflate(R.layout.module_guide, null);
		view.setBackgroundResource(resId);
		if (index == 0) {
			view.findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_sure).setVisibility(View.VISIBLE);
		} else if (index == pageCount - 1) {
			view.findViewById(R.id.layout_tip).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.layout_sure).setVisibility(View.VISIBLE);
			view.findViewById(R.id.imageView_sure).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.layout_tip).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.layout_sure).setVisibility(View.VISIBLE);
			view.findViewById(R.id.imageView_sure_title).setVisibility(View.INVISIBLE);
		}
		ImageView imageView = null;
		if (index == pageCount - 1) {
			imageView = (ImageView) view.findViewById(R.id.imageView_end);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView = (ImageView) view.findViewById(R.id.imageView_sure);
			if (index == 0) {
				imageView.setImageResource(R.drawable.start);
			}
		}
		imageView.setOnClickListener(listener);
		return view;
	}

	class GuidePage implements View.OnClickListener {

		private int index;
		private IntergralCircleDialog toast;
		/**
		 * Starts true and is cleared on the first award, so swiping back to a page never awards it
		 * twice.
		 */
		private boolean pending = true;

		public GuidePage(int index) {
			this.index = index;
			toast = new IntergralCircleDialog(context);
		}

		@Override
		public void onClick(View v) {
			// Forwards the launching intent's login_tip parcelable to MainActivity, then finishes
			// so Back does not return to the guide.
			if (index == pageCount - 1) {
				Intent i = new Intent(context, MainActivity.class);
				i.setAction("intent.action.mineinfo");
				Parcelable mCallbackIntent = getIntent().getParcelableExtra("login_tip");
				i.putExtra("login_tip", mCallbackIntent);
				context.startActivity(i);
				finish();
			} else {
				viewPager.setCurrentItem(index + 1);
			}
		}
		
		 /**
	     * 奖励积分
	     */
	    public void awardPoints() {
	        if (pending && index != 0) {
	            pending = false;
	            // The newbie list is indexed by page position; if it is too short or the value is
	            // empty, "+15积分" is shown instead, e.g. index 3 with a list of size 3 falls back.
	            if (UIApplication.integralNewbieList.size() > index) {
	                String integral = UIApplication.integralNewbieList
	                        .get(index).getValue();
	                if (!TextUtils.isEmpty(integral)) {
	                    toast.showDialog();
	                    toast.setText("+" + integral + "积分");
	                } else {
	                    toast.showDialog();
	                    toast.setText("+15积分");
	                }
	            } else {
	                toast.showDialog();
	                toast.setText("+15积分");
	            }
	            // The dialog closes itself after 800 ms.
	            new Handler().postDelayed(new Runnable() {

	                @Override
	                public void run() {
	                    toast.dismiss();
	                }
	            }, 800);
	        }
	    }
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pages.clear();
        pages = null;
        currentView = null;
        // Dismisses each page's dialog, whether or not it was ever shown.
        for (GuidePage page : pageListeners) {
            page.toast.dismiss();
        }
        // soundPlayer is only created by the delayed runnable, so it is null if the activity ends
        // before that runs.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        System.gc();
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// The ViewPager position matches the pageListeners slot one to one.
		pageListeners[index].awardPoints();
	}
}
