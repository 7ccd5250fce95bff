/*
 * Final state saying the test is done. Only reports with isProduct true act: connectState 0
 * restarts the activity, and any other value moves to the retest state. Reports with isProduct
 * false are ignored, so the result stays shown.
 */
package com.jalsaria.ble.balance;

import com.android.pba.util.Logger;

public class MachineConcresteStateMeasureComplete extends MachineState {

	private static String TAG = "lee2";

	@Override
	public void handleDone() {
		Logger.logDebug(TAG, "MachineConcresteStateMeasureComplete --- handleDone －－－－－－ 测试完成 －－－");
		super.getActivity().showStateText("测试完成，请查看数据 ");
	}

	@Override
	public void handleSwap(int eight, boolean isProduct, boolean levelState,int connectState) {
		Logger.logDebug(TAG,"MachineConcresteStateMeasureComplete --- handleSwap");
		if(connectState == 0&&isProduct){
			getActivity().reStart();
		}else if(isProduct){
			machineContext.setCurrentState(MachineContext.STATE_MEASURE_AGAIN);
			machineContext.handleDone();
		}
	}

}
