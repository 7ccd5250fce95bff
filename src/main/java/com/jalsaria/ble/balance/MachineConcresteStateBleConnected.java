/*
 * Starting state while the scale link is being set up, showing a connecting message. A report with
 * isProduct false moves to disconnected when connectState is 0 or to the first connected state
 * when it is 2; other values and reports with isProduct true leave it here.
 */
package com.jalsaria.ble.balance;

import com.android.pba.util.Logger;

public class MachineConcresteStateBleConnected extends MachineState {

	private static String TAG = "lee2";

	@Override
	public void handleDone() {
		Logger.logDebug(TAG,
				"MachineConcresteStateBleConnected --- handleDone  －－－ 蓝牙启动中");
		super.getActivity().showStateText("正在连接...");
	}

	@Override
	public void handleSwap(int eight, boolean isProduct, boolean levelState,
			int connectState) {
		Logger.logDebug(TAG, "MachineConcresteStateBleConnected --- handleSwap");
		if (!isProduct) {
			if (connectState == 0) {
				machineContext
						.setCurrentState(MachineContext.STATE_BLE_DISCONNET);
				machineContext.handleDone();
			} else if (connectState == 2) {
				machineContext.setCurrentState(MachineContext.STATE_FIRST);
				machineContext.handleDone();
			}
		}

	}

}
