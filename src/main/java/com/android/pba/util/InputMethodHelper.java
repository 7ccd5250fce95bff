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
		// Shows the keyboard for the given EditText, which takes the focus first, as the keyboard
		// is only shown for the focused view; it stays shown if already visible.
		comment.requestFocus();
		imm.showSoftInput(comment, 0);
	}

	public void hideSoftInput(EditText comment) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs the EditText's window token, so the view must be attached.
		imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
	}

}
