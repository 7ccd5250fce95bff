/*
 * Base for each scale state: handleDone shows the state's message on entry and handleSwap reacts
 * to each scale report. The activity is static, so one setActivity call serves every state.
 */
package com.jalsaria.ble.balance;

public abstract class MachineState{

	public abstract  void handleDone();
	public abstract  void  handleSwap(int resand,boolean proResand,boolean connState,int ble);
    /**
     * Set by MachineContext.setCurrentState; null until then.
     */
    protected  MachineContext machineContext;
	
	public void setContext(MachineContext context){
		this.machineContext = context;
	}

	/**
	 * 上层的Activity
	 */
	private static BalanceMeasureActivity  activity;
	
	public static void  setActivity(BalanceMeasureActivity activity){
		MachineState.activity = activity;
	}
	
	
	public BalanceMeasureActivity getActivity(){
		return MachineState.activity;
	}
	
	
}
