/*
 * State entered once the link is up. It prompts the user to step on once per entry, then moves to
 * measuring when bits 4 and 5 of eight read 0x20 or 0x30. connectState 0 moves to disconnected,
 * and reports with isProduct true are ignored.
 */
package com.jalsaria.ble.balance;

import com.android.pba.util.Logger;

/**
 * 连接成功后的初始状态
 */
public class MachineConcresteStateFirst extends MachineState {

	private  static String  TAG = "lee2";
	
	/**
	 * Lets the prompt show once per entry; handleDone rearms it, which matters because this
	 * instance is shared across entries.
	 */
	private boolean isOneShoot = true;
	
	@Override
	public void handleDone() {
		isOneShoot = true;
		Logger.logDebug(TAG,"MachineConcresteStateFirst --- handleDone------连接成功请上秤");
	}

	@Override
	public void handleSwap(int eight,boolean isProduct,boolean levelState,int connectState) {
		Logger.logDebug(TAG,"MachineConcresteStateFirst --- handleSwap");
		if(connectState == 0){
			machineContext.setCurrentState(MachineContext.STATE_BLE_DISCONNET);
			machineContext.handleDone();
		}else {
			if(!isProduct){
				// Called on every non-product report, but showUp acts only on the first one after
				// handleDone.
				showUp();
				int level = eight&0x30;
				if(level == 0x20||level == 0x30){
					Logger.logDebug("lee","---------byte5----"+String.format("%02x", eight));
					machineContext.setCurrentState(MachineContext.STATE_MEASURE);
					machineContext.handleDone();
				}
			}
		}
	
	}

	public void showUp(){
		if(!isOneShoot){
			return;
		}
		super.getActivity().showStateText("连接成功,请上秤");
		isOneShoot = false;
	}
}
