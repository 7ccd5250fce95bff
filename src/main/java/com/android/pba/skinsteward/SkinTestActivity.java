/*
 * Shows three skin test pages (mask, mist, basic care) in a ViewPager with a header title and
 * left/right arrows, and starts the Bluetooth LE service once the adapter is on. Page data arrives
 * as optional serialized entities in the launching intent's extras, and each entity is passed to
 * its own fragment. Bluetooth startup runs through a Runnable and a Handler on the main thread:
 * the check task posts a message, and the handler either starts the service and sends the
 * broadcast, or posts the check again. onDestroy removes the pending posts and messages and stops
 * the service.
 */
package com.android.pba.skinsteward;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.R;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.skinsteward.ble.SkinBluetoothService;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤测试页面
 */
public class SkinTestActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Title view whose text is set by onPageSelected for the visible page.
	 */
	private TextView headerName;
	private ViewPager viewPager;
	private FragmentAdapter pagerAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index of the shown page, 0 to pageCount - 1; both the arrows and the page listener keep it
	 * in step with the pager.
	 */
	private int currentPage = 0;
	/**
	 * Must match the number of fragments added in initViews, because the right arrow uses it as
	 * the upper bound.
	 */
	private int pageCount = 3;

	private SkinMainEntity maskEntity = null;
	private SkinMainEntity mistEntity = null;
	private SkinMainEntity careEntity = null;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_test);
		initViews();
		// Views are built before the check is posted, so the handler can run as soon as the first
		// message arrives.
		bluetoothHandler.post(bluetoothCheckTask);
	}

	// 判断蓝牙是否打开
	@SuppressLint("NewApi")
	Runnable bluetoothCheckTask = new Runnable() {
		// Sends nothing if the device lacks the BLE feature or has no adapter, so in those cases
		// the service is never started. Otherwise arg1 is 0 for enabled and 1 for disabled.
		public void run() {
			BluetoothAdapter bluetoothAdapter = null;
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				bluetoothAdapter = ((BluetoothManager) getSystemService(
						Context.BLUETOOTH_SERVICE)).getAdapter();
				if (bluetoothAdapter == null) {
					return;
				}
				Message msg = bluetoothHandler.obtainMessage();
				if (bluetoothAdapter.isEnabled()) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = 1;
				}
				bluetoothHandler.sendMessage(msg);
			}
		}
	};

	Handler bluetoothHandler = new Handler() {
		// For arg1 1 the check is posted again with no delay, so it keeps polling until the
		// adapter reports enabled or onDestroy removes the callbacks; any other arg1 value is
		// ignored.
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				startBluetoothService();
				sendOpenBlueBroadcast();
			} else {
				if (msg.arg1 == 1) {
					bluetoothHandler.post(bluetoothCheckTask);
				}

			}
			super.handleMessage(msg);
		}
	};

	// 发送蓝牙打开广播
	private void sendOpenBlueBroadcast() {
		// Implicit broadcast with no data; only receivers registered for this action string react.
		Intent intent = new Intent();
		intent.setAction("com.android.pba.openblue");
		sendBroadcast(intent);
	}

	// 开启蓝牙服务
	private void startBluetoothService() {
		// Checks the BLE feature again because this method does not depend on the caller having
		// checked it.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Intent intent = new Intent(this, SkinBluetoothService.class);
			startService(intent);
		}
	}

	// 初始化布局
	private void initViews() {

		// Without extras all three entities stay null, and each fragment and onPageSelected fall
		// back to their own defaults.
		if (getIntent().getExtras() != null) {
			maskEntity = (SkinMainEntity) getIntent().getExtras()
					.getSerializable("maskinfo");
			mistEntity = (SkinMainEntity) getIntent().getExtras()
					.getSerializable("mistinfo");
			careEntity = (SkinMainEntity) getIntent().getExtras()
					.getSerializable("careinfo");
		}

		headerName = (TextView) findViewById(R.id.header_name);
		viewPager = (ViewPager) findViewById(R.id.skin_view_page);
		pagerAdapter = new FragmentAdapter(this);

		MaskTestFragment maskFragment = MaskTestFragment.newInstance(maskEntity);
		MistTestFragment mistFragment = MistTestFragment.newInstance(mistEntity);
		CareTestFragment careFragment = CareTestFragment.newInstance(careEntity);

		fragments.add(maskFragment);
		fragments.add(mistFragment);
		fragments.add(careFragment);

		// The fragment order here sets the page index: 0 mask, 1 mist, 2 care, matching the cases
		// in onPageSelected and onClick.
		viewPager.requestDisallowInterceptTouchEvent(false);
		pagerAdapter.setFragments(fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.skin_test_record_button).setOnClickListener(this);

		// Calling onPageSelected directly sets the header for page 0 without relying on the pager
		// to report the initial page.
		viewPager.setCurrentItem(currentPage, true);
		onPageSelected(currentPage);
	}

	private SkinMainEntity initialEntity = null;

	/**
	 * Serves the fragments from a list that the activity supplies. Because getItemPosition returns
	 * POSITION_NONE, every notifyDataSetChanged makes the pager treat all its pages as changed and
	 * instantiate them again.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {

		private FragmentManager fragmentManager;
		private List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentActivity activity) {
			super(getSupportFragmentManager());
			this.fragmentManager = activity.getSupportFragmentManager();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Left empty, so fragments are not detached or destroyed when their pages scroll out of
		 * range; with three pages, all of them stay attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			return fragment;
		}

		/**
		 * Removes the fragments of the previous list from the fragment manager before taking the
		 * new list. On the first call the list is the empty initial one, so the transaction
		 * commits with nothing in it.
		 */
		public void setFragments(List<Fragment> fragmentList) {
			if (this.fragmentList != null) {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				for (Fragment f : this.fragmentList) {
					fragmentTransaction.remove(f);
				}
				fragmentTransaction.commit();
			}
			this.fragmentList = fragmentList;
			notifyDataSetChanged();
		}

	}

	public void refreshViewAfterLogin() {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Kept in sync here so that swiping and the arrow buttons share one index.
		currentPage = position;

		switch (position) {

		case 0:

			// Uses the entity's tag name when both the entity and the name are present, else the
			// fixed default title for that page.
			if (maskEntity != null && maskEntity.getTag_name() != null) {
				headerName.setText(maskEntity.getTag_name());
			} else {
				headerName.setText("面膜测试");
			}
			break;
		case 1:
			if (mistEntity != null && mistEntity.getTag_name() != null) {
				headerName.setText(mistEntity.getTag_name());
			} else {
				headerName.setText("喷雾测试");
			}
			break;
		case 2:
			if (careEntity != null && careEntity.getTag_name() != null) {
				headerName.setText(careEntity.getTag_name());
			} else {
				headerName.setText("基础护肤测试");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left:
			// Bounded moves: on page 0 the left arrow does nothing, and on page 2 (pageCount 3 -
			// 1) the right arrow does nothing.
			if (currentPage != 0) {
				currentPage--;
				viewPager.setCurrentItem(currentPage, true);
			}
			break;
		case R.id.right:
			if (currentPage != pageCount - 1) {
				currentPage++;
				viewPager.setCurrentItem(currentPage, true);
			}
			break;
		case R.id.skin_test_record_button:

			// Every page opens the same record screen, and only the testname extra differs: mask,
			// mist or care for pages 0, 1 and 2.
			switch (currentPage) {

			case 0:
				Intent intent = new Intent(this, MaskRecordActivity.class);
				intent.putExtra("testname", "mask");
				startActivity(intent);
				break;
			case 1:
				Intent intent1 = new Intent(this, MaskRecordActivity.class);
				intent1.putExtra("testname", "mist");
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(this, MaskRecordActivity.class);
				intent2.putExtra("testname", "care");
				startActivity(intent2);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all callbacks and messages ends the polling loop, so no check runs against a
		// destroyed activity.
		bluetoothHandler.removeCallbacksAndMessages(null);

		Intent intent = new Intent();
		// The service is addressed by action string, not by the class used to start it in
		// startBluetoothService.
		intent.setAction("com.android.pba.skin.bulutoothService");
		stopService(intent);
	}
}
