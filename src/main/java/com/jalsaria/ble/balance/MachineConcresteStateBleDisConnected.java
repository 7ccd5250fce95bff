/*
 * State after the link drops, asking the user to tap retest. A report with isProduct true calls
 * the activity's reStart; otherwise connectState 2 moves back to the first connected state and
 * anything else waits here.
 */
package com.jalsaria.ble.balance;

import com.android.pba.util.Logger;

/**
 * 蓝牙连接断开
 */
public class MachineConcresteStateBleDisConnected extends MachineState {

	private static String TAG = "lee2";

	@Override
	public void handleDone() {
		Logger.logDebug(TAG,"MachineConcresteStateBleDisConnected --- handleDone  －－－ 蓝牙断开 未连接  －－");
		super.getActivity().showStateText("请点击重测继续");
		if(super.getActivity()==null){
			
		}
	}

	@Override
	public void handleSwap(int eight, boolean isProduct, boolean levelState,
			int connectState) {
		Logger.logDebug(TAG,"MachineConcresteStateBleDisConnected --- handleSwap");
		if(isProduct){
			// This branch does not look at connectState, so any isProduct report restarts.
			getActivity().reStart();
		}else{
			if (connectState == 2) {
				machineContext.setCurrentState(MachineContext.STATE_FIRST);
				machineContext.handleDone();
			}
		}
		
	}

}
