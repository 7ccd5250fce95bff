/*
 * Lets the user pick a sex during balance registration by tapping one of two images. The choice is
 * kept in a field that starts at -1 and is handed to BalanceRegisterActivity only when next is
 * pressed with a boy or girl value. Tapping an image sets the field and swaps both images'
 * drawables so one shows as selected. In ACCOUNT_MAIN_MODIFY mode the existing person's sex is
 * applied by simulating a click, so prefilling goes through the same handler.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.util.ToastUtils;

public class BalanceRegisterSexFragment  extends BaseFragment implements View.OnClickListener{

	private View mView;

	private ImageView boyImageView,girlImageView;

	/**
	 * -1 means nothing is chosen yet; the next button refuses to advance until a tap sets SEX_BOY
	 * or SEX_GIRL.
	 */
	private int sex = -1;
	public static BalanceRegisterSexFragment newInstance(final int index) {
		BalanceRegisterSexFragment f = new BalanceRegisterSexFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// With no container nothing is inflated and null is returned, so initTitle and initView
		// run only when a container exists.
		if(container != null){
			mView = inflater.inflate(R.layout.activity_balance_register_sex, null);
			initTitle();
			initView(mView);

			// Relies on the host being BalanceRegisterActivity; the cast fails under any other
			// activity.
			BalanceRegisterActivity activity = (BalanceRegisterActivity) getActivity();
			if(activity.getMode() == BalanceRegisterActivity.ACCOUNT_MAIN_MODIFY){
				if(activity.getSourcePeopleEntity() != null){
					String sex = activity.getSourcePeopleEntity().getPeople_sex();
					if(!TextUtils.isEmpty(sex)){
						if(sex.equals("1")){
							// performClick runs onClick, so the sex field and both drawables are
							// set exactly as a user tap would set them; any value other than "1"
							// or "2" leaves the field at -1.
							boyImageView.performClick();
						}else if(sex.equals("2")){
							girlImageView.performClick();
						}
					}
				}
			}
			return mView;
		}
		return null;
	}

	private void initTitle(){
        View txt_title = mView.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.INVISIBLE);

		View txt_next_height = mView.findViewById(R.id.txt_next);
		txt_next_height.setOnClickListener(this);

		View txt_back = mView.findViewById(R.id.txt_back);
		txt_back.setOnClickListener(this);
	}

	private void initView(View mView){
		boyImageView = (ImageView) mView.findViewById(R.id.imageView_boy);
		boyImageView.setOnClickListener(this);
		girlImageView = (ImageView) mView.findViewById(R.id.imageView_girl);
		girlImageView.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			// Mode comes from the intent extra "mode", defaulting to ACCOUNT_SUB when absent. A
			// sub account steps back in the fragment stack, the main account cancels with
			// RESULT_REGISTER_CANCEL_MAIN, and modify simply finishes.
			int mode = getActivity().getIntent().getIntExtra("mode",BalanceRegisterActivity.ACCOUNT_SUB);
			if(mode == BalanceRegisterActivity.ACCOUNT_SUB){
				getFragmentManager().popBackStack();
			}else if(mode == BalanceRegisterActivity.ACCOUNT_MAIN){
				getActivity().setResult(BalanceMainActivity.RESULT_REGISTER_CANCEL_MAIN);
				getActivity().finish();
			}else if(mode == BalanceRegisterActivity.ACCOUNT_MAIN_MODIFY){
				getActivity().finish();
			}
			break;
        case R.id.txt_next:
			if(sex == BalanceRegisterActivity.SEX_BOY || sex == BalanceRegisterActivity.SEX_GIRL){
				BalanceRegisterActivity activity = (BalanceRegisterActivity) getActivity();
				activity.tabFragment("height");
				activity.setSex(sex);
			}else{
				ToastUtils.showShortToast("未设置性别");
			}
            break;
		case R.id.imageView_girl:
			sex = BalanceRegisterActivity.SEX_GIRL;
			boyImageView.setImageResource(R.drawable.btn_weixuan2);
			girlImageView.setImageResource(R.drawable.btn_xuanzhong1);
			break;
		case R.id.imageView_boy:
			sex = BalanceRegisterActivity.SEX_BOY;
			boyImageView.setImageResource(R.drawable.btn_xuanzhong2);
			girlImageView.setImageResource(R.drawable.btn_weixuan1);
			break;

		}
	}

	
}
