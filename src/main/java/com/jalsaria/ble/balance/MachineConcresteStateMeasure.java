/*
 * State shown while a reading is taken. connectState 0 moves to disconnected; with isProduct
 * false, measuring ends only when bits 4 and 5 of eight are both set, so 0x20 alone keeps it here.
 */
package com.jalsaria.ble.balance;

import com.android.pba.util.Logger;

public class MachineConcresteStateMeasure extends MachineState {

	private static String TAG = "lee2";

	@Override
	public void handleDone() {
		Logger.logDebug(TAG,"MachineConcresteStateMeasure --- handleDone －－－－－－ 测试中请稍后 －－－");
		super.getActivity().showStateText("测试中，请稍候");
	}

	@Override
	public void handleSwap(int eight, boolean isProduct, boolean levelState,int connectState) {
		Logger.logDebug(TAG,"MachineConcresteStateMeasure --- handleSwap");
		if(connectState == 0){
			machineContext.setCurrentState(MachineContext.STATE_BLE_DISCONNET);
			machineContext.handleDone();
		}else{
			if(!isProduct){
				// Example: 0x35 masks to 0x30 and completes; 0x25 masks to 0x20 and keeps
				// measuring.
				int level = eight&0x30;
				if(level == 0x30){
					machineContext.setCurrentState(MachineContext.STATE_MEASURE_COMPLETE);
					machineContext.handleDone();
				}
			}
		}
		
	}

}
