/*
 * Switches an EditText between masked and visible password input. The button's own label holds the
 * current state, and each click swaps that label and the button's background. A label that matches
 * neither 显示 nor 隐藏 makes a click do nothing, so the button must start with one of the two.
 */
package com.android.pba.logic;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pba.R;

public class PasswordToggleListener implements View.OnClickListener {

	private Button button;
	private EditText editText;
	
	public PasswordToggleListener(Button button, EditText editText) {
		this.button = button;
		this.editText = editText;
	}
	
	@Override
	public void onClick(View v) {
		// Trimmed so that spaces around the label still match.
		String buttonTxt=button.getText().toString();
		if(buttonTxt.trim().equals("显示")){
        	button.setText("隐藏");
        	button.setBackgroundResource(R.drawable.bg_code_shape_un);
        	// 设置为明文显示
        	editText.setInputType(InputType.TYPE_CLASS_TEXT|
        			InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else if(buttonTxt.trim().equals("隐藏")){
        	button.setBackgroundResource(R.drawable.bg_code_shape);
        	button.setText("显示");
        	//设置为密码输入类型
        	editText.setInputType(InputType.TYPE_CLASS_TEXT|
        			InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
	}

}
