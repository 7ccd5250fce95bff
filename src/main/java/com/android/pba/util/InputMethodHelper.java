package com.android.pba.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodHelper {
	private Context context;

	public InputMethodHelper(Context context) {
		this.context = context;
	}

	public void showSoftInput(EditText comment) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput hides the keyboard if it is already shown, and the EditText argument is
		// not used.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void hideSoftInput(EditText comment) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs the EditText's window token, so the view must be attached.
		imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
	}

}
