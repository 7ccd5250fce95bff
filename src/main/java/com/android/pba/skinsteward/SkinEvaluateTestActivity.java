/*
 * Hosts either the daily moisture test fragment or the product evaluation fragment in one layout
 * slot, chosen by the "tag" extra, and keeps the Bluetooth LE service running while the screen is
 * open. On create it reads the optional "evaluate" and "dayinfo" entities from the intent and
 * posts a Bluetooth check to its handler. The check reports whether the adapter is on. The handler
 * then either starts the service and broadcasts that Bluetooth is open, or posts the check again.
 * onDestroy empties the handler queue before it stops the service.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.R;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.skinsteward.ble.SkinBluetoothService;

/**
 * 测试评测的页面
 * 
 */
public class SkinEvaluateTestActivity extends BaseFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_evaluate);
		SkinMainEntity evaluateEntity = null;
		SkinMainEntity dayInfoEntity = null;
		// getExtras() must be non-null, so the activity has to be started with at least one extra
		// or this call throws. Either entity may stay null and is passed on as is to its fragment.
		if(getIntent().getExtras().getSerializable("evaluate") != null){
			evaluateEntity = (SkinMainEntity) getIntent().getExtras().getSerializable("evaluate");
		}
		if(getIntent().getExtras().getSerializable("dayinfo") != null){
			dayInfoEntity = (SkinMainEntity) getIntent().getExtras().getSerializable("dayinfo");
		}
		/*---------------------------start bluetooth service----------------------------*/
		bluetoothHandler.post(checkBluetoothTask);
		TextView textView = (TextView) findViewById(R.id.header_name);
		ImageView recordImageView = (ImageView) findViewById(R.id.skin_test_record_button);
		String intentTag = getIntent().getStringExtra("tag");
		// "day" shows the daily test together with its record button, and "eva" shows the
		// evaluation with the button hidden. Any other or missing tag adds no fragment and leaves
		// the header text and button as the layout defines them.
		if(intentTag != null && intentTag.equals("day")){
			showDayFragment(dayInfoEntity);
			textView.setText("木薯水分检测仪");
			recordImageView.setVisibility(View.VISIBLE);
			recordImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(SkinEvaluateTestActivity.this,DayTestRecordActivity.class);
					startActivity(intent);
				}
			});
		}else if(intentTag != null && intentTag.equals("eva")){
			showEvaluateFragment(evaluateEntity);
			textView.setText("产品评测");
			recordImageView.setVisibility(View.GONE);
		}	
	}

	public void refreshViewAfterLogin() {
		
	}
	
	
	private void showDayFragment(SkinMainEntity entity){
		DayTestFragment fragment = DayTestFragment.newInstance(entity);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(R.id.test_layout, fragment);
		// commitAllowingStateLoss lets the add go through even after state has been saved, but
		// then the transaction is not kept if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	
	/**
	 * 显示评测fragment
	 * @param entity 
	 */
	private void showEvaluateFragment(SkinMainEntity entity) {
		SkinEvaluateFragment fragment = SkinEvaluateFragment.newInstance(entity);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(R.id.test_layout, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued tasks first ends the re-check loop, so a pending check cannot start the
		// service again after it is stopped here.
		bluetoothHandler.removeCallbacksAndMessages(null);
		Intent intent = new Intent();
		// Stops the service by this action string, while startBluetoothService starts it by class.
		intent.setAction("com.android.pba.skin.bulutoothService");
		stopService(intent);
	}

	/*---------------------------start bluetooth service----------------------------*/
		private void broadcastOpenBlue(){
			Intent intent = new Intent();
			intent.setAction("com.android.pba.openblue");
			sendBroadcast(intent);
		}
		
		private void startBluetoothService(){
			// Does nothing on devices without Bluetooth LE, as the check task also sends no
			// message there.
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE))
				return;
		    startService(new Intent(this,SkinBluetoothService.class));
		}
		
		Runnable checkBluetoothTask = new Runnable(){
			@SuppressLint("NewApi")
			@Override
			public void run() {
				// arg1 carries the result: 0 when the adapter is enabled, 1 when it is off.
				// Without the LE feature or an adapter, no message is sent and polling stops.
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					final BluetoothManager bluetoothManager =(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
					if(bluetoothAdapter != null){
						Message msg = bluetoothHandler.obtainMessage();
						if(bluetoothAdapter.isEnabled()){
							msg.arg1 = 0;
						}else{
							msg.arg1 = 1;
						}
						bluetoothHandler.sendMessage(msg);
					}
				
				}
			}
		};
		
		/**
		 * Created while the activity's fields are initialised on the main thread, so checks and
		 * the service start run there. arg1 0 starts the service and broadcasts. arg1 1 posts the
		 * check again at once, so it repeats until Bluetooth is turned on or the activity is
		 * destroyed.
		 */
		Handler bluetoothHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if(msg.arg1 == 0){
					startBluetoothService();
					broadcastOpenBlue();
				}else if(msg.arg1 == 1){
					bluetoothHandler.post(checkBluetoothTask);
				}
				super.handleMessage(msg);
			};
		};
	
}
