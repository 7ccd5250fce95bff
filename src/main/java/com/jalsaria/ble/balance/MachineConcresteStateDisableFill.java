/*
 * State that asks the user to step off the scale. connectState 0 moves to disconnected; otherwise,
 * once bits 4 and 5 of eight are both clear, it moves to the step-on state. isProduct is not
 * checked here.
 */
package com.jalsaria.ble.balance;

import com.android.pba.util.Logger;

/**
 * on disable fill
 */
public class MachineConcresteStateDisableFill extends MachineState {

	private static String TAG = "lee2";

	@Override
	public void handleDone() {
		Logger.logDebug(TAG,"MachineConcresteStateDisableFill --- handleDone  －－ 请下秤");
		super.getActivity().showStateText("请下秤");
	}

	@Override
	public void handleSwap(int eight, boolean isProduct, boolean levelState,int connectState) {
		Logger.logDebug(TAG,"MachineConcresteStateDisableFill --- handleSwap");
		if(connectState == 0){
			machineContext.setCurrentState(MachineContext.STATE_BLE_DISCONNET);
			machineContext.handleDone();
		}else{
			// Example: 0x0F masks to 0 and moves on; 0x2F masks to 0x20 and keeps waiting.
			int level = eight&0x30;
			if(level == 0x00){
				machineContext.setCurrentState(MachineContext.STATE_ABLE);
				machineContext.handleDone();
			}
		}
	}

}
