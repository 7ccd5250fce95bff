/*
 * Collects the user's height for the registration flow with a HeightWheelView. In edit mode, the
 * wheel is prefilled from the source person's stored height. Next stores the wheel's value on
 * BalanceRegisterActivity and moves to the age step. Back pops one step off the back stack.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.module.base.BaseFragment;

public class BalanceRegisterHeightFragment extends BaseFragment implements View.OnClickListener {

	private HeightWheelView heightWheelView;
	private View mView;
	
	public static BalanceRegisterHeightFragment newInstance(int index){
		BalanceRegisterHeightFragment heightFragment = new BalanceRegisterHeightFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		heightFragment.setArguments(bundle);
		return heightFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = null;
		// With no container, nothing is inflated and null is returned.
		if(container != null){
			mView = inflater.inflate(R.layout.activity_balance_register_height, null);
			initTitle();
			initView(mView);

            BalanceRegisterActivity activity = (BalanceRegisterActivity)getActivity();
            // The prefill happens only when editing the main account and a non-empty height string
            // was passed in.
            if(activity.getMode() == activity.ACCOUNT_MAIN_MODIFY){
                if(activity.getSourcePeopleEntity() != null) {
                    String people_height = activity.getSourcePeopleEntity().getPeople_height();
                    if (!TextUtils.isEmpty(people_height)) {
                        // The stored height must be an integer string; something like "170.5"
                        // makes Integer.valueOf throw NumberFormatException.
                        heightWheelView.setUserHeight(Integer.valueOf(people_height));
                    }
                }
            }
			rootView = mView;
			
		}
		return rootView;
	}
	

	private void initView(View view){

		heightWheelView = (HeightWheelView)view.findViewById(R.id.heightWheelView);
	}
	
	private void initTitle(){
		mView.findViewById(R.id.txt_back).setOnClickListener(this);
		mView.findViewById(R.id.txt_title).setVisibility(View.INVISIBLE);
		mView.findViewById(R.id.txt_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txt_next:
			BalanceRegisterActivity a = (BalanceRegisterActivity)getActivity();
			
			// The height is saved before switching steps, so the activity already holds it when
			// the age step appears.
			a.setHeight(heightWheelView.getUserHeight());
			a.tabFragment("age");
			break;
		case R.id.txt_back:
			// This undoes the attach that showed this step, returning to the previous one.
			getFragmentManager().popBackStack();
			break;
		}
	}
}
