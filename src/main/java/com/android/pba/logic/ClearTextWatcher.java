/*
 * Shows a companion button while an EditText holds text and hides it when the text is empty. When
 * that button is an ImageButton, clicking it also clears the field. Neither constructor adds the
 * watcher to the EditText, so the caller must do that.
 */
package com.android.pba.logic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

public class ClearTextWatcher implements TextWatcher, View.OnClickListener {
	
	private ImageButton clearButton;
	
	private Button button;
	
	private EditText editText;
	
	public ClearTextWatcher(EditText editText, ImageButton clearButton) {
		this.editText = editText;
		this.clearButton = clearButton;
		this.clearButton.setOnClickListener(this);
	}
	
	/**
	 * This constructor sets no click listener, so the plain Button only follows the text's
	 * visibility.
	 */
	public ClearTextWatcher(EditText editText, Button button) {
		this.editText = editText;
		this.button = button;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// GONE rather than INVISIBLE, so the button gives up its layout space while the field is
		// empty.
		if (s.length() > 0) {
			if (clearButton != null) {
				clearButton.setVisibility(View.VISIBLE);
			} else if (button != null) {
				button.setVisibility(View.VISIBLE);
			}
		} else {
			if (clearButton != null) {
				clearButton.setVisibility(View.GONE);
			} else if (button != null) {
				button.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		editText.setText("");
	}

}
