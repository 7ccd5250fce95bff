/*
 * State after a retest is requested, sorting out where the user stands before measuring again.
 * connectState 0 moves to disconnected; otherwise bits 4 and 5 of eight both clear go to the
 * step-on state, and 0x20 or 0x30 go to the step-off state.
 */
package com.jalsaria.ble.balance;

import com.android.pba.util.Logger;

public class MachineConcresteStateMeasureAgain extends MachineState {

	private static String TAG = "lee2";

	@Override
	public void handleDone() {
		Logger.logDebug(TAG,"MachineConcresteStateMeasureAgain --- handleDone  －－ 重测清空数据");
		super.getActivity().showStateText("重测准备中...");
	}

	@Override
	public void handleSwap(int eight, boolean isProduct, boolean levelState,int connectState) {
		Logger.logDebug(TAG,"MachineConcresteStateMeasureAgain --- handleSwap");
		if(connectState == 0){
			machineContext.setCurrentState(MachineContext.STATE_BLE_DISCONNET);
			machineContext.handleDone();
		}else{
			// A masked value of 0x10 matches neither branch and stays here.
			int level = eight&0x30;
			if(level == 0x00){
				machineContext.setCurrentState(MachineContext.STATE_ABLE);
				machineContext.handleDone();
			}else if(level == 0x20||level == 0x30){
				machineContext.setCurrentState(MachineContext.STATE_DISABLE);
				machineContext.handleDone();
			}
		}
	}

}
