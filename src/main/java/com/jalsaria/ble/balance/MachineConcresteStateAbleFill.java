/*
 * State that asks the user to step on the scale. Only reports with isProduct false act:
 * connectState 0 moves to disconnected, otherwise measuring starts once bits 4 and 5 of eight read
 * 0x20 or 0x30.
 */
package com.jalsaria.ble.balance;

import com.android.pba.util.Logger;

public class MachineConcresteStateAbleFill extends MachineState {

	private static String TAG = "lee2";
	
	@Override
	public void handleDone() {
		Logger.logDebug(TAG,"MachineConcresteStateAbleFill --- handleDone  －－－ 请再次上秤");
		super.getActivity().showStateText("请上秤");
	}
	@Override
	public void handleSwap(int eight, boolean isProduct, boolean levelState,int connectState) {
		Logger.logDebug(TAG,"MachineConcresteStateAbleFill --- handleSwap");
		if(!isProduct){
			if(connectState == 0){
				machineContext.setCurrentState(MachineContext.STATE_BLE_DISCONNET);
				machineContext.handleDone();
			}else{
				// Example: eight 0x25 masks to 0x20 and starts measuring; 0x05 masks to 0 and
				// stays here.
				int level = eight&0x30;
				if(level == 0x30||level == 0x20){
					machineContext.setCurrentState(MachineContext.STATE_MEASURE);
					machineContext.handleDone();
				}
			}
			
		}
		
	}

}
