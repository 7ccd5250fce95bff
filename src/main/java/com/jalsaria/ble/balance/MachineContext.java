/*
 * Holds the current state and forwards both calls to it; a state switches by calling
 * setCurrentState here and then handleDone so the new state shows its message. The state objects
 * are static single instances shared by every context, so fields such as the first state's flag
 * carry over between uses.
 */
package com.jalsaria.ble.balance;

public class MachineContext {

	
	public static final   MachineState  STATE_FIRST=new MachineConcresteStateFirst();
	public static final   MachineState  STATE_MEASURE=new MachineConcresteStateMeasure();
	public static final   MachineState  STATE_MEASURE_COMPLETE=new MachineConcresteStateMeasureComplete();
	public static final   MachineState  STATE_MEASURE_AGAIN=new MachineConcresteStateMeasureAgain();
	public static final   MachineState  STATE_DISABLE=new MachineConcresteStateDisableFill();
	public static final   MachineState  STATE_ABLE=new MachineConcresteStateAbleFill();
	/**
	 * MachineClient starts with its own new connected instance rather than this one.
	 */
	public static final   MachineState  STATE_BLE_CONNT=new MachineConcresteStateBleConnected();
	public static final   MachineState  STATE_BLE_DISCONNET=new MachineConcresteStateBleDisConnected();
	
	/**
	 * 蓝牙断开
	 */
	public static final  int  BLE_STATUE_DISCONNECT=0;
	/**
	 * 蓝牙已连接
	 */
	public static final  int  BLE_STATUE_CONNECT=2;
	
	private MachineState current;

	public MachineState getCurrentState() {
		return current;
	}

	public void setCurrentState(MachineState current) {
		this.current = current;
		// A state calls back through machineContext, so it must be bound here before its
		// handleSwap runs; with shared instances, the last context to set a state wins.
		this.current.setContext(this);
	}
	
	
	
	/**
	 * current must be set first, otherwise both calls throw NullPointerException.
	 */
	public  void handleDone(){
		current.handleDone();
	}
	
	public  void  handleSwap(int eight,boolean isProduct,boolean levelState,int connectState){
		current.handleSwap(eight, isProduct, levelState,connectState);
	}
}
