package com.android.pba;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.pba.core.ConnectionWorker;
import com.android.pba.util.LogUtil;

/**
 * The worker is created in onCreate and runs on its own thread. Its messages are re-sent as
 * broadcasts.
 */
public class CustomerService extends Service {

	private static final String TAG = CustomerService.class.getSimpleName();

	private boolean started = false;
    // The binder for local service
    private ServiceBinder binder = new ServiceBinder();
    private ConnectionWorker worker;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

    /**
     * Indicates the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log(TAG, "---start---");
        startWorker();
    }


    /**
     * Inner local service binder
     */
    public class ServiceBinder extends Binder {
    }


    /**
     * Stops the worker when a connection is unbound.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        stopWorker();
    }

    /**
     * Stops the worker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWorker();
    }

    /**
     * Creates the worker and runs it on a new thread.
     */
    private void startWorker() {
        worker = new ConnectionWorker(this);
        worker.setRunning(true);
        worker.setHandler(messageHandler);
        // Running state and handler are set before the thread starts so the worker sees them from
        // its first step.
        new Thread(worker).start();
    }

    /**
     * Broadcasts the messages received from the worker.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Intent intent = new Intent("com.send.customermsg");
        	intent.putExtra("service_msg", msg);
        	intent.setPackage(getPackageName());
        	sendBroadcast(intent);
        }
    };

    /**
     * Stop worker;
     */
    public void stopWorker() {
        // The null check and reset let both unbindService and onDestroy call this without closing
        // the worker twice.
        if (worker != null) {
            worker.close();
            worker = null;
        }
    }

}
