/*
 * A bound service that starts a ChatConnection on its own thread in onCreate. Every Message the
 * connection posts to mHandler is rebroadcast with the action "com.send.customermsg". Bound
 * clients get the instance through ServiceBinder and queue outgoing messages with addCusomerMsg.
 * stopService closes the connection and runs both on unbind and on destroy.
 */
package com.android.pba.activity;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.pba.util.Logger;
import com.android.pba.entity.CustomerMsgEntity;
import com.android.pba.executive.ChatConnection;

public class CustomerService extends Service {

	private ChatConnection mThread;
	private static final String TAG = CustomerService.class.getSimpleName();
	private ServiceBinder binder = new ServiceBinder();
	private boolean isRunning = false;

	public class ServiceBinder extends Binder {
		public CustomerService getService() {
			return CustomerService.this;
		}
	}

	public void addCusomerMsg(CustomerMsgEntity customerMsg) {
		// Once the connection has been closed and nulled, messages are dropped without notice.
		if (mThread != null) {
			mThread.addMessage(customerMsg);
			Logger.logInfo(TAG, "----加入列表成功---");
		}

	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent("com.send.customermsg");
			intent.putExtra("service_msg", msg);
			// Limiting the broadcast to this package keeps chat messages from reaching other apps'
			// receivers.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	};

	/**
	 * The flag is only stored and logged here; nothing in this class passes it to the connection.
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
		Logger.logInfo(TAG, "----设置是否停止---" + this.isRunning);
	}

	public void stopService() {
		if (mThread != null) {
			mThread.close();
			// Nulling the reference makes a second stopService call, for example unbind followed
			// by destroy, a no-op.
			mThread = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logInfo(TAG, "---start---");
		start();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		stopService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService();
	}

	private void start() {
		mThread = new ChatConnection(this);
		mThread.setRunning(true);
		mThread.setHandler(mHandler);
		new Thread(mThread).start();
	}

}
