/*
 * Starts the scale state machine and forwards each scale report to whichever state is current. The
 * constructor gives every state the activity, starts in the connected state and lets it show its
 * message.
 */
package com.jalsaria.ble.balance;

public class MachineClient {

	private MachineContext machineContext;
	
	public MachineClient(BalanceMeasureActivity act){
		// Must come before handleDone, which reads the shared activity to show text.
		MachineState.setActivity(act);
		machineContext = new MachineContext();
		machineContext.setCurrentState(new MachineConcresteStateBleConnected());
		machineContext.handleDone();
	}
	
	public MachineState getCurrentState(){
		return machineContext.getCurrentState();
	}
	
	public void  setCurrentState(MachineState state){
		machineContext.setCurrentState(state);
	}
	
	public void handleSwap(int eight,boolean isProduct,boolean levelState,int connectState){
		machineContext.handleSwap(eight, isProduct, levelState,connectState);
	}
}
