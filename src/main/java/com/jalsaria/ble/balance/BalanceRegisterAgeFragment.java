/*
 * Collects the birthday for the registration flow with a CalendarWheelView. In edit mode, the
 * wheel is prefilled from the source person's stored birthday. Next moves to the tip step and
 * stores the wheel's value as the age. Back pops one step off the activity's back stack.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.util.Logger;

public class BalanceRegisterAgeFragment extends BaseFragment implements View.OnClickListener{
	
	private View mView;
	private CalendarWheelView calendarWheelView;

    private static final String TAG = "BalanceRegisterAgeFragment";
	
	public static BalanceRegisterAgeFragment newInstance(int index){
		BalanceRegisterAgeFragment fragment = new BalanceRegisterAgeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup group,Bundle saveInstanceState){
		super.onCreateView(inflater, group, saveInstanceState);
		View view = null;
		// With no container, nothing is inflated and null is returned.
		if(group != null){
			mView = inflater.inflate(R.layout.activity_balance_register_age, null);
			initTitle();
			initView(mView);
            BalanceRegisterActivity activity = (BalanceRegisterActivity)getActivity();
            // The wheel is prefilled only when editing the main account and a non-empty birthday
            // was passed in.
            if(activity.getMode() == activity.ACCOUNT_MAIN_MODIFY){
                if(activity.getSourcePeopleEntity() != null) {
                    String age = activity.getSourcePeopleEntity().getPeople_birthday();
                    if (!TextUtils.isEmpty(age)) {
                        calendarWheelView.setCalendar(age);
                    }
                }
            }

			view = mView;
		}

		return view;
	}
	
	private void initTitle(){
		mView.findViewById(R.id.txt_title).setVisibility(View.INVISIBLE);
		mView.findViewById(R.id.txt_next).setOnClickListener(this);
		mView.findViewById(R.id.txt_back).setOnClickListener(this);
	}
	
	private void initView(View view){
		calendarWheelView = (CalendarWheelView)view.findViewById(R.id.calendaerWheelView);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.txt_next:
			BalanceRegisterActivity a = (BalanceRegisterActivity)getActivity();
			// The switch to the tip step is queued first, but this fragment stays attached, so its
			// wheel can still be read afterwards.
			a.tabFragment("tip");
			
			Object obj = calendarWheelView.getCalendar();
            // String.valueOf turns whatever getCalendar returns into text, and that text is stored
            // on the activity as the age.
            String age = String.valueOf(obj);
			if(age != null){
				Logger.logInfo(TAG,"age : "+age);
				a.setAge(age);
			}
			
			break;
		case R.id.txt_back:
			// This undoes the attach that showed this step, so the previous step becomes visible
			// again.
			getFragmentManager().popBackStack();
		break;
		}
	}
}
